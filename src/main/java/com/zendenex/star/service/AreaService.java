/*
 * Looks up service cities on the server, either by keyword or by one city code and name, without
 * sending the session. A keyword reply is wrapped as a generic JSONObjectResponse. A single city
 * reply is parsed into a SignalDataResponse of Region. In both cases OnMessageResponse runs only
 * when the base class callback check passes.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.star.protocol.Region;
import com.zendenex.star.protocol.SignalDataResponse;

public class AreaService extends BaseService{
	
	public AreaService(Context context) {
		super(context);
	}
	
	
	public void getServiceCitys(String keyword) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				
				// There is no try/catch here, so an exception from JSON.parseObject on a malformed
				// body leaves this callback before any listener is called.
				JSONObjectResponse response = new JSONObjectResponse(JSON.parseObject(json));
				
				if(AreaService.this.callback(url, response, status)){
					
					OnMessageResponse(url, response, status);
					
				}
				
			}
		};
		// Sends only the keyword, so the same call works before a session exists.
		cb.url("/area/service_citys.jhtm").type(String.class).param("keyword", keyword);
		aq.ajax(cb);
	}
	
	public void getServiceCity(String cityCode, String cityName) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				
				// This callback has no try/catch either; a parse failure leaves the callback
				// before the base class check runs.
				SignalDataResponse<Region> response = JSON.parseObject(json, new TypeReference<SignalDataResponse<Region>>(){});
				
				if(AreaService.this.callback(url, response, status)){
					
					OnMessageResponse(url, response, status);
					
				}
				
			}
		};
		cb.url("/area/service_city.jhtm").type(String.class).param("cityCode", cityCode).param("cityName", cityName);
		aq.ajax(cb);
	}
}
