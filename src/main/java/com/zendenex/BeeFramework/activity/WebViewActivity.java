/*
 * Shows a web page in an embedded WebView, taking the address and title from the Intent extras
 * weburl and webtitle. onCreate ties the back button to finish, turns on JavaScript and installs a
 * WebViewClient that keeps followed links inside the same view. onKeyDown then lets the hardware
 * back key step through the page history before the activity itself is left.
 */
package com.zendenex.BeeFramework.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zendenex.star.R;

/**
 * 打开给定网址的网页（广告链接等）。
 * Intent 参数：weburl 网址，webtitle 标题。
 */
public class WebViewActivity extends BaseActivity {

	// 微信回调（WXEntryActivity 在 WXEntry_from == 5 时交给它处理）
	public static IWXAPI wxApi;
	public static String WX_CODE = "";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);

		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.top_view_text);
		String webTitle = getIntent().getStringExtra("webtitle");
		// A missing webtitle shows an empty title instead of null.
		title.setText(webTitle == null ? "" : webTitle);

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of handing the address to another app.
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("weburl");
		// With a null or empty weburl nothing is loaded and the page stays blank.
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only goes back inside the page when there is history; otherwise the key falls through
		// and closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
