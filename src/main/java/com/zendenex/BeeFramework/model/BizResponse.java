/*
 * Callback through which services report each finished request: its address, the parsed response
 * and the AJAX status.
 */
package com.zendenex.BeeFramework.model;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.protocol.Response;

public interface BizResponse {

	void OnMessageResponse(String url, Response response, AjaxStatus status);
}
