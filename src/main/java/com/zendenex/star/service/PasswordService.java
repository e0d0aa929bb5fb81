/*
 * Sends a new password to the server together with the JSON-serialized Session, showing a hold-on
 * dialog while the request runs. The parsed status is forwarded to listeners through
 * OnMessageResponse once the inherited callback check accepts it.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.StatusResponse;

public class PasswordService extends BaseService {

	public PasswordService(Context context) {
		super(context);
	}

	/**
	 * The password goes out as a plain form parameter; the account is identified only through the
	 * session parameter.
	 */
	public void resetPassword(String newPassword) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(jo, StatusResponse.class);
					if (!PasswordService.this.callback(url, response, status)) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/password/resetviaapp.jhtm").type(String.class)
		  .param("newPassword", newPassword)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
