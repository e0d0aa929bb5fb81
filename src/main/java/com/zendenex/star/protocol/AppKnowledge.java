/*
 * A knowledge item, either an article or a video as given by Type. It carries a title, creation
 * time, view and review counts, images, favourite state, a share link and body content. All
 * members are plain accessors and nothing is computed.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 知识
 */
public class AppKnowledge extends Model {

	public enum Type {article, video}

	private Long id;
	private Type type;
	private String title;
	/**
	 * createDate and simpleCreateDate are set independently; nothing here derives the short text
	 * from the Date, so the two can disagree.
	 */
	private Date createDate;
	private String simpleCreateDate;
	/**
	 * hits and reviewNum are boxed Longs with no default, so they are null until set, and unboxing
	 * them unchecked throws.
	 */
	private Long hits;
	private Long reviewNum;
	private String videoUrl;
	/**
	 * Starts as an empty list. The getter returns the live list, and the setter swaps the
	 * reference, possibly to null.
	 */
	private List<AppKnowledgeImage> knowledgeImages = new ArrayList<AppKnowledgeImage>();
	/**
	 * Boxed, so it has three states: true, false, or null when unset.
	 * Boolean.TRUE.equals(getIsFavorited()) tests it without unboxing a null.
	 */
	private Boolean isFavorited;
	private String shareUrl;
	private String content;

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

	public Long getHits() {
		return hits;
	}

	public void setHits(Long hits) {
		this.hits = hits;
	}

	public Long getReviewNum() {
		return reviewNum;
	}

	public void setReviewNum(Long reviewNum) {
		this.reviewNum = reviewNum;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public List<AppKnowledgeImage> getKnowledgeImages() {
		return knowledgeImages;
	}

	public void setKnowledgeImages(List<AppKnowledgeImage> knowledgeImages) {
		this.knowledgeImages = knowledgeImages;
	}

	public Boolean getIsFavorited() {
		return isFavorited;
	}

	public void setIsFavorited(Boolean isFavorited) {
		this.isFavorited = isFavorited;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
