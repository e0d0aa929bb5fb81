/*
 * Wraps a parsed JSON body as a Response and converts its nested status object into a Status on
 * every getStatus call.
 */
package com.zendenex.BeeFramework.protocol;

import com.alibaba.fastjson.JSONObject;

public class JSONObjectResponse implements Response {

	private JSONObject jsobObj;

	public JSONObjectResponse(JSONObject jsobObj) {
		this.jsobObj = jsobObj;
	}

	public JSONObject getJsobObj() {
		return jsobObj;
	}

	@Override
	public Status getStatus() {
		// No body or no status object gives null, so callers must check before reading succeed.
		if (jsobObj == null || jsobObj.getJSONObject("status") == null) {
			return null;
		}
		return jsobObj.getJSONObject("status").toJavaObject(Status.class);
	}
}
