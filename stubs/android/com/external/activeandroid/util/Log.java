/*
 * 替身：ActiveAndroid 的日志工具（此处无法取得该库），写到 android.util.Log。
 */
package com.external.activeandroid.util;

public final class Log {

	private static final String TAG = "ActiveAndroid";

	public static int d(String msg) {
		return android.util.Log.d(TAG, msg);
	}
}
