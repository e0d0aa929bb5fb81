/*
 * Supplies the base class MyListAdapter with the title, description, date and delete id of each of
 * the user's topic replies. The title is the reply text with emotion codes turned into images.
 */
package com.zendenex.star.adapter;

import android.content.Context;

import com.zendenex.star.component.emotion.FaceConversionUtil;
import com.zendenex.star.protocol.AppTopicReview;

/** 我的帖子回复。 */
public class MyReviewListAdapter extends MyListAdapter<AppTopicReview> {

	public MyReviewListAdapter(Context context) {
		super(context);
	}

	@Override
	protected CharSequence title(AppTopicReview item) {
		// Returns a SpannableString, so codes such as [微笑] appear as images in the title.
		return FaceConversionUtil.getInstace().getExpressionString(context, item.getContent());
	}

	@Override
	protected String desc(AppTopicReview item) {
		// A reply with no topic still gets the prefix, followed by an empty title.
		return "回复星吧帖子: " + (item.getTopic() != null ? item.getTopic().getTitle() : "");
	}

	@Override
	protected String date(AppTopicReview item) {
		return item.getSimpleCreateDate();
	}

	@Override
	protected Long deleteId(AppTopicReview item) {
		// The reply's own id is used, not the id of the topic it belongs to.
		return item.getId();
	}
}
