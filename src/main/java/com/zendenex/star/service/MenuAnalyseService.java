/*
 * Records a menu analysis entry by name, sending the serialized session and the fixed channel
 * android without a progress dialog. The reply is parsed as a single knowledge response and
 * forwarded through OnMessageResponse when the inherited callback check passes; parse errors are
 * only printed.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;

public class MenuAnalyseService extends BaseService {

	public MenuAnalyseService(Context context) {
		super(context);
	}

	public void saveAnalyse(String name) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// The reply uses the same single-knowledge shape as
					// KnowledgeService.saveAnalyse.
					SignalDataResponse<AppKnowledge> knowledge = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppKnowledge>>(){});
					if (MenuAnalyseService.this.callback(url, knowledge, status)) {
						OnMessageResponse(url, knowledge, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		cb.url("/menuanalyse/saveAnalyse.jhtm").type(String.class)
				.param("name", name)
				.param("session", JSON.toJSONString(Session.getInstance()))
				.param("channel", "android");

		aq.ajax(cb);
	}

}
