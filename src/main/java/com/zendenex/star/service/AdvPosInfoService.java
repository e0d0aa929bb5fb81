/*
 * Asks the server for the entries of one advertising position, sending the position and the
 * current session as JSON. The reply is parsed into a ListResponse of AppAdvPosInfo. It goes to
 * the base class callback check, and only when that returns true is it passed on through
 * OnMessageResponse. When parsing throws, the stack trace is printed and listeners are not told.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.star.protocol.AppAdvPosInfo;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Session;

public class AdvPosInfoService extends BaseService {
	
	public AdvPosInfoService(Context context) {
		super(context);
	}

	public void advs(AppAdvPosInfo.AdvPosition advPosition){
		
		BeeCallback<String> cb = new BeeCallback<String>() {


			@Override
			public void callback(String url, String json, AjaxStatus status) {

				try {
					
					ListResponse<AppAdvPosInfo> response = JSON.parseObject(json, new TypeReference<ListResponse<AppAdvPosInfo>>(){});
					
					if (AdvPosInfoService.this.callback(url, response, status)) {
						
						OnMessageResponse(url, response, status);

					}


				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		cb.url("/adv_pos_info/advs.jhtm").type(String.class)
		.param("advPosition", advPosition)
		.param("session", JSON.toJSONString(Session.getInstance()));
		// Sent without a progress dialog, so the screen stays usable while the request runs.
		aq.ajax(cb);
	}
}
