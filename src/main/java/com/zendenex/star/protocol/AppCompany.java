/*
 * A branch company reference made of an id, a full name and a short area name, held as plain
 * fields with accessors and no logic.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 分公司
 */
public class AppCompany extends Model {

	private Long id;
	private String name;
	private String shortAreaName;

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

	public String getShortAreaName() {
		return shortAreaName;
	}

	public void setShortAreaName(String shortAreaName) {
		this.shortAreaName = shortAreaName;
	}
}
