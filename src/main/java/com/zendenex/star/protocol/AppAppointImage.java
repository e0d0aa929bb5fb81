/*
 * An appointment image stored as an id plus two address strings, thumbnail for small display and
 * large for full size, with accessors only.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 预约图片
 */
public class AppAppointImage extends Model {

	private Long id;
	private String thumbnail;
	private String large;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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
