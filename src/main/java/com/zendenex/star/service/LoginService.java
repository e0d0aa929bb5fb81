/*
 * Signs a user in and keeps the result. On a successful login the returned session fields are
 * copied into the Session singleton and, together with member details, saved to the private
 * userInfo preferences. The anonymous callback sets responseStatus, writes this state and then
 * calls OnMessageResponse, so listeners see the saved session. autologin sends the stored session
 * and ignores the reply.
 */
package com.zendenex.star.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.protocol.Status;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.common.AppSettingUtil;
import com.zendenex.star.protocol.LoginResponse;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.Session;

public class LoginService extends BaseService {
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	/**
	 * Status of the last login reply that passed the callback check; it stays null until then.
	 */
	public Status responseStatus;

	public LoginService(Context context) {
		super(context);
		// The userInfo file and its single editor are created once here and reused by every later
		// login.
		shared = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
	}

	public void login(String name, String password, String imei) {

		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					LoginResponse response = JSON.parseObject(json,LoginResponse.class);
					if (LoginService.this.callback(url, response, status)) {
						responseStatus = response.status;
						// Only succeed == 1 writes state. Any other status still reaches listeners
						// below but leaves Session and the preferences unchanged.
						if (response.status.succeed == 1) {
							Session session = response.session;
							Session.getInstance().uid = session.uid;
							Session.getInstance().sid = session.sid;
							Session.getInstance().uname = session.uname;
							Session.getInstance().key = session.key;

							Member member = response.member;
							editor.putLong("uid", session.uid);
							editor.putString("sid", session.sid);
							editor.putString("uname", session.uname);
							editor.putString("key", session.key);
							
							editor.putString("mobileno", member.mobile);
							editor.putBoolean("isUserNameChanged", member.userNameChanged);
							editor.putString("gender", member.gender);
							editor.putString("birthday", AppSettingUtil.formatDate(member.birthday));
							
							Session.setMobileNo(member.mobile);
							// If member were null, reading its fields above would throw, leaving
							// the singleton updated but nothing committed and no listener
							// notified.
							editor.commit();
						}

						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		cb.url("/login/login.jhtm").type(String.class).param("imei", imei)
				.param("name", name).param("password", password);

		MyProgressDialog myDialog = new MyProgressDialog(mContext, mContext
				.getResources().getString(R.string.hold_on));

		aq.progress(myDialog.mDialog).ajax(cb);
	}
	
	/**
	 * Sends the current session with no dialog; the empty callback discards whatever comes back.
	 */
	public void autologin(){
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
			}
		};

		cb.url("/login/auto_login.jhtm").type(String.class).param("session",
				JSON.toJSONString(Session.getInstance()));

		aq.ajax(cb);
	}
}
