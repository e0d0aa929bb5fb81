/*
 * Loads the root product categories of a company and caches them in a static list shared by every
 * instance. Other code can read the result after the request finishes without holding this
 * service.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppProductCategory;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Session;

import java.util.List;

public class ProductCategoryService extends BaseService {

	/**
	 * Stays null until the first accepted root response; each later accepted response replaces it.
	 */
	public static List<AppProductCategory> rootProductCategories = null;
	
	public ProductCategoryService(Context context) {
		super(context);
	}

	public void root(Long companyId) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<AppProductCategory> response = JSON.parseObject(jo, new TypeReference<ListResponse<AppProductCategory>>() {});
					if (!ProductCategoryService.this.callback(url, response, status)) {
						return;
					}
					// Assigned before OnMessageResponse so listeners reading the static list
					// already see the new data.
					rootProductCategories = response.data;
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// companyId selects whose roots are returned; it is sent alongside the session.
		cb.url("/productcategory/roots.jhtm").type(String.class)
		  .param("companyId", companyId)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
