/*
 * Fetches one page of materials for a category behind a "hold on" progress dialog, and forwards
 * the parsed list only when the reply reports success.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppMaterial;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;

public class MaterialService extends BaseService{

	public MaterialService(Context context) {
		super(context);
	}
	
	public void list(Long materialCategoryId,Pagination pagination){
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					ListResponse<AppMaterial> materials = JSON.parseObject(json, new TypeReference<ListResponse<AppMaterial>>(){});
					// The null check short-circuits before getStatus. A body that parses to null,
					// or a reply with succeed other than 1, notifies no listener.
					if (MaterialService.this.callback(url, materials, status) && materials!=null && materials.getStatus().succeed == 1) {
						OnMessageResponse(url, materials, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		
		// The category id is sent as a plain parameter while pagination is sent as a JSON string.
		cb.url("/material/list.jhtm").type(String.class).param("materialCategoryId", materialCategoryId);
		cb.param("pagination", JSON.toJSONString(pagination));
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext, 
				mContext.getResources().getString(R.string.hold_on));

		aq.progress(myDialog.mDialog).ajax(cb);
	}
}
