/*
 * AQuery wrapper that turns relative request addresses into full ones on AppConst.SERVER_URL
 * before running them.
 */
package com.zendenex.BeeFramework.model;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.zendenex.BeeFramework.AppConst;

public class BeeQuery extends AQuery {

	public BeeQuery(Context context) {
		super(context);
	}

	// 相对地址（如 /receiver/list.jhtm）前面加上服务器地址
	@Override
	public <K> AQuery ajax(AjaxCallback<K> callback) {
		String url = callback.getUrl();
		// Any address not starting with http, such as /login/login.jhtm, becomes SERVER_URL
		// followed by that path; a null address is passed on unchanged.
		if (url != null && !url.startsWith("http")) {
			callback.url(AppConst.SERVER_URL + url);
		}
		return super.ajax(callback);
	}
}
