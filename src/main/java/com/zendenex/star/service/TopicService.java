/*
 * Sends topic requests to the server's /topic endpoints: listing by tag, keyword search, the
 * current user's list, another member's list, viewing one topic, deleting and saving with a zip
 * upload. Each method builds a BeeCallback with a URL and parameters, then runs it through the
 * inherited aq query with a progress dialog attached. Replies arrive as JSON strings and are
 * parsed with fastjson into list or single-item wrappers of AppTopic. The parsed reply then goes
 * through the inherited callback check to OnMessageResponse. Session state is sent as JSON
 * serialized from Session.getInstance().
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;

import java.io.File;

public class TopicService extends BaseService
{
	public TopicService(Context context)
	{
		super(context);
	}
	
	/**
	 * Requests one page of topics for tagId. The Pagination object is sent as a single JSON string
	 * rather than as separate fields, so the server gets whatever fields fastjson serializes from
	 * it.
	 */
	public void list(Long tagId, Pagination pagination)
	{
		BeeCallback<String> cb = new BeeCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				try{
					// The anonymous TypeReference subclass keeps the generic
					// ListResponse<AppTopic> type at runtime, which fastjson needs in order to
					// build AppTopic elements instead of plain JSON objects.
					ListResponse<AppTopic> response = JSON.parseObject(json, new TypeReference<ListResponse<AppTopic>>(){});	
					// OnMessageResponse runs only when the inherited callback check returns true
					// for this url, response and status.
					if(TopicService.this.callback(url,response,status))
						TopicService.this.OnMessageResponse(url, response, status);
				} catch(Exception e) {
					// A parse failure, or an exception thrown by the listener, is printed and
					// swallowed, so listeners get nothing for that request.
					e.printStackTrace();
				}
			}
		};
		// type(String.class) makes the raw body arrive as the json string parsed above.
		cb.url("/topic/list.jhtm").type(String.class)
			.param("tagId",tagId)
			.param("pagination",JSON.toJSONString(pagination));
		
		// The dialog text comes from the hold_on string resource, and aq.progress ties the dialog
		// to this one request.
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Besides the session JSON, search also sends the device UUID from Session.getUUID; list sends
	 * neither.
	 */
	public void search(String keyword, Pagination pagination)
	{
		BeeCallback<String> cb = new BeeCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				try{
					ListResponse<AppTopic> response = JSON.parseObject(json, new TypeReference<ListResponse<AppTopic>>(){});	
					if(TopicService.this.callback(url,response,status))
						TopicService.this.OnMessageResponse(url, response, status);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/topic/search.jhtm").type(String.class)
			.param("keyword",keyword)
			.param("uuid",Session.getUUID(mContext))
			.param("pagination",JSON.toJSONString(pagination))
			.param("session",JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	/**
	 * Lists the signed-in user's topics. The user is identified only by the serialized session,
	 * and no member id is passed.
	 */
	public void mylist(Pagination pagination)
	{
		BeeCallback<String> cb = new BeeCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				try{
					ListResponse<AppTopic> response = JSON.parseObject(json, new TypeReference<ListResponse<AppTopic>>(){});	
					if(TopicService.this.callback(url,response,status))
						TopicService.this.OnMessageResponse(url, response, status);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/topic/mylist.jhtm").type(String.class)
			.param("pagination",JSON.toJSONString(pagination))
			.param("session",JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Lists another member's topics by memberId and sends no session.
	 */
	public void hislist(Long memberId, Pagination pagination)
	{
		BeeCallback<String> cb = new BeeCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				try{
					ListResponse<AppTopic> response = JSON.parseObject(json, new TypeReference<ListResponse<AppTopic>>(){});	
					if(TopicService.this.callback(url,response,status))
						TopicService.this.OnMessageResponse(url, response, status);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/topic/hislist.jhtm").type(String.class)
			.param("pagination",JSON.toJSONString(pagination))
			.param("memberId",memberId);
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Fetches one topic, parsing the body as SignalDataResponse, a single-item wrapper, not a
	 * list.
	 */
	public void view(Long topicId)
	{
		BeeCallback<String> cb = new BeeCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				SignalDataResponse<AppTopic> response;
				try{
					response = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppTopic>>(){});	
					if(TopicService.this.callback(url,response,status))
						TopicService.this.OnMessageResponse(url, response, status);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/topic/view.jhtm").type(String.class)
			.param("topicId",topicId)
			.param("session",JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Deletes a topic by topicId and parses the reply into the same single-topic wrapper that view
	 * uses.
	 */
	public void delete(Long topicId)
	{
		BeeCallback<String> cb = new BeeCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				SignalDataResponse<AppTopic> response;
				try {
					response = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppTopic>>(){});
					if(TopicService.this.callback(url,response,status))
						TopicService.this.OnMessageResponse(url, response, status);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/topic/delete.jhtm").type(String.class)
			.param("topicId",topicId)
			.param("session",JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Uploads the topic serialized as JSON, with zipFile passed as a File parameter.
	 */
	public void save(AppTopic topic, File zipFile)
	{
		BeeCallback<String> cb = new BeeCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				SignalDataResponse<AppTopic> response;
				try {
					response = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppTopic>>(){});
					// Here the parsed response goes straight to OnMessageResponse, without the
					// inherited callback check that the other methods use.
					TopicService.this.OnMessageResponse(url, response, status);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/topic/save.jhtm").type(String.class)
			.param("topic",JSON.toJSONString(topic))
			.param("session",JSON.toJSONString(Session.getInstance()))
			.param("zipFile",zipFile);
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
