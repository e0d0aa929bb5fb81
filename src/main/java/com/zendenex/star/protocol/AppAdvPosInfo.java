/*
 * Describes one advertisement slot as plain fields with getters and setters. No method reads
 * another field, so each getter returns exactly what was last set, or null.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 广告位信息
 */
public class AppAdvPosInfo extends Model {

	/**
	 * Names of ad slot positions; at present there is a single value, and no field in this class
	 * holds one.
	 */
	public enum AdvPosition {appointAdv}

	/**
	 * Kinds of destination an ad can open; getTargetType returns one of these, or null until it is
	 * set.
	 */
	public enum TargetType {knowledge, topic, topicList, knowledgeList, sysMessage, cordovaLink, link}

	private Long id;
	private String title;
	private String image;
	private String txt;
	private String url;
	private TargetType targetType;
	/**
	 * Read together with targetType, which says what kind of item this id refers to.
	 */
	private Long targetId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public TargetType getTargetType() {
		return targetType;
	}

	public void setTargetType(TargetType targetType) {
		this.targetType = targetType;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}
}
