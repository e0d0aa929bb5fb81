/*
 * Fetches the star bar advertisement list in one asynchronous request, showing a progress dialog
 * meanwhile. The reply is parsed into a StarBarResponse and forwarded to OnMessageResponse when
 * the inherited callback check passes.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.StarBarResponse;

public class StarBarService extends BaseService {

	public StarBarService(Context context) {
		super(context);
	}

	/**
	 * 星打吧广告条列表
	 */
	public void advs() {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					StarBarResponse response = JSON.parseObject(json, StarBarResponse.class);
					if (StarBarService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The session is sent as a JSON string; the remaining parameter is constant on every call.
		cb.url("/star_bar/advs.jhtm").type(String.class).param("1", 1).param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
