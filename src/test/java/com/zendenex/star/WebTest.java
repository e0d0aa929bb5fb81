/*
 * Drives the Cordova web screen under Robolectric against the in-process test server. The check-in
 * page is reached from the main screen, and its plugin actions are called through the
 * _cordovaNative JavaScript interface, the same entry a page script would use. Each call runs
 * synchronously on the test thread and hands back its result text, and the screens and popups
 * those actions open are then checked. Link handling and bridge access are checked both for pages
 * of the test server and for a foreign host, which must not be loaded in the view and must not get
 * the session.
 */
package com.zendenex.star;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendenex.star.activity.CordovaWebActivity;
import com.zendenex.star.activity.KnowledgeListActivity;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.MainActivity;
import com.zendenex.star.activity.MyExpeActvResultListActivity;
import com.zendenex.star.protocol.Session;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cordova 网页与 MyCordovaPlugin 的动作，体验活动结果，广告 */
public class WebTest extends StarTestBase {

	/**
	 * Covers a logged-in member: the check-in page gets the session through the plugin, the
	 * session is accepted by the server, and the plugin opens the experience results list, which
	 * also survives a pull-to-refresh.
	 */
	@Test
	public void checkinPageUsesPluginAndOpensExperienceResults() throws Exception {
		login();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.fl_menu5);
		waitFor(() -> ((TextView) main.findViewById(R.id.btn_checkin)).getText().toString().contains("签到"));
		click(main, R.id.btn_checkin);
		// The click only records the intent; the activity is then built from that intent, so its
		// title and url extras decide what it shows.
		CordovaWebActivity web = start(CordovaWebActivity.class, nextStarted(main));
		assertEquals("签到", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.cordova_webview);
		// Robolectric records the URL given to loadUrl but fetches and runs nothing, so no
		// checkin.htm script runs; the page helper below makes the plugin calls that script would
		// make.
		String page = shadowOf(view).getLastLoadedUrl();
		assertEquals(TestServer.url() + "/member/checkin.htm", page);
		// 页面里的链接：本服务器的在本视图里打开，别处的不打开
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, TestServer.url() + "/member/checkin.htm?month=2"));
		// True for the foreign host means the WebViewClient took the URL, so the WebView does not
		// load it itself.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/"));
		// 页面的 cordova.exec(…, "MyCordovaPlugin", "getSession") 得到会话，再拿它去签到
		String session = page(web, "getSession");
		// The text is the plugin's synchronous success message, returned by JsBridge.exec; it must
		// carry the sid of the current Session.
		assertTrue(session, session.contains(Session.getInstance().sid));
		// The session text is URL-encoded because characters such as quotes, braces or ampersands
		// are not allowed raw in a form value; the reply must contain succeed set to 1.
		assertTrue(post(page.replace("checkin.htm", "checkin.jhtm"), "session=" + URLEncoder.encode(session, "UTF-8")).contains("\"succeed\":1"));
		// The result text of this action is not used; its effect is the activity it starts, which
		// nextStarted(web) returns.
		page(web, "openMyExpeActvResultList");
		MyExpeActvResultListActivity results = start(MyExpeActvResultListActivity.class, nextStarted(web));
		waitFor(() -> shown(results).contains("厨房焕新体验活动"));
		assertTrue(shown(results).contains("恭喜获得体验资格"));
		ListView outcomes = (ListView) results.findViewById(R.id.list_result);
		ShopTest.pullDown(outcomes); // 下拉刷新：重取回来后刷新头收起
		// Both conditions are needed: the row must come back after the reload, and the refreshing
		// label must be gone, which shows the header has collapsed.
		waitFor(() -> ShopTest.rows(outcomes).contains("厨房焕新体验活动") && !ShopTest.rows(outcomes).contains("正在刷新"));
		// 别处的页面用不了插件，拿不到会话
		view.loadUrl("http://example.com/");
		// After loadUrl the shadow reports example.com as the current URL, so the allows check in
		// JsBridge.exec fails and it returns an empty string instead of the session.
		assertEquals("", page(web, "getSession"));
	}

	/**
	 * This test never calls login(), so it checks the guest path: openLoginConfirm shows a confirm
	 * popup that leads to LoginActivity, while openLogin goes there with no popup.
	 */
	@Test
	public void pageAsksGuestToLogIn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CordovaWebActivity.class)
				.putExtra("title", "活动").putExtra("url", TestServer.url() + "/member/checkin.htm");
		CordovaWebActivity web = start(CordovaWebActivity.class, intent);
		page(web, "openLoginConfirm");
		settle();
		// latest() is the most recently shown PopupWindow, here the confirm opened by
		// openLoginConfirm.
		View confirm = latest().getContentView();
		assertTrue(latest().isShowing());
		assertEquals("请先登录后再操作", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
		confirm.findViewById(R.id.tv_login).performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), nextStarted(web).getComponent().getClassName());
		// Tapping the login button must both start LoginActivity and close the confirm.
		assertFalse(latest().isShowing());
		page(web, "openLogin");
		assertEquals(LoginActivity.class.getName(), nextStarted(web).getComponent().getClassName());
	}

	@Test
	public void advertsOpenTheScreenTheirTargetNames() throws Exception {
		MainActivity main = start(MainActivity.class);
		// latest() is null until some popup has been shown, so the wait checks for null before
		// asking isShowing.
		waitFor(() -> latest() != null && latest().isShowing());
		// 预约页弹出的广告：目标类型 cordovaLink
		latest().getContentView().findViewById(R.id.img_adv_normal).performClick();
		Intent adv = nextStarted(main);
		// A cordovaLink advert opens CordovaWebActivity with the advert's title and link as
		// extras, and closing the popup is part of the same tap.
		assertEquals(CordovaWebActivity.class.getName(), adv.getComponent().getClassName());
		assertEquals("预约有礼", adv.getStringExtra("title"));
		assertEquals(TestServer.url() + "/member/checkin.htm", adv.getStringExtra("url"));
		assertFalse(latest().isShowing());
		// 星吧的栏目广告：knowledgeList（topic、topicList 见 StarBarTest）
		click(main, R.id.fl_menu1);
		GridView items = (GridView) main.findViewById(R.id.starbarItems);
		// Tapping an item by its label needs the grid adapter to hold items first.
		waitFor(() -> items.getAdapter().getCount() > 0);
		BillTest.tap(items, "水电知识");
		assertEquals(KnowledgeListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	/** 页面经 _cordovaNative 调 MyCordovaPlugin 的一个动作，返回同步给出的结果 */
	private static String page(CordovaWebActivity web, String action) throws Exception {
		WebView view = (WebView) web.findViewById(R.id.cordova_webview);
		// The shadow returns the object that CordovaWebViewImpl.init registered under
		// _cordovaNative, so this is the same exec path a page script would take.
		CordovaWebViewImpl.JsBridge bridge = (CordovaWebViewImpl.JsBridge) shadowOf(view).getJavascriptInterface("_cordovaNative");
		// Arguments are an empty JSON array. The callback id, for example cbgetSession, is not
		// null, so CallbackContext also queues a callbackFromNative script; that script does
		// nothing without window.cordova.
		String result = bridge.exec("MyCordovaPlugin", action, "cb" + action, "[]");
		// The result is already known here, since JsBridge.exec returns it synchronously; settle()
		// runs only before the caller goes on to check screens.
		settle();
		return result;
	}

	/**
	 * setDoOutput(true) makes HttpURLConnection send the body as a POST. getInputStream throws
	 * IOException on an error status, so a failing server reply fails the test instead of
	 * returning text.
	 */
	private static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static PopupWindow latest() {
		// Robolectric's record of the last PopupWindow shown in the application; null before any
		// has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
