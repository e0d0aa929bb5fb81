/*
 * 替身：QQ 互联 SDK 的 Tencent（QQ 客户端在此拿不到）：shareToQQ 不联网，
 * 在主线程异步回调 listener.onComplete({"ret":0})，如同 QQ 分享成功。
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					// 不会发生
				}
				listener.onComplete(response);
			}
		});
	}
}
