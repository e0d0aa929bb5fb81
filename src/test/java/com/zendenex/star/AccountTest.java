/*
 * Drives the account screens under Robolectric by typing into fields and clicking views, then
 * checks the results in TestServer's "members" and "smsCodes" tables, in toasts, in the Session
 * and in the "userInfo" preferences. The tests cover registration, login refusals and logout,
 * session restore at launch, password reset, mobile change and registration refusals. The private
 * helpers register users with fresh mobiles and read back SMS codes and member rows.
 */
package com.zendenex.star;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.activity.AccountSecurityActivity;
import com.zendenex.star.activity.ChangeMobileActivity;
import com.zendenex.star.activity.ChangeUserNameActivity;
import com.zendenex.star.activity.FindPasswordActivity;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.MainActivity;
import com.zendenex.star.activity.MemberInfoActivity;
import com.zendenex.star.activity.RegisteActivity;
import com.zendenex.star.activity.ResetPasswordActivity;
import com.zendenex.star.activity.SecurityVerifyActivity;
import com.zendenex.star.activity.SecurityVerifyPreCheckActivity;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.util.AuthCodeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账户——手机号注册、登录、自动登录、找回密码、换绑手机、改用户名、账户安全、会员信息 */
public class AccountTest extends StarTestBase {

	/**
	 * Seeded from the clock so each run starts at a different value; every name and mobile
	 * pre-increments it, so each is new within a run.
	 */
	private static int seq = (int) (System.currentTimeMillis() % 1000000L);

