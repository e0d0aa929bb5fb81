/*
 * Sends and checks SMS verification codes for a mobile number through two asynchronous requests.
 * Both show a progress dialog built from the hold_on string while the request runs and parse the
 * reply in the callback. The reply is forwarded to OnMessageResponse only when the inherited
 * callback check passes. Neither request sends the session.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.external.activeandroid.Model;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppSmsAuthCode;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;

public class SmsAuthCodeService extends BaseService {

	public SmsAuthCodeService(Context context) {
		super(context);
	}

	/**
	 * 发送验证码给手机
	 * 
	 * @param mobileNo
	 */
	public void getSmsAuthCode(String mobileNo,String chkMobileExist) {
		// chkMobileExist is passed through unchanged as a string; the reply is parsed into a
		// SignalDataResponse holding one AppSmsAuthCode.
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppSmsAuthCode> response = JSON.parseObject(json, 
							new  TypeReference<SignalDataResponse<AppSmsAuthCode>>(){});
					if (SmsAuthCodeService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The channel value comes from Model.Channel.android rather than a literal string.
		cb.url("/smsauthcode/getSmsAuthCode.jhtm").type(String.class).param("mobileNo", mobileNo).param("channel", Model.Channel.android).param("chkMobileExist",chkMobileExist);
		// aq.progress ties the dialog to this request so it is shown while the ajax call runs; a
		// new dialog is created on every call.
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	/**
	 * 验证验证码给手机
	 * 
	 * @param mobileNo
	 * @param smsAuthCode
	 */
	public void verifySmsAuthCode(String mobileNo, String smsAuthCode) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// Verification replies carry only a status, so no TypeReference is needed.
					StatusResponse response = JSON.parseObject(json, StatusResponse.class);
					if (SmsAuthCodeService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/smsauthcode/verifySmsAuthCode.jhtm").type(String.class).param("mobileNo", mobileNo).param("smsAuthCode", smsAuthCode);
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
