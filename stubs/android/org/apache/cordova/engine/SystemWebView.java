/*
 * 替身：Apache Cordova 的 SystemWebView（布局里的 Cordova 网页视图）。
 */
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Adds nothing to WebView, unlike Cordova's.
 */
public class SystemWebView extends WebView {

	public SystemWebView(Context context) {
		super(context);
	}

	public SystemWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