	@Test
	public void registerThenChangeNameOnce() throws Exception {
		String name = "星友" + (++seq), mobile = register(name);
		assertEquals(name, member(mobile).getString("name"));
		assertEquals(member(mobile).getLong("id"), Session.getInstance().uid);
		// The cast unboxes the server id so the primitive long overload of assertEquals is chosen
		// to compare with the preference value.
		assertEquals((long) member(mobile).getLong("id"), userInfo().getLong("uid", -1));

		MemberInfoActivity info = start(MemberInfoActivity.class);
		click(info, R.id.ll_username);
		ChangeUserNameActivity change = start(ChangeUserNameActivity.class, nextStarted(info));
		type(change, R.id.txtUserName, name + "改");
		click(change, R.id.btnOk);
		waitFor(change::isFinishing);
		assertEquals(name + "改", member(mobile).getString("name"));
		assertTrue(shown(start(MemberInfoActivity.class)).contains(name + "改"));
		// 用户名仅能修改一次
		ChangeUserNameActivity again = start(ChangeUserNameActivity.class);
		assertFalse(again.findViewById(R.id.txtUserName).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.btnOk).getVisibility());
	}

	@Test
	public void loginRefusesEmptyAndWrongPasswordAndLogoutClears() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_username, "demo");
		// Resets the toast count so the next assertion can prove that only one toast, the local
		// one, appeared.
		ShadowToast.reset();
		click(login, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount()); // 没有发请求，也就没有服务器的提示
		type(login, R.id.et_password, "wrong-password");
		click(login, R.id.btn_login);
		// The wrong-password case needs a server reply, so it waits for that toast instead of
		// asserting right away.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Session.chkIsMemberLogin());
		assertFalse(login.isFinishing());
		click(login, R.id.tv_findpassword); // 找回密码：服务器的网页
		FindPasswordActivity find = start(FindPasswordActivity.class, nextStarted(login));
		// The find-password page loads the test server's base URL plus a fixed path and an os
		// query.
		assertEquals(TestServer.url() + "/password/find.jhtm?os=ANDROID",
				shadowOf((WebView) find.findViewById(R.id.cordova_webview)).getLastLoadedUrl());
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		// After a correct login the saved preferences hold uid 1 and that account's mobile.
		assertEquals(1L, userInfo().getLong("uid", -1));
		assertEquals("13800000001", userInfo().getString("mobileno", null));

		MemberInfoActivity info = start(MemberInfoActivity.class);
		assertEquals("男", text(info, R.id.tv_gender));
		click(info, R.id.btn_logout);
		// Default 0 makes a removed key fail; only an explicit -1 passes.
		assertEquals(-1L, userInfo().getLong("uid", 0));
		assertFalse(Session.chkIsMemberLogin());
	}

	@Test
	public void launcherRestoresSavedSession() throws Exception {
		login();
		logout(); // 只清内存里的会话，userInfo 里的还在
		MainActivity main = start(MainActivity.class);
		// The launcher brings back uid 1 from the saved preferences even though the in-memory
		// session was cleared.
		assertEquals(Long.valueOf(1), Session.getInstance().uid);
		click(main, R.id.fl_menu5);
		waitFor(() -> ((TextView) main.findViewById(R.id.tv_userName)).getText().toString().equals("demo"));
		assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void resetPasswordFromAccountSecurity() throws Exception {
		String name = "星友" + (++seq), mobile = register(name);
		MemberInfoActivity info = start(MemberInfoActivity.class);
		click(info, R.id.ll_security);
		AccountSecurityActivity security = start(AccountSecurityActivity.class, nextStarted(info));
		click(security, R.id.ll_changepas);
		SecurityVerifyPreCheckActivity check = start(SecurityVerifyPreCheckActivity.class, nextStarted(security));
		type(check, R.id.login_name, mobile);
		type(check, R.id.txtAuthCode, "?");
		click(check, R.id.btn_next);
		// Checked right after the click without waiting, which shows the image code is rejected
		// before any request.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// AuthCodeUtil supplies the image code the screen expects.
		type(check, R.id.txtAuthCode, AuthCodeUtil.getInstance().getCode());
		click(check, R.id.btn_next);
		SecurityVerifyActivity verify = start(SecurityVerifyActivity.class, nextStarted(check));
		codeSent(verify);
		type(verify, R.id.txtSmsAuthCode, smsCode(mobile));
		click(verify, R.id.btn_next);
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, nextStarted(verify));
		type(reset, R.id.tv_newpassword, "654321");
		type(reset, R.id.tv_confpassword, "654321");
		click(reset, R.id.btn_next);
		waitFor(reset::isFinishing);
		logout();
		// Logging in with the new password confirms the reset reached the server.
		login(name, "654321");
	}

	@Test
	public void changeMobileFromAccountSecurity() throws Exception {
		register("星友" + (++seq));
		String mobile = newMobile();
		AccountSecurityActivity security = start(AccountSecurityActivity.class);
		click(security, R.id.ll_verify_mobile);
		ChangeMobileActivity change = start(ChangeMobileActivity.class, nextStarted(security));
		type(change, R.id.tv_mobileno, mobile);
		click(change, R.id.btn_next);
		SecurityVerifyActivity verify = start(SecurityVerifyActivity.class, nextStarted(change));
		codeSent(verify);
		// The count of sent codes before the resend, so the wait below can expect exactly one new
		// row.
		int sent = TestServer.table("smsCodes").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // 倒计时结束，点“重新获取”再发一条
		click(verify, R.id.btnGetSmsAuthCode);
		waitFor(() -> TestServer.table("smsCodes").size() == sent + 1);
		type(verify, R.id.txtSmsAuthCode, smsCode(mobile));
		click(verify, R.id.btn_next);
		waitFor(verify::isFinishing);
		// The member found by the new mobile is still the logged-in user, and the preferences now
		// hold that mobile.
		assertEquals(Session.getInstance().uid, member(mobile).getLong("id"));
		assertEquals(mobile, userInfo().getString("mobileno", null));
	}

	@Test
	public void registerRefusesTakenMobileAndWrongCode() throws Exception {
		RegisteActivity reg = start(RegisteActivity.class);
		// This mobile belongs to the existing login account, so asking for a code is refused.
		type(reg, R.id.et_mobileno, "13800000001");
		click(reg, R.id.btnGetSmsAuthCode);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		String mobile = newMobile();
		type(reg, R.id.et_mobileno, mobile);
		click(reg, R.id.btnGetSmsAuthCode);
		codeSent(reg);
		// Picks whichever of two codes differs from the one actually sent, so the code is always
		// wrong.
		type(reg, R.id.et_smsauthcode, "000000".equals(smsCode(mobile)) ? "111111" : "000000");
		type(reg, R.id.et_password, "123456");
		click(reg, R.id.btn_register);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// No member row was created, and the user stays on the registration screen logged out.
		assertNull(member(mobile));
		assertFalse(Session.chkIsMemberLogin());
		assertFalse(reg.isFinishing());
	}

	/** 经注册页用新手机号注册（会话由 RegisterService 保存），返回手机号 */
	private static String register(String name) throws Exception {
		String mobile = newMobile();
		RegisteActivity reg = start(RegisteActivity.class);
		type(reg, R.id.et_mobileno, mobile);
		click(reg, R.id.btnGetSmsAuthCode);
		codeSent(reg);
		type(reg, R.id.et_smsauthcode, smsCode(mobile));
		type(reg, R.id.et_username, name);
		type(reg, R.id.et_password, "123456");
		click(reg, R.id.btn_register);
		waitFor(reg::isFinishing);
		return mobile;
	}

	private static String newMobile() {
		// "139" plus seq padded to 8 digits, for example seq 123456 gives "13900123456".
		return String.format("139%08d", ++seq);
	}

	/** 取验证码的按钮开始倒计时，说明服务器已发出短信 */
	private static void codeSent(Activity activity) throws Exception {
		TextView button = (TextView) activity.findViewById(R.id.btnGetSmsAuthCode);
		// Waits until the button text starts with the countdown prefix, which it only does after a
		// code was sent.
		waitFor(() -> button.getText().toString().startsWith("重新获取"));
	}

	/** 替身服务器发给该手机的最近一条验证码 */
	private static String smsCode(String mobile) {
		List<JSONObject> sent = TestServer.table("smsCodes");
		// Scans from the end so the newest code for that mobile wins after a resend; returns null
		// if none was sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (mobile.equals(sent.get(i).getString("mobile"))) {
				return sent.get(i).getString("code");
			}
		}
		return null;
	}

	private static JSONObject member(String mobile) {
		// Linear scan by mobile; null when no member has it, which the refusal test relies on.
		for (JSONObject m : TestServer.table("members")) {
			if (mobile.equals(m.getString("mobile"))) {
				return m;
			}
		}
		return null;
	}

	private static SharedPreferences userInfo() {
		// The same private preferences file the app writes its saved login into.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}
}
