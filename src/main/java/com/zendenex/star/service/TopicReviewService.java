/*
 * Reads and writes topic reviews through four asynchronous requests that share one pattern. Each
 * builds a BeeCallback, attaches the endpoint path and parameters, and shows a hold_on progress
 * dialog. On reply it parses the JSON and forwards it to OnMessageResponse when the inherited
 * callback check passes. list fetches one topic's reviews by id and pagination without the
 * session, whereas mylist, save and delete all send the serialized session. save returns a review
 * as a SignalDataResponse, and delete returns only a StatusResponse.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppTopicReview;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;

public class TopicReviewService extends BaseService {

	public TopicReviewService(Context context) {
		super(context);
	}

	public void list(Long topicId, Pagination pagination) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// Reviews for a topic come back as a paged ListResponse; an exception from
					// parsing is printed and no listener is called.
					ListResponse<AppTopicReview> response = JSON.parseObject(json,  new TypeReference<ListResponse<AppTopicReview>>(){});
					if (TopicReviewService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// No session is attached here, unlike the other three requests in this class.
		cb.url("/topic_review/list.jhtm").type(String.class).param("topicId", topicId)
		  .param("pagination", JSON.toJSONString(pagination));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	public void mylist(Pagination pagination) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					ListResponse<AppTopicReview> response = JSON.parseObject(json,  new TypeReference<ListResponse<AppTopicReview>>(){});
					if (TopicReviewService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Instead of a topic id, this request sends the serialized session alongside the
		// JSON-encoded pagination.
		cb.url("/topic_review/mylist.jhtm").type(String.class).param("pagination", JSON.toJSONString(pagination))
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	public void save(AppTopicReview topicReview) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// The reply wraps a single AppTopicReview, parsed through a TypeReference so
					// the generic type survives at runtime.
					SignalDataResponse<AppTopicReview> response = JSON.parseObject(json, 
							new TypeReference<SignalDataResponse<AppTopicReview>>(){});
					if (TopicReviewService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The whole review object is JSON-encoded into one topicReview parameter, so each of its
		// serializable fields is sent.
		cb.url("/topic_review/save.jhtm").type(String.class).param("topicReview", JSON.toJSONString(topicReview))
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	public void delete(Long topicReviewId) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(json, StatusResponse.class);
					if (TopicReviewService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The review id is sent under the key id, not topicReviewId.
		cb.url("/topic_review/delete.jhtm").type(String.class).param("id", topicReviewId)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
