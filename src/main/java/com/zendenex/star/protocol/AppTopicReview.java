/*
 * A review on a topic that can nest: each review holds a Member, the AppTopic it belongs to and a
 * list of replies of the same type. All members are plain accessors, so a thread is walked
 * recursively through getReplys.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 帖子评论
 */
public class AppTopicReview extends Model {

	private Long id;
	/**
	 * topicId and topic are separate fields; setting one leaves the other unchanged.
	 */
	private Long topicId;
	/**
	 * Id of the review this one answers; it stays null unless set.
	 */
	private Long replyToId;
	private String content;
	private Date createDate;
	/**
	 * Text form of the date, stored apart from createDate and not derived from it.
	 */
	private String simpleCreateDate;
	private Member member;
	private AppTopic topic;
	/**
	 * Starts empty; the getter returns the live list, so callers adding replies change this
	 * review.
	 */
	private List<AppTopicReview> replys = new ArrayList<AppTopicReview>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public Long getReplyToId() {
		return replyToId;
	}

	public void setReplyToId(Long replyToId) {
		this.replyToId = replyToId;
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

	public AppTopic getTopic() {
		return topic;
	}

	public void setTopic(AppTopic topic) {
		this.topic = topic;
	}

	public List<AppTopicReview> getReplys() {
		return replys;
	}

	public void setReplys(List<AppTopicReview> replys) {
		this.replys = replys;
	}
}
