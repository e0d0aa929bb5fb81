/*
 * 替身：Apache Cordova 的 CordovaWebViewImpl：init 时建好 config.xml 列出的插件，并把
 * _cordovaNative.exec(service, action, callbackId, argsJson) 经 addJavascriptInterface 交给页面；
 * exec(service, action, rawArgs) 供 Java（如测试）直接调用，返回记下结果的 CallbackContext。
 * 像 Cordova 的 PluginManager：页面能否跳转、能否用桥，由第一个表态的插件定；都不表态时只许本地文件。
 */
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CordovaWebViewImpl implements CordovaWebView {

	private final SystemWebViewEngine engine;
	private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CordovaWebViewImpl(SystemWebViewEngine engine) {
		this.engine = engine;
		engine.parentWebView = this;
	}

	@Override
	public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
		// Every entry is built here whatever its onload flag; Cordova builds plugins without
		// onload lazily, on their first exec.
		for (PluginEntry entry : pluginEntries) {
			try {
				CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
				plugin.cordova = cordova;
				plugin.webView = this;
				plugin.initialize(cordova, this);
				plugins.put(entry.service, plugin);
			} catch (Exception e) {
				Log.e("CordovaWebViewImpl", "插件建不起来: " + entry.pluginClass, e);
			}
		}
		engine.getView().addJavascriptInterface(new JsBridge(), "_cordovaNative");
	}

	public boolean shouldAllowNavigation(String url) {
		return allows(url, false);
	}

	private boolean allows(String url, boolean bridge) {
		for (CordovaPlugin plugin : plugins.values()) {
			Boolean allow = bridge ? plugin.shouldAllowBridgeAccess(url) : plugin.shouldAllowNavigation(url);
			if (allow != null) {
				return allow;
			}
		}
		return url.startsWith("file://");
	}

	/** 调插件：rawArgs 是 JSON 数组文本（空则为 []） */
	public CallbackContext exec(String service, String action, String rawArgs) {
		return exec(service, action, null, rawArgs);
	}

	private CallbackContext exec(String service, String action, String callbackId, String rawArgs) {
		CallbackContext callbackContext = new CallbackContext(callbackId, this);
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null) {
			callbackContext.error("Class not found: " + service);
			return callbackContext;
		}
		try {
			JSONArray args = new JSONArray(rawArgs == null || rawArgs.length() == 0 ? "[]" : rawArgs);
			if (!plugin.execute(action, args, callbackContext)) {
				callbackContext.error("Invalid action: " + action);
			}
		} catch (Exception e) {
			Log.e("CordovaWebViewImpl", service + "." + action + " 出错", e);
			callbackContext.error(String.valueOf(e.getMessage()));
		}
		return callbackContext;
	}

	/** 把结果交给页面（在主线程） */
	void sendResult(String callbackId, boolean ok, String message) {
		final String js = "window.cordova&&cordova.callbackFromNative&&cordova.callbackFromNative("
				+ JSONObject.quote(callbackId) + "," + ok + "," + (ok ? 1 : 9) + ",["
				+ JSONObject.quote(message) + "],false);";
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				engine.getView().evaluateJavascript(js, null);
			}
		});
	}

	/** 页面里的 _cordovaNative */
	public class JsBridge {
		/** 同步完成时返回结果文本，否则返回空串；不许用桥的页面什么也得不到 */
		@JavascriptInterface
		public String exec(String service, String action, String callbackId, String argsJson) {
			String page = engine.getView().getUrl();
			if (page == null || !allows(page, true)) {
				Log.w("CordovaWebViewImpl", "页面不许用桥: " + page);
				return "";
			}
			CallbackContext callbackContext = CordovaWebViewImpl.this.exec(service, action, callbackId, argsJson);
			return callbackContext.isFinished() && callbackContext.getMessage() != null ? callbackContext.getMessage() : "";
		}
	}
}
