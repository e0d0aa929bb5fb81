/*
 * Checks how the app reacts to server errors on member requests, reading the saved login from the
 * userInfo shared preferences. Two tests plant a bad session id, in memory or saved before launch,
 * and expect the stored uid to become -1, the sid to become empty and the login screen to start.
 * The third triggers an ordinary error and expects the session to stay.
 */
package com.zendenex.star;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendenex.star.activity.ChangeUserNameActivity;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.MainActivity;
import com.zendenex.star.activity.NotificationMenuActivity;
import com.zendenex.star.protocol.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 会话过期（BaseService）：服务器回 error_code "100" 时清掉 userInfo 并打开登录页；别的错误只提示 */
public class SessionTest extends StarTestBase {

	@Test
	public void unknownSessionClearsUserInfoAndOpensLogin() throws Exception {
		login();
		// Keeps the logged-in state but swaps in a sid the server does not know, so the menu
		// screen's request is rejected.
		Session.getInstance().uid = 1L;
		Session.getInstance().sid = "made-up-sid";
		NotificationMenuActivity menu = start(NotificationMenuActivity.class);
		// uid -1 marks the cleared state; the default of 0 keeps the wait going while the key is
		// absent or unchanged.
		waitFor(() -> userInfo().getLong("uid", 0) == -1);
		assertEquals("", userInfo().getString("sid", null));
		assertFalse(Session.chkIsMemberLogin());
		assertEquals(LoginActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("会话过期，请重新登录。"));
	}

	@Test
	public void staleSavedSessionAtLaunchLeadsToLogin() throws Exception {
		// commit() writes synchronously, so the stale session is saved before MainActivity reads
		// it at launch.
		userInfo().edit().putLong("uid", 1).putString("sid", "stale-sid").putString("uname", "demo").commit();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.fl_menu5); // 我的：取会员信息
		waitFor(() -> userInfo().getLong("uid", 0) == -1);
		assertFalse(Session.chkIsMemberLogin());
		boolean toLogin = false;
		// All queued intents are drained, and the test passes if any one of them opens the login
		// screen.
		for (android.content.Intent i = nextStarted(main); i != null; i = nextStarted(main)) {
			toLogin |= LoginActivity.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(toLogin);
	}

	@Test
	public void otherServerErrorIsShownAndKeepsSession() throws Exception {
		login();
		ChangeUserNameActivity change = start(ChangeUserNameActivity.class);
		// A name already taken by another member gives a non-session error, shown only as a toast.
		type(change, R.id.txtUserName, "小美");
		click(change, R.id.btnOk);
		waitFor(() -> "该用户名已被使用".equals(ShadowToast.getTextOfLatestToast()));
		// The error must leave the uid, the login state and the open screen untouched.
		assertEquals(1L, userInfo().getLong("uid", -1));
		assertTrue(Session.chkIsMemberLogin());
		assertFalse(change.isFinishing());
	}

	private static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}
}
