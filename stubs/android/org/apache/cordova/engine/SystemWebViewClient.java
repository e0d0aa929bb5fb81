/*
 * 替身：Apache Cordova 的 SystemWebViewClient（页面在本视图里打开）。
 */
package org.apache.cordova.engine;

import android.webkit.WebViewClient;

public class SystemWebViewClient extends WebViewClient {

	protected final SystemWebViewEngine parentEngine;

	public SystemWebViewClient(SystemWebViewEngine parentEngine) {
		this.parentEngine = parentEngine;
	}
}
