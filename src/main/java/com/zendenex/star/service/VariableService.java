/*
 * Fetches a single app variable by code from /variable/view.jhtm. The JSON reply is parsed into
 * SignalDataResponse<AppVariable> and forwarded through the inherited callback check to
 * OnMessageResponse.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.star.protocol.AppVariable;
import com.zendenex.star.protocol.SignalDataResponse;

public class VariableService extends BaseService
{
	public VariableService(Context context)
	{
		super(context);
	}
	
	public void view(String code)
	{
		BeeCallback<String> cb = new BeeCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				SignalDataResponse<AppVariable> response;
				try {
					response = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppVariable>>(){});
					if(VariableService.this.callback(url,response,status))
						VariableService.this.OnMessageResponse(url, response, status);
				} catch(Exception e) {
					// A parse or listener exception is printed and swallowed, so no response
					// reaches listeners.
					e.printStackTrace();
				}
			}
		};
		cb.url("/variable/view.jhtm").type(String.class)
			.param("code", code);
		
		// No progress dialog is attached here, unlike the topic requests.
		aq.ajax(cb);
	}
}
