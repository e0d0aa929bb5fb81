/*
 * A favourite record that holds its own id, when it was made and the full AppKnowledge it refers
 * to, with accessors only.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.Date;

/**
 * 知识收藏
 */
public class AppKnowledgeFavorite extends Model {

	private Long id;
	private Date createDate;
	private AppKnowledge knowledge;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public AppKnowledge getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(AppKnowledge knowledge) {
		this.knowledge = knowledge;
	}
}
