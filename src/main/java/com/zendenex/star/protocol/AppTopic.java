/*
 * Carries one topic: its title, content, author Member, tags, reviews, images, counters and
 * display strings, each behind a plain getter and setter with no logic. The three lists start
 * empty, so a fresh instance returns non-null lists until a setter replaces one. The setters store
 * whatever reference they are given, null included. Boxed fields such as hits, reviewNum,
 * isFavorited and isTop stay null until set, so callers that unbox them must check first.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppTopic extends Model  {

	private Long id;
	private Date createDate;
	private String title;
	/**
	 * getTags returns this same list, so changes made to the returned list alter the topic.
	 */
	private List<AppTag> tags = new ArrayList<AppTag>();
	private String content;
	/**
	 * Member in turn has a lastTopic field of type AppTopic, so a topic and its member can
	 * reference each other.
	 */
	private Member member;
	private Long hits;
	private Long reviewNum;
	private List<AppTopicReview> topicReviews = new ArrayList<AppTopicReview>();
	private List<AppTopicImage> topicImages = new ArrayList<AppTopicImage>();
	private Boolean isFavorited;
	private String shareUrl;

	/**
	 * tagName and simpleCreateDate are plain strings; nothing here derives them from tags or
	 * createDate, so they change only through their setters.
	 */
	private String tagName;
	private String simpleCreateDate;
	
	/**
	 * The site fields are independent strings with no link to any Region object in this class.
	 */
	private String siteTitle;
	private String siteStreet;
	private String siteCityName;
	
	private Boolean isTop;	
	
	public Boolean getIsTop() {
		return isTop;
	}

	public void setIsTop(Boolean isTop) {
		this.isTop = isTop;
	}

	public String getSiteCityName() {
		return siteCityName;
	}

	public void setSiteCityName(String siteCityName) {
		this.siteCityName = siteCityName;
	}

	public String getSiteStreet() {
		return siteStreet;
	}

	public void setSiteStreet(String siteStreet) {
		this.siteStreet = siteStreet;
	}

	public String getSiteTitle() {
		return siteTitle;
	}

	public void setSiteTitle(String siteTitle) {
		this.siteTitle = siteTitle;
	}

	public String getSimpleCreateDate() {
		return simpleCreateDate;
	}

	public void setSimpleCreateDate(String simpleCreateDate) {
		this.simpleCreateDate = simpleCreateDate;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public Boolean getIsFavorited() {
		return isFavorited;
	}

	public void setIsFavorited(Boolean isFavorited) {
		this.isFavorited = isFavorited;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	
	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<AppTag> getTags() {
		return tags;
	}

	public void setTags(List<AppTag> tags) {
		this.tags = tags;
	}

	public List<AppTopicReview> getTopicReviews() {
		return topicReviews;
	}

	public void setTopicReviews(List<AppTopicReview> topicReviews) {
		this.topicReviews = topicReviews;
	}

	public List<AppTopicImage> getTopicImages() {
		return topicImages;
	}

	public void setTopicImages(List<AppTopicImage> topicImages) {
		this.topicImages = topicImages;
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
	
}
