/*
 * Requests the company list and the company for a city code from the server, and passes each
 * parsed response to OnMessageResponse. getServerRegions keeps the list from the first successful
 * reply in an instance field and replays it on later calls, without a network request, while that
 * field is non-null. getCompany always asks the server.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppCompany;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.SignalDataResponse;

import java.util.List;

public class CompanyService extends BaseService {
	
	/**
	 * 缓存服务器返回的厂家列表，有缓存时不再访问服务器
	 */
	private List<AppCompany> cacheCompanys = null;

	public CompanyService(Context context) {
		super(context);
	}
	
	public void getServerRegions() {		
		// On a cache hit, a new ListResponse wraps the cached list and is delivered with a null
		// AjaxStatus, because no request was made.
		if (cacheCompanys != null) {
			ListResponse<AppCompany> response = new ListResponse<AppCompany>();
			response.data = cacheCompanys;
			OnMessageResponse("/company/list.jhtm", response, null);
		} else {
			BeeCallback<String> callback = new BeeCallback<String>() {
				@Override
				public void callback(String url, String jo, AjaxStatus status) {
					// This handler has no try/catch, unlike the other services, so a parse failure
					// is not caught here.
					ListResponse<AppCompany> response = JSON.parseObject(jo, 
							new TypeReference<ListResponse<AppCompany>>() {});
					if (CompanyService.this.callback(url, response, status)) {
						// The list is cached only when succeed is 1. A failed reply is still
						// passed on but leaves the cache null, so the next call retries the
						// server.
						if ( response.status.succeed == 1 ) {
							cacheCompanys = response.data;
						} 
						OnMessageResponse(url, response, status);
					}
				}
			};		
			callback.url("/company/list.jhtm")
					.type(String.class)
					.param("1", "1");
			
			// AQuery shows this dialog only for the uncached list request; getCompany runs without
			// one.
			MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
			aq.progress(dialog.mDialog).ajax(callback);
		}
	}
	
	public void getCompany(String cityCode) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				SignalDataResponse<AppCompany> response = JSON.parseObject(jo, 
						new TypeReference<SignalDataResponse<AppCompany>>() {});
				if (CompanyService.this.callback(url, response, status)) {	
					OnMessageResponse(url, response, status);
				}
			}
		};		
		callback.url("/company/get_company.jhtm")
				.type(String.class)
				.param("cityCode", cityCode);
				
		aq.ajax(callback);
	}
}
