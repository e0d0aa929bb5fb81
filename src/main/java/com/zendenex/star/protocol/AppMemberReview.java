/*
 * A review holding content, a Member and its creation time, stored twice: as a Date and as
 * preformatted text. All members are plain accessors.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.Date;

/**
 * 好工长评价
 */
public class AppMemberReview extends Model {

	private Long id;
	private String content;
	private Date createDate;
	/**
	 * Set independently of createDate; nothing here derives one from the other.
	 */
	private String simpleCreateDate;
	private Member member;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}
}
