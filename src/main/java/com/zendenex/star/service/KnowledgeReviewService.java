/*
 * Wraps the knowledge-review endpoints: listing reviews of one knowledge item, listing the current
 * user's reviews, saving a review and deleting one. Every method follows the same pattern. It
 * builds an anonymous BeeCallback that parses the JSON body with fastjson, runs the inherited
 * callback check and, only when that returns true, forwards the typed response through
 * OnMessageResponse. It then sets the endpoint and parameters and starts the request through aq
 * with a "hold on" progress dialog. Results arrive asynchronously, so callers learn the outcome
 * only through the message response, never from a return value.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppKnowledgeReview;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;

public class KnowledgeReviewService extends BaseService{

	public KnowledgeReviewService(Context context) {
		super(context);
	}
	
	/**
	 * Requests one page of reviews for the given knowledge item. No session is sent, so the
	 * request carries only the item id and the pagination object serialized as a JSON string.
	 */
	public void list(Long knowledgeId,Pagination pagination){
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					ListResponse<AppKnowledgeReview> knowledgeReviews = JSON.parseObject(json, new TypeReference<ListResponse<AppKnowledgeReview>>(){});
					if (KnowledgeReviewService.this.callback(url, knowledgeReviews, status)) {
						OnMessageResponse(url, knowledgeReviews, status);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
		};
		
		cb.url("/knowledge_review/list.jhtm").type(String.class)
		.param("knowledgeId", knowledgeId)
		.param("pagination", JSON.toJSONString(pagination));
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext, 
				mContext.getResources().getString(R.string.hold_on));

		aq.progress(myDialog.mDialog).ajax(cb);
	}
	
	
	
	/**
	 * Unlike list, this sends no knowledge id but attaches the whole Session singleton as JSON, so
	 * the result depends on who is signed in when the call is made.
	 */
	public void mylist(Pagination pagination){
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					ListResponse<AppKnowledgeReview> reviews = JSON.parseObject(json, new TypeReference<ListResponse<AppKnowledgeReview>>(){});
					if (KnowledgeReviewService.this.callback(url, reviews, status)) {
						OnMessageResponse(url, reviews, status);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
		};
		
		cb.url("/knowledge_review/mylist.jhtm").type(String.class)
		.param("pagination", JSON.toJSONString(pagination))
		.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext, 
				mContext.getResources().getString(R.string.hold_on));
		
		aq.progress(myDialog.mDialog).ajax(cb);
	}
	
	/**
	 * The review object is serialized in full, so every field the caller set reaches the server;
	 * the reply is parsed as a single-object response wrapping one AppKnowledgeReview.
	 */
	public void save(AppKnowledgeReview knowledgeReview){
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppKnowledgeReview> knowledgeReviewResponse = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppKnowledgeReview>>(){});
					if (KnowledgeReviewService.this.callback(url, knowledgeReviewResponse, status)) {
						OnMessageResponse(url, knowledgeReviewResponse, status);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
		};
	
		
		cb.url("/knowledge_review/save.jhtm").type(String.class)
		.param("knowledgeReview", JSON.toJSONString(knowledgeReview))
		.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext, 
				mContext.getResources().getString(R.string.hold_on));
		
		aq.progress(myDialog.mDialog).ajax(cb);
	}

	public void delete(Long id){
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// Delete returns only a status, so the body is parsed straight into
					// StatusResponse without a TypeReference.
					StatusResponse statusResponse = JSON.parseObject(json, StatusResponse.class);
					if (KnowledgeReviewService.this.callback(url, statusResponse, status)) {
						OnMessageResponse(url, statusResponse, status);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
		};
	
		
		cb.url("/knowledge_review/delete.jhtm").type(String.class)
		.param("id", id)
		.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext, 
				mContext.getResources().getString(R.string.hold_on));
		
		aq.progress(myDialog.mDialog).ajax(cb);
	}
}
