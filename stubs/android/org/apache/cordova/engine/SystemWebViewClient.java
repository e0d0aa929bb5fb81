/*
 * 替身：Apache Cordova 的 SystemWebViewClient：插件许可的地址在本视图里打开，其余的不打开。
 */
package org.apache.cordova.engine;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SystemWebViewClient extends WebViewClient {

	protected final SystemWebViewEngine parentEngine;

	public SystemWebViewClient(SystemWebViewEngine parentEngine) {
		this.parentEngine = parentEngine;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Unlike Cordova, refused URLs never open externally.
		return !parentEngine.parentWebView.shouldAllowNavigation(url);
	}
}
