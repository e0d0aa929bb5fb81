/*
 * Supplies the base class MyListAdapter with a title, no description, a date and a delete id for
 * each favorited topic. Every value except the date is read through the favorite's topic.
 */
package com.zendenex.star.adapter;

import android.content.Context;

import com.zendenex.star.protocol.AppTopicFavorite;
import com.zendenex.star.util.CommonUtils;

/** 我收藏的帖子（删除即取消收藏，id 为帖子 id）。 */
public class MyTopicFavoriteListAdapter extends MyListAdapter<AppTopicFavorite> {

	public MyTopicFavoriteListAdapter(Context context) {
		super(context);
	}

	@Override
	protected CharSequence title(AppTopicFavorite item) {
		// getTopic() must not return null, because the title, and deleteId below, read through it.
		return item.getTopic().getTitle();
	}

	@Override
	protected String desc(AppTopicFavorite item) {
		// Returns null, so this list supplies no description line.
		return null;
	}

	@Override
	protected String date(AppTopicFavorite item) {
		// The favorite's own creation date is used, not the topic's, with "收藏于 " in front.
		return "收藏于 " + CommonUtils.formatDate(item.getCreateDate());
	}

	@Override
	protected Long deleteId(AppTopicFavorite item) {
		return item.getTopic().getId();
	}
}
