/*
 * Looks up a bar code on the server for the current session and passes the typed single-item reply
 * to OnMessageResponse, with a progress dialog shown while it runs.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppFakeQuery;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;

public class FakeQueryService extends BaseService {

	
	
	public FakeQueryService(Context context) {
		super(context);
	}
	
	public void query(String barCode) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				// Any exception from parsing or from the listener is caught and printed, so
				// malformed replies reach no listener.
				try {
					SignalDataResponse<AppFakeQuery> response = JSON.parseObject(jo, 
							new TypeReference<SignalDataResponse<AppFakeQuery>>() {});
					if (FakeQueryService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/fake_query/query.jhtm")
				.type(String.class)
				.param("barCode", barCode)
				.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
}
