/*
 * Issues knowledge requests to the server: filtered listing, keyword search, viewing one item and
 * recording an analysis action. Each method builds a BeeCallback that parses the reply with
 * fastjson into a list or single-object response. It forwards that response through
 * OnMessageResponse only when the inherited callback check passes. list, search and view show a
 * "hold on" progress dialog during the request, while saveAnalyse sends without one. Parse errors
 * are printed and end the callback without notifying listeners.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;

public class KnowledgeService extends BaseService{

	public KnowledgeService(Context context) {
		super(context);
	}

	/**
	 * Lists knowledge filtered by type and tag. The enum and the id are passed as plain parameters
	 * while pagination goes as a JSON string, and no session is attached.
	 */
	public void list(AppKnowledge.Type type,Long tagId,Pagination pagination){
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					ListResponse<AppKnowledge> knowledges = JSON.parseObject(json, new TypeReference<ListResponse<AppKnowledge>>(){});
					if (KnowledgeService.this.callback(url, knowledges, status)) {
						OnMessageResponse(url, knowledges, status);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
		};
		
		cb.url("/knowledge/list.jhtm").type(String.class)
		.param("type", type)
		.param("tagId", tagId)
		.param("pagination", JSON.toJSONString(pagination));
		
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext, 
				mContext.getResources().getString(R.string.hold_on));
		
		aq.progress(myDialog.mDialog).ajax(cb);
	}
	
	
	/**
	 * Search sends both the device identifier from Session.getUUID and the serialized session,
	 * alongside the keyword and the JSON pagination.
	 */
	public void search(String keyword,Pagination pagination){
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					ListResponse<AppKnowledge> knowledges = JSON.parseObject(json, new TypeReference<ListResponse<AppKnowledge>>(){});
					if (KnowledgeService.this.callback(url, knowledges, status)) {
						OnMessageResponse(url, knowledges, status);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
		};
		
		cb.url("/knowledge/search.jhtm").type(String.class)
		.param("keyword", keyword)
		.param("uuid", Session.getUUID(mContext))
		.param("pagination", JSON.toJSONString(pagination))
		.param("session", JSON.toJSONString(Session.getInstance()));
		
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext, 
				mContext.getResources().getString(R.string.hold_on));
		
		aq.progress(myDialog.mDialog).ajax(cb);
	}
	
	/**
	 * Fetches one knowledge item as a single-object response, sending the session along with the
	 * id.
	 */
	public void view(Long knowledgeId){
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppKnowledge> knowledge = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppKnowledge>>(){});
					if (KnowledgeService.this.callback(url, knowledge, status)) {
						OnMessageResponse(url, knowledge, status);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
		};
		
		cb.url("/knowledge/view.jhtm").type(String.class)
		.param("knowledgeId", knowledgeId)
		.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext, 
				mContext.getResources().getString(R.string.hold_on));
		
		aq.progress(myDialog.mDialog).ajax(cb);
	}
	
	/**
	 * Records an analysis action of the given type for a knowledge item, tagging the request with
	 * the fixed channel value android.
	 */
	public void saveAnalyse(Long knowledgeId,String analyseType){
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppKnowledge> knowledgeResponse = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppKnowledge>>(){});
					if (KnowledgeService.this.callback(url, knowledgeResponse, status)) {
						OnMessageResponse(url, knowledgeResponse, status);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
		};
		
		cb.url("/knowledge/saveAnalyse.jhtm").type(String.class)
		.param("knowledgeId", knowledgeId)
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("channel", "android")
		.param("analyseType", analyseType);
		
		// No progress dialog is attached here, so nothing is shown while the request runs; the
		// reply is still parsed as a single knowledge response and forwarded.
		aq.ajax(cb);
	}
}
