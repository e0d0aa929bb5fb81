/*
 * Turns a click on an advert into navigation: the advert's target type picks which screen opens
 * and which extras it carries. The context, advert and analyse type are fixed at construction and
 * read again on each click, so one listener always leads to the same target. Typed targets pass
 * the target id under a key of their own, and link targets pass a url and title. Any type that
 * matches none of the branches falls through to the plain web view.
 */
package com.zendenex.star.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zendenex.BeeFramework.activity.WebViewActivity;
import com.zendenex.star.activity.CordovaWebActivity;
import com.zendenex.star.activity.KnowledgeActivity;
import com.zendenex.star.activity.KnowledgeListActivity;
import com.zendenex.star.activity.SysMessageActivity;
import com.zendenex.star.activity.TopicActivity;
import com.zendenex.star.activity.TopicListActivity;
import com.zendenex.star.protocol.AppAdvPosInfo;

public class AdvClickListener implements View.OnClickListener {

	private AppAdvPosInfo appAdvPosInfo;
	private Context context;
	/**
	 * 分析类型
	 */
	private String analyseType = null;

	public AdvClickListener(Context context, AppAdvPosInfo appAdvPosInfo,
			String analyseType) {
		this.appAdvPosInfo = appAdvPosInfo;
		this.context = context;
		this.analyseType = analyseType;
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		//根据目标类别的不同，转入不同的处理过程
		if (appAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.knowledge) {
			intent = new Intent(context, KnowledgeActivity.class);
			intent.putExtra("knowledgeId", appAdvPosInfo.getTargetId());
			intent.putExtra("analyseType", analyseType);
			context.startActivity(intent);
		} else if (appAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.topic) {
			intent = new Intent(context, TopicActivity.class);
			intent.putExtra("topicId", appAdvPosInfo.getTargetId());
			context.startActivity(intent);
		} else if (appAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.topicList) {
			intent = new Intent(context, TopicListActivity.class);
			intent.putExtra("defaultTagId", appAdvPosInfo.getTargetId());
			context.startActivity(intent);
		} else if (appAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.knowledgeList) {
			intent = new Intent(context, KnowledgeListActivity.class);
			context.startActivity(intent);
		} else if (appAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.sysMessage) {
			intent = new Intent(context, SysMessageActivity.class);
			intent.putExtra("sysMessageId", appAdvPosInfo.getTargetId());
			context.startActivity(intent);
		} else if (appAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.cordovaLink) {
			intent = new Intent(context, CordovaWebActivity.class);
			intent.putExtra("url", appAdvPosInfo.getUrl());
			intent.putExtra("title", appAdvPosInfo.getTitle());
			context.startActivity(intent);
		} else {
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("weburl", appAdvPosInfo.getUrl());
			intent.putExtra("webtitle", appAdvPosInfo.getTitle());
			context.startActivity(intent);
		}
	}
}
