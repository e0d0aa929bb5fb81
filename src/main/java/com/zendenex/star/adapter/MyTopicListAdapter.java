/*
 * Supplies the base class MyListAdapter with the title, read and comment counts, date and delete
 * id of each of the user's topics.
 */
package com.zendenex.star.adapter;

import android.content.Context;

import com.zendenex.star.protocol.AppTopic;

/** 我的帖子。 */
public class MyTopicListAdapter extends MyListAdapter<AppTopic> {

	public MyTopicListAdapter(Context context) {
		super(context);
	}

	@Override
	protected CharSequence title(AppTopic item) {
		return item.getTitle();
	}

	@Override
	protected String desc(AppTopic item) {
		// For example, 35 hits and 4 reviews give "阅读 35  评论 4", with two spaces between the
		// parts.
		return "阅读 " + item.getHits() + "  评论 " + item.getReviewNum();
	}

	@Override
	protected String date(AppTopic item) {
		return item.getSimpleCreateDate();
	}

	@Override
	protected Long deleteId(AppTopic item) {
		// The topic's own id is the value returned for deletion.
		return item.getId();
	}
}
