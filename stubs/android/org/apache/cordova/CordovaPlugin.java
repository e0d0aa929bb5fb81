/*
 * 替身：Apache Cordova 的 CordovaPlugin：插件基类，页面的 exec(服务, 动作, 参数) 到 execute。
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

	public CordovaWebView webView;
	public CordovaInterface cordova;

	/** 插件建好、cordova 与 webView 已设好后调用 */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
	}

	/** 返回 false 表示不认识这个动作 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** 以下三个返回 null 表示不表态 */
	public Boolean shouldAllowNavigation(String url) {
		return null;
	}

	public Boolean shouldAllowRequest(String url) {
		return null;
	}

	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}
}
