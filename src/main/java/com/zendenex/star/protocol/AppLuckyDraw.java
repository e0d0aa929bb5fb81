/*
 * A lucky draw entry with its id, an image address and refId pointing to a related record, held in
 * plain accessors.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 抽奖活动
 */
public class AppLuckyDraw extends Model {

	private Long id;
	private Long refId; // 关联的预约等
	private String image;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRefId() {
		return refId;
	}

	public void setRefId(Long refId) {
		this.refId = refId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
