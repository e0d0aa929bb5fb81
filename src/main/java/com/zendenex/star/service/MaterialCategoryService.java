/*
 * Loads the root material categories and caches them in a static list shared by every instance,
 * then notifies listeners; the request runs without a progress dialog.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.star.protocol.AppMaterialCategory;
import com.zendenex.star.protocol.ListResponse;

import java.util.List;

public class MaterialCategoryService extends BaseService {
	
	/**
	 * Null until a root() reply passes the callback check; each later successful reply replaces
	 * it.
	 */
	public static List<AppMaterialCategory> rootMaterialCategories = null;

	public MaterialCategoryService(Context context) {
		super(context);
	}

	public void root() {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					ListResponse<AppMaterialCategory> materialCategories = JSON.parseObject(json, new TypeReference<ListResponse<AppMaterialCategory>>(){});
					if (MaterialCategoryService.this.callback(url, materialCategories, status)) {
						// Cached before OnMessageResponse so listeners can already read the static
						// list when they are notified.
						rootMaterialCategories = materialCategories.data;
						OnMessageResponse(url, materialCategories, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		cb.url("/materialcategory/roots.jhtm").type(String.class)
				.param("1", "1");
		aq.ajax(cb);
	}

}
