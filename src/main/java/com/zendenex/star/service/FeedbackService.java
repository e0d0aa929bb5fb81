/*
 * Loads the list of feedback tags and submits feedback text with chosen tags, passing each parsed
 * reply to OnMessageResponse. The tag list is cached in a static field, so once one instance has
 * loaded it, every FeedbackService in the process replays it without a request.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.external.activeandroid.Model;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppFeedbackTag;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.StatusResponse;

import java.util.List;

public class FeedbackService extends BaseService {
	
	/**
	 * Static, so the cache outlives single instances and is shared by all of them; it is set only
	 * from getFeedbackTags.
	 */
	private static ListResponse<AppFeedbackTag> tagsCache = null;
	
	public FeedbackService(Context context) {
		super(context);
	}
	
	public void getFeedbackTags() {
		if (tagsCache != null) {
			// A cache hit is delivered with a null AjaxStatus. The return keeps the request below
			// from also being sent.
			OnMessageResponse("/feedback/tags.jhtm", tagsCache, null);
			return;
		}
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<AppFeedbackTag> response = JSON.parseObject(jo, 
							new TypeReference<ListResponse<AppFeedbackTag>>() {});
					if (FeedbackService.this.callback(url, response, status)) {	
						// Any non-null reply that passes the base check is cached, including one
						// whose status reports failure; a null parse result is neither cached nor
						// delivered.
						if (response != null) {
							tagsCache = response;
							OnMessageResponse(url, response, status);
						}
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Session session = Session.getInstance();
		callback.url("/feedback/tags.jhtm")
				.type(String.class)
				.param("session", JSON.toJSONString(session));
		
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
	public void submit(String content, List<AppFeedbackTag> tags) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(jo, StatusResponse.class);
					if (FeedbackService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Session session = Session.getInstance();
		
		// The tags list is sent as one JSON string, and the channel parameter marks the request as
		// coming from Android.
		callback.url("/feedback/submit.jhtm")
				.type(String.class)
				.param("session", JSON.toJSONString(session))
				.param("content", content)
				.param("tags", JSON.toJSONString(tags))
				.param("channel", Model.Channel.android);
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
}
