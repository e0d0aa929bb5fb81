/*
 * A review of a knowledge item that can nest: each review holds a Member, the knowledge it belongs
 * to and a list of replies of the same type. All members are plain accessors, so a whole thread
 * can be walked recursively through getReplys.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 知识评论
 */
public class AppKnowledgeReview extends Model {

	private Long id;
	/**
	 * knowledgeId and knowledge are separate fields; setting one does not update the other.
	 */
	private Long knowledgeId;
	/**
	 * Id of the review this one answers; it has no default and stays null unless set.
	 */
	private Long replyToId;
	private String content;
	private Date createDate;
	/**
	 * Preformatted date text kept apart from createDate; nothing here computes it.
	 */
	private String simpleCreateDate;
	private Member member;
	private AppKnowledge knowledge;
	/**
	 * Starts empty, and each reply can hold its own replies. The getter returns the live list.
	 */
	private List<AppKnowledgeReview> replys = new ArrayList<AppKnowledgeReview>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(Long knowledgeId) {
		this.knowledgeId = knowledgeId;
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

	public AppKnowledge getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(AppKnowledge knowledge) {
		this.knowledge = knowledge;
	}

	public List<AppKnowledgeReview> getReplys() {
		return replys;
	}

	public void setReplys(List<AppKnowledgeReview> replys) {
		this.replys = replys;
	}
}
