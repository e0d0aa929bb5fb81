/*
 * Shared base for the app's HTTP services: it holds the Context and BeeQuery that subclasses use
 * to send requests, screens each server reply for errors, and passes accepted replies on to
 * registered listeners. Subclasses parse a reply, hand it to one of the three callback overloads,
 * and usually call OnMessageResponse only when that returns true. Every overload shows a non-empty
 * error description as a centered toast. On a session-expired reply it opens LoginActivity and
 * wipes the stored login, both in the userInfo preferences file and in the Session singleton. A
 * static helper also reads the CHANNEL manifest meta-data.
 */
package com.zendenex.star.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeQuery;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;
import com.zendenex.BeeFramework.view.ToastView;
import com.zendenex.star.R;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.protocol.Session;

import java.util.ArrayList;

public class BaseService implements BizResponse {

	protected Context mContext;

	/**
	 * Request helper built from mContext; subclasses chain progress(...) and ajax(...) on it.
	 */
	protected BeeQuery aq;

	/**
	 * Reassigned on each forced logout and used only between the edit and the Session refresh that
	 * follows it.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	/**
	 * Listeners notified in insertion order by OnMessageResponse; adding one skips entries already
	 * present by equals.
	 */
	protected ArrayList<BizResponse> bizResponseArrayList = new ArrayList<BizResponse>();

	/**
	 * Leaves mContext and aq null, so subclass request methods and the toast and login steps in
	 * callback need the Context constructor instead.
	 */
	public BaseService() {

	}

	public BaseService(Context mContext) {
		this.aq = new BeeQuery(mContext);
		this.mContext = mContext;
	}

	/**
	 * No-op here, as is cleanCache; subclasses may override them.
	 */
	protected void saveCache() {

	}

	protected void cleanCache() {

	}

	public void addBizResponseListener(BizResponse bizResponse) {
		// contains uses equals, so registering the same listener twice still gives one
		// notification per reply.
		if (!bizResponseArrayList.contains(bizResponse))
			bizResponseArrayList.add(bizResponse);
	}

	public void removeBizResponseListener(BizResponse bizResponse) {
		// Removes the first equal entry; a listener that was never added leaves the list
		// unchanged.
		bizResponseArrayList.remove(bizResponse);
	}

