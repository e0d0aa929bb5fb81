/*
 * 替身：Apache Cordova 的 SystemWebViewEngine：打开 JavaScript，装上默认的 SystemWebViewClient/SystemWebChromeClient。
 */
package org.apache.cordova.engine;

import org.apache.cordova.CordovaWebViewImpl;

public class SystemWebViewEngine {

	private final SystemWebView webView;
	/** CordovaWebViewImpl 建起时设好 */
	public CordovaWebViewImpl parentWebView;

	public SystemWebViewEngine(SystemWebView webView) {
		this.webView = webView;
		// Cordova sets this up in init(), with a JavaScript bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SystemWebViewClient(this));
		webView.setWebChromeClient(new SystemWebChromeClient(this));
	}

	public SystemWebView getView() {
		return webView;
	}
}
