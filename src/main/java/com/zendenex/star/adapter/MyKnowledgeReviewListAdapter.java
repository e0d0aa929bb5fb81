/*
 * Maps the member's own knowledge reviews onto the shared my-list row: converted review content as
 * title, the article title as description, and the review id for deletion.
 */
package com.zendenex.star.adapter;

import android.content.Context;

import com.zendenex.star.component.emotion.FaceConversionUtil;
import com.zendenex.star.protocol.AppKnowledgeReview;

/** 我对水电资讯的咨询。 */
public class MyKnowledgeReviewListAdapter extends MyListAdapter<AppKnowledgeReview> {

	public MyKnowledgeReviewListAdapter(Context context) {
		super(context);
	}

	@Override
	protected CharSequence title(AppKnowledgeReview item) {
		return FaceConversionUtil.getInstace().getExpressionString(context, item.getContent());
	}

	@Override
	protected String desc(AppKnowledgeReview item) {
		// A missing article still yields a non-null description, so the line stays visible with
		// only its label.
		return "咨询水电资讯: " + (item.getKnowledge() != null ? item.getKnowledge().getTitle() : "");
	}

	@Override
	protected String date(AppKnowledgeReview item) {
		return item.getSimpleCreateDate();
	}

	@Override
	protected Long deleteId(AppKnowledgeReview item) {
		return item.getId();
	}
}
