/*
 * Receives the WeChat SDK's callbacks for the screen whose number is held in AppConst.WXEntry_from
 * (2 to 5) and hands the incoming intent to that screen's static wxApi. The SDK then calls back
 * onReq or onResp on this activity. On a successful response it stores the returned code in that
 * screen's static fields, and in every path it closes itself.
 */
package com.zendenex.star.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.external.activeandroid.util.Log;
import com.zendenex.BeeFramework.AppConst;
import com.zendenex.BeeFramework.activity.WebViewActivity;
import com.zendenex.star.activity.DownloadCodeActivity;
import com.zendenex.star.activity.KnowledgeActivity;
import com.zendenex.star.activity.TopicActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("dddddddddddddddd:" + AppConst.WXEntry_from);
		
		// Source 1 and any value outside 2 to 5 close at once without handling the intent, so no
		// callback arrives.
		if(AppConst.WXEntry_from == 1) {//nothing to hand over for this source
			finish();
		}else if (AppConst.WXEntry_from == 2) {
			// handleIntent parses the SDK's extras and calls onReq or onResp on this activity.
			KnowledgeActivity.wxApi.handleIntent(getIntent(), this);
		}else if (AppConst.WXEntry_from == 3) {
			TopicActivity.wxApi.handleIntent(getIntent(), this);
		}else if (AppConst.WXEntry_from == 4) {
			DownloadCodeActivity.wxApi.handleIntent(getIntent(), this);
		}else if (AppConst.WXEntry_from == 5) {
			WebViewActivity.wxApi.handleIntent(getIntent(), this);
		}else {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The code is null when the response is not an auth response, for example after a
			// share.
			String code = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null;
			
			if(AppConst.WXEntry_from == 1) {//nothing to store for this source
			}else if (AppConst.WXEntry_from == 2) {
				KnowledgeActivity.isWXLogin = true;
				KnowledgeActivity.WX_CODE = code;
			}else if (AppConst.WXEntry_from == 3) {
				TopicActivity.isWXLogin = true;
				TopicActivity.WX_CODE = code;
			}else if (AppConst.WXEntry_from == 4) {
				// Sources 4 and 5 get only the code, with no login flag set.
				DownloadCodeActivity.WX_CODE = code;
			}else if (AppConst.WXEntry_from == 5) {
				WebViewActivity.WX_CODE = code;
			}
			finish();
			break;
		}

		// Runs for every error code, so a cancelled or failed request also closes the activity.
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return the newest one.
		setIntent(intent);
		
		if(AppConst.WXEntry_from == 1) {//nothing to hand over for this source
		}else if (AppConst.WXEntry_from == 2) {
			KnowledgeActivity.wxApi.handleIntent(intent, this);
		}else if (AppConst.WXEntry_from == 3) {
			TopicActivity.wxApi.handleIntent(intent, this);
		}else if (AppConst.WXEntry_from == 4) {
			DownloadCodeActivity.wxApi.handleIntent(intent, this);
		}else if (AppConst.WXEntry_from == 5) {
			WebViewActivity.wxApi.handleIntent(intent, this);
		}
	
		finish();
	}
}
