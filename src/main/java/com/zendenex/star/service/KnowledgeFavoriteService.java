/*
 * Lists, adds and deletes the current session's knowledge favorites. Each call is a single AQuery
 * request with a progress dialog, and each parsed reply goes to OnMessageResponse only when the
 * base-class callback returns true. list parses a page of AppKnowledgeFavorite. add and delete
 * parse a bare StatusResponse, so their listeners get only success or failure and must call list
 * again to see the changed favorites.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppKnowledgeFavorite;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.StatusResponse;

public class KnowledgeFavoriteService extends BaseService {

	
	public KnowledgeFavoriteService(Context context) {
		super(context);
	}
	
	/**
	 * Sends session and pagination as JSON strings, so the caller controls which page comes back.
	 */
	public void list(Pagination pagination) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				// If parsing throws, the trace is printed and nothing is delivered, so a listener
				// waiting on this url gets no call.
				try {
					ListResponse<AppKnowledgeFavorite> response = JSON.parseObject(jo, 
							new TypeReference<ListResponse<AppKnowledgeFavorite>>() {});
					if (KnowledgeFavoriteService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		callback.url("/knowledge_favorite/list.jhtm")
				.type(String.class)
				.param("session", JSON.toJSONString(Session.getInstance()))
				.param("pagination", JSON.toJSONString(pagination));
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
	/**
	 * Sends the knowledge id to the save endpoint together with the current session. The reply
	 * holds only a status.
	 */
	public void add(Long knowledgeId) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(jo, StatusResponse.class);
					if (KnowledgeFavoriteService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// The server path is save.jhtm even though the method is named add. Listeners that match
		// on url must compare against this path.
		callback.url("/knowledge_favorite/save.jhtm")
				.type(String.class)
				.param("knowledgeId", knowledgeId)
				.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
	/**
	 * Removes a favorite by the same knowledge id used to add it, not by a separate favorite id.
	 */
	public void delete(Long knowledgeId) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(jo, StatusResponse.class);
					if (KnowledgeFavoriteService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// Uses the same parameter names as add, so both calls identify the favorite by knowledgeId
		// and the session.
		callback.url("/knowledge_favorite/delete.jhtm")
				.type(String.class)
				.param("knowledgeId", knowledgeId)
				.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
	
}
