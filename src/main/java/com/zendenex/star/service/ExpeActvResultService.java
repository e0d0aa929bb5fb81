/*
 * Fetches one page of results for the current session and hands the parsed reply to
 * OnMessageResponse, showing a progress dialog while the request runs.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;

public class ExpeActvResultService extends BaseService {
	
	public ExpeActvResultService(Context context) {
		super(context);
	}
	
	public void list(Pagination pagination) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					// The body is wrapped as a generic JSONObjectResponse rather than a typed
					// response, so listeners read fields from it themselves. If parsing throws,
					// the trace is printed and nothing is delivered.
					JSONObjectResponse r = new JSONObjectResponse(JSON.parseObject(jo));
					if (ExpeActvResultService.this.callback(url, r, status)) {					
						OnMessageResponse(url, r, status);				
					}								
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Session session = Session.getInstance();
		
		// Session and pagination go through JSON.toJSON, which yields fastjson objects rather than
		// the JSON strings the other services send.
		callback.url("/expe_actv_result/list.jhtm")
				.type(String.class)
				.param("session", JSON.toJSON(session))
				.param("pagination", JSON.toJSON(pagination));
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources()
				.getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
}
