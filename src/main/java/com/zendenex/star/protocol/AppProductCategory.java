/*
 * A gift category with an id, a name and an image address, held in plain accessors.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 礼品分类
 */
public class AppProductCategory extends Model {

	private Long id;
	private String name;
	private String image;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
