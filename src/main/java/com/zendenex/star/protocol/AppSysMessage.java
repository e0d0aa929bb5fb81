/*
 * A system message with an id, a title and body content, held in plain fields with accessors.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 系统消息
 */
public class AppSysMessage extends Model {

	private Long id;
	private String title;
	private String content;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
