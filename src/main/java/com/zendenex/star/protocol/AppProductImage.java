/*
 * A gallery image of a gift: a thumbnail address and a large address, with no id.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 礼品图片
 */
public class AppProductImage extends Model {

	private String thumbnail;
	private String large;

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}
}