	/**
	 * Returns true only when response is non-null, nothing throws, and error_desc is null or
	 * empty. The succeed flag alone does not decide it: a reply with succeed 0 and an empty
	 * error_desc returns true. A null response returns false and shows no toast.
	 */
	public boolean callback(String url, Response response, AjaxStatus status) {
		boolean success = false;
		if (null != response) {
			try {

				Status responseStatus = response.getStatus();

				// Session expiry by code: succeed other than 1 together with error_code "100". The
				// constant-first compare means a null error_code just fails the test.
				if ((responseStatus.succeed != 1) && "100".equals(responseStatus.error_code)) {
					// pop alert
					ToastView toast = new ToastView(mContext, mContext.getString(R.string.session_expires_tips));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);

					// Writes uid -1 and empty sid, uname and key, and commits synchronously. The
					// Session fields are then re-read from the same file, so memory and disk
					// agree. cartId and cartToken in this file are left as they are.
					shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					editor = shared.edit();
					editor.putLong("uid", -1);
					editor.putString("sid", "");
					editor.putString("uname", "");
					editor.putString("key", "");
					editor.commit();

					Session.getInstance().uid = shared.getLong("uid", -1);
					Session.getInstance().sid = shared.getString("sid", "");
					Session.getInstance().uname = shared.getString("uname", "");
					Session.getInstance().key = shared.getString("key", "");
				}

				// Checked independently of the code test above. A code-100 reply that also carries
				// a description therefore shows two toasts and returns false.
				if ((null != responseStatus.error_desc) && !"".equals(responseStatus.error_desc)) {
					ToastView toast = new ToastView(mContext, responseStatus.error_desc);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// A second expiry trigger: a description exactly equal to this literal runs
					// the same logout, whatever succeed and error_code say.
					if ("会话过期，请重新登录。".equals(responseStatus.error_desc)) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);

						shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						editor = shared.edit();
						editor.putLong("uid", -1);
						editor.putString("sid", "");
						editor.putString("uname", "");
						editor.putString("key", "");
						editor.commit();

						Session.getInstance().uid = shared.getLong("uid", -1);
						Session.getInstance().sid = shared.getString("sid", "");
						Session.getInstance().uname = shared.getString("uname", "");
						Session.getInstance().key = shared.getString("key", "");
					}
					success = false;
				} else {
					success = true;
				}

			} catch (Exception e) {
				// Any exception, such as a null status from getStatus, becomes false instead of
				// propagating.
				success = false;
			}
		}
		return success;
	}

	//更新callback方法，适用于没有继承Response类的返回对象Status结果更新！
	public boolean callback(String url, JSONObject jo, AjaxStatus status) {
		boolean success = false;
		if (null != jo) {
			try {
				// For replies held as a raw JSONObject. It copies the three fields of the status
				// sub-object into a fresh Status, then applies the same rules as the Response
				// overload. A missing status key leaves jsobj null, so the next read throws and
				// the method returns false.
				Status responseStatus = new Status();
				
				JSONObject jsobj= jo.getJSONObject("status");
				responseStatus.succeed=jsobj.getIntValue("succeed");
				responseStatus.error_code=jsobj.getString("error_code");
				responseStatus.error_desc=jsobj.getString("error_desc");

				if ((responseStatus.succeed != 1) && "100".equals(responseStatus.error_code)) {
					// pop alert
					ToastView toast = new ToastView(mContext, mContext.getString(R.string.session_expires_tips));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);

					shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					editor = shared.edit();
					editor.putLong("uid", -1);
					editor.putString("sid", "");
					editor.putString("uname", "");
					editor.putString("key", "");
					editor.commit();

					Session.getInstance().uid = shared.getLong("uid", -1);
					Session.getInstance().sid = shared.getString("sid", "");
					Session.getInstance().uname = shared.getString("uname", "");
					Session.getInstance().key = shared.getString("key", "");
				}

				if ((null != responseStatus.error_desc) && !"".equals(responseStatus.error_desc)) {
					ToastView toast = new ToastView(mContext, responseStatus.error_desc);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					if ("会话过期，请重新登录。".equals(responseStatus.error_desc)) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);

						shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						editor = shared.edit();
						editor.putLong("uid", -1);
						editor.putString("sid", "");
						editor.putString("uname", "");
						editor.putString("key", "");
						editor.commit();

						Session.getInstance().uid = shared.getLong("uid", -1);
						Session.getInstance().sid = shared.getString("sid", "");
						Session.getInstance().uname = shared.getString("uname", "");
						Session.getInstance().key = shared.getString("key", "");
					}
					success = false;
				} else {
					success = true;
				}

			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}
	
	//更新callback方法，适用于没有继承Response类的返回对象Status结果更新！
	public boolean callback(String url, Status responseStatus, AjaxStatus status) {
		boolean success = false;
		// Same rules as the other overloads, applied to a Status the caller already built; a null
		// Status returns false.
		if (null != responseStatus) {
			try {	
				if ((responseStatus.succeed != 1) && "100".equals(responseStatus.error_code)) {
					// pop alert
					ToastView toast = new ToastView(mContext, mContext.getString(R.string.session_expires_tips));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);

					shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					editor = shared.edit();
					editor.putLong("uid", -1);
					editor.putString("sid", "");
					editor.putString("uname", "");
					editor.putString("key", "");
					editor.commit();

					Session.getInstance().uid = shared.getLong("uid", -1);
					Session.getInstance().sid = shared.getString("sid", "");
					Session.getInstance().uname = shared.getString("uname", "");
					Session.getInstance().key = shared.getString("key", "");
				}

				if ((null != responseStatus.error_desc) && !"".equals(responseStatus.error_desc)) {
					ToastView toast = new ToastView(mContext, responseStatus.error_desc);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					if ("会话过期，请重新登录。".equals(responseStatus.error_desc)) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);

						shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						editor = shared.edit();
						editor.putLong("uid", -1);
						editor.putString("sid", "");
						editor.putString("uname", "");
						editor.putString("key", "");
						editor.commit();

						Session.getInstance().uid = shared.getLong("uid", -1);
						Session.getInstance().sid = shared.getString("sid", "");
						Session.getInstance().uname = shared.getString("uname", "");
						Session.getInstance().key = shared.getString("key", "");
					}
					success = false;
				} else {
					success = true;
				}

			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * 获取渠道信息 例(360，豌豆荚、应用宝、百度、小米、UC、88皮)
	 */
	public static String getChannelCode(Context ctx) {
		String strMetaData = "CHANNEL";
		// Looks up the CHANNEL meta-data value. When it is absent or unreadable, the literal
		// "error" is returned, so callers never get null.
		String mchannel = getMetaData(ctx, strMetaData);
		if (mchannel == null) {
			mchannel = "error";
		}

		return mchannel;
	}

	private static String getMetaData(Context context, String key) {
		try {
			PackageManager pm = context.getPackageManager();
			// GET_META_DATA is needed for ai.metaData to be filled. If the application declares no
			// meta-data, metaData is null, the get below throws, and the catch turns that into a
			// null result.
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get(key);
			if (value != null)
				return value.toString();
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		// Calls every listener synchronously on the calling thread, in list order, with the same
		// reply.
		for (BizResponse bizResponse : bizResponseArrayList) {
			bizResponse.OnMessageResponse(url, response, status);
		}
	}

}
