/*
 * Loads one system message by the id passed in the Intent and shows its HTML content in a WebView
 * once SysMessageService answers.
 */
package com.zendenex.star.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppSysMessage;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.SysMessageService;
import com.zendenex.star.util.CommonUtils;

public class SysMessageActivity extends BaseActivity implements OnClickListener, BizResponse {
	private WebView webview_webView;
	private SysMessageService sysMessageService;
	private Long sysMessageId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysmessage);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// If the extra is missing the id is -1, and that value is still sent to view().
		sysMessageId = getIntent().getLongExtra("sysMessageId", -1);
		webview_webView = (WebView) findViewById(R.id.webview_webView);
		CommonUtils.commonSettingWebView(webview_webView);
		sysMessageService = new SysMessageService(this);
		sysMessageService.addBizResponseListener(this);
		sysMessageService.view(sysMessageId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		if (url.endsWith("/sysmessage/view.jhtm")) {
			SignalDataResponse<AppSysMessage> resp = (SignalDataResponse<AppSysMessage>) response;
			// The content is loaded as HTML with a fixed base URL, so relative links and resources
			// resolve against that URL.
			webview_webView.loadDataWithBaseURL("http://app-server.example/", resp.data.getContent(), "text/html", "utf-8", null);
		}
	}
}
