/*
 * A brand record with a Long id and a name, exposed through plain getters and setters on a Model
 * subclass.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 品牌
 */
public class AppBrand extends Model {

	private Long id;
	private String name;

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
}
