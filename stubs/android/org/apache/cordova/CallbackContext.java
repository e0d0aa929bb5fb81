/*
 * 替身：Apache Cordova 的 CallbackContext：记下插件给的结果；有回调 id 时在主线程用
 * evaluateJavascript 交给页面的 cordova.callbackFromNative（页面没有 cordova.js 时什么也不做）。
 */
package org.apache.cordova;

public class CallbackContext {

	private final String callbackId;
	private final CordovaWebViewImpl webView;
	private boolean finished = false;
	private boolean success = false;
	private String message;

	CallbackContext(String callbackId, CordovaWebViewImpl webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void success(String message) {
		finish(true, message);
	}

	public void error(String message) {
		finish(false, message);
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	private void finish(boolean ok, String msg) {
		// Repeated results are dropped silently; Cordova drops them too, but logs a warning.
		if (finished) {
			return;
		}
		finished = true;
		success = ok;
		message = msg;
		if (callbackId != null) {
			webView.sendResult(callbackId, ok, msg);
		}
	}
}
