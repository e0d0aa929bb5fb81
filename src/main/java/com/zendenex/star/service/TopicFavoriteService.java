/*
 * Lists, adds and removes favourite topics through three asynchronous requests. Each request sends
 * the serialized Session singleton and shows a hold_on progress dialog while it runs. Replies are
 * parsed in the callback, a paged ListResponse for the list and a bare StatusResponse for add and
 * delete. They are forwarded to OnMessageResponse only after the inherited callback check returns
 * true, and parse exceptions are printed and swallowed, so listeners then hear nothing.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppTopicFavorite;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.StatusResponse;

public class TopicFavoriteService extends BaseService {

	public TopicFavoriteService(Context context) {
		super(context);
	}

	public void list(Pagination pagination) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// The TypeReference subclass preserves AppTopicFavorite as the list element
					// type for fastjson at runtime.
					ListResponse<AppTopicFavorite> response = JSON.parseObject(json, new TypeReference<ListResponse<AppTopicFavorite>>(){});
					if (TopicFavoriteService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The Pagination object is sent as its JSON string rather than as separate page fields, so
		// its field names become the wire format.
		cb.url("/topic_favorite/list.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(Session.getInstance()))
		  .param("pagination", JSON.toJSONString(pagination));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	public void add(Long topicId) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(json, StatusResponse.class);
					if (TopicFavoriteService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Adding posts to the save endpoint; the topic id travels as a plain parameter while the
		// session is JSON-encoded.
		cb.url("/topic_favorite/save.jhtm").type(String.class)
		  .param("topicId", topicId)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	public void delete(Long topicId) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(json, StatusResponse.class);
					if (TopicFavoriteService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Deletion sends the same two parameters as add and differs only in the endpoint path.
		cb.url("/topic_favorite/delete.jhtm").type(String.class)
		  .param("topicId", topicId)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
