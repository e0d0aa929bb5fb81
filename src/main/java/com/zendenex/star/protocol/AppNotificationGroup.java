/*
 * A summary row for a group of notifications. It stores the latest type and time, the unread
 * count, a title and a simplified time text. Every value is set from outside; nothing is computed
 * here, so simpleCreateDate is not derived from createDate and the two can differ.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.Date;

/**
 * 消息分组
 */
public class AppNotificationGroup extends Model {
	private AppNotification.Type type; // 最新的消息类型
	private Date createDate; // 最新的消息发送时间
	/**
	 * Wrapper type, so the count is null until it is set.
	 */
	private Long unreadNum;
	private String title;
	private String simpleCreateDate; // 简化的时间

	public String getSimpleCreateDate() {
		return simpleCreateDate;
	}

	public void setSimpleCreateDate(String simpleCreateDate) {
		this.simpleCreateDate = simpleCreateDate;
	}

	public AppNotification.Type getType() {
		return type;
	}

	public void setType(AppNotification.Type type) {
		this.type = type;
	}

	public Long getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(Long unreadNum) {
		this.unreadNum = unreadNum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
