/*
 * A notification whose type says which area it comes from, with title, content, creation time,
 * read flag and refId. All members are plain accessors.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.Date;

/**
 * 消息
 */
public class AppNotification extends Model {

	/**
	 * Four kinds; null until setType is called.
	 */
	public enum Type {sysMessage, appoint, order, topicReview}

	private Long id;
	private Type type;
	private String title;
	private String content;
	private Date createDate;
	/**
	 * Preformatted date text stored apart from createDate; the two are not kept in sync.
	 */
	private String simpleCreateDate;
	/**
	 * Boxed Boolean with no default, so it is null until set, and unboxing it without a check
	 * throws NullPointerException.
	 */
	private Boolean isRead;
	private Long refId; // 关联的系统消息等

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getSimpleCreateDate() {
		return simpleCreateDate;
	}

	public void setSimpleCreateDate(String simpleCreateDate) {
		this.simpleCreateDate = simpleCreateDate;
	}

	public Boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}

	public Long getRefId() {
		return refId;
	}

	public void setRefId(Long refId) {
		this.refId = refId;
	}
}
