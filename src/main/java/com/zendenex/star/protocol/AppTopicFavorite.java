/*
 * A favourite record for a topic: its id, when it was made and the AppTopic it refers to, with
 * accessors only.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.Date;

/**
 * 帖子收藏
 */
public class AppTopicFavorite extends Model {

	private Long id;
	private Date createDate;
	private AppTopic topic;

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

	public AppTopic getTopic() {
		return topic;
	}

	public void setTopic(AppTopic topic) {
		this.topic = topic;
	}
}
