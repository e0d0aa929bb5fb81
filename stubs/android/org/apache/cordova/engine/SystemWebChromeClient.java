/*
 * 替身：Apache Cordova 的 SystemWebChromeClient。
 */
package org.apache.cordova.engine;

import android.webkit.WebChromeClient;

/**
 * Overrides nothing, unlike Cordova's client.
 */
public class SystemWebChromeClient extends WebChromeClient {

	protected final SystemWebViewEngine parentEngine;

	public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
		this.parentEngine = parentEngine;
	}
}
