/*
 * 替身：Apache Cordova 的 CordovaWebView 接口（实现是 CordovaWebViewImpl）。
 */
package org.apache.cordova;

import java.util.List;

public interface CordovaWebView {
	void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);
}
