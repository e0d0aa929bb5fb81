/*
 * A feedback tag with an id, a label and a selected flag. The flag is a boxed Boolean with no
 * default, so it starts null rather than false.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 反馈标签
 */
public class AppFeedbackTag extends Model {

	private Long id;
	private String tagName;
	private Boolean selected;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
}
