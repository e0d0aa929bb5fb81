/*
 * Loads a single system message by id in one asynchronous request while a progress dialog is
 * shown. The reply is parsed into a SignalDataResponse wrapping one AppSysMessage. It is forwarded
 * to OnMessageResponse only when the inherited callback check returns true.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppSysMessage;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;

public class SysMessageService extends BaseService {

	public SysMessageService(Context context) {
		super(context);
	}

	/**
	 * 消息详情
	 * 
	 * @param sysmessageId
	 */
	public void view(Long sysmessageId) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppSysMessage> response = JSON.parseObject(json, 
							new TypeReference<SignalDataResponse<AppSysMessage>>(){});
					if (SysMessageService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The Java parameter sysmessageId is sent under the key sysMessageId, together with the
		// serialized session, a literal channel of android and showTitle set to true.
		cb.url("/sysmessage/view.jhtm").type(String.class)
		  .param("sysMessageId", sysmessageId)
		  .param("session", JSON.toJSONString(Session.getInstance()))
		  .param("channel", "android")
		  .param("showTitle", true);
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
