/*
 * Sends a community search with keyword, regionId and pagination. The reply, wrapped as a
 * JSONObjectResponse, goes to listeners when BaseService.callback accepts it.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Pagination;

public class CommunityService extends BaseService {

    public CommunityService(Context context) {
        super(context);
    }

    public void search(Long regionId, String keyword, Pagination pagination) {
        BeeCallback<String> cb = new BeeCallback<String>() {
            @Override
            public void callback(String url, String jo, AjaxStatus status) {
                // There is no try block here, so a body that is not valid JSON makes parseObject
                // throw out of this callback.
                JSONObjectResponse response = new JSONObjectResponse(
                        JSON.parseObject(jo));
                if (CommunityService.this.callback(url, response, status)) {
                    CommunityService.this.OnMessageResponse(url, response, status);
                }
            }
        };
        // Unlike the bill and cart calls, no session parameter is sent.
        cb.url("/community/search.jhtm").type(String.class)
                .param("keyword", keyword).param("regionId", regionId)
                .param("pagination", JSON.toJSONString(pagination));
        MyProgressDialog pd = new MyProgressDialog(mContext,
                mContext.getResources().getString(R.string.hold_on));
        aq.progress(pd.mDialog).ajax(cb);
    }

}
