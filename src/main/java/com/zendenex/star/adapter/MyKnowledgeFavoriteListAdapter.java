/*
 * Maps a knowledge favorite onto the shared my-list row with the article title, a favorited-on
 * date and no description.
 */
package com.zendenex.star.adapter;

import android.content.Context;

import com.zendenex.star.protocol.AppKnowledgeFavorite;
import com.zendenex.star.util.CommonUtils;

/** 我收藏的水电资讯（删除即取消收藏，id 为资讯 id）。 */
public class MyKnowledgeFavoriteListAdapter extends MyListAdapter<AppKnowledgeFavorite> {

	public MyKnowledgeFavoriteListAdapter(Context context) {
		super(context);
	}

	@Override
	protected CharSequence title(AppKnowledgeFavorite item) {
		// getKnowledge() is read without a check, so every favorite must carry its article.
		return item.getKnowledge().getTitle();
	}

	@Override
	protected String desc(AppKnowledgeFavorite item) {
		// Returning null makes the base adapter hide the description line.
		return null;
	}

	@Override
	protected String date(AppKnowledgeFavorite item) {
		return "收藏于 " + CommonUtils.formatDate(item.getCreateDate());
	}

	@Override
	protected Long deleteId(AppKnowledgeFavorite item) {
		return item.getKnowledge().getId();
	}
}
