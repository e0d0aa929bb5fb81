/*
 * Startup activity that copies the saved session from the userInfo preferences into Session,
 * starts an automatic login through LoginService when Session reports a member login, and then
 * inflates the main layout.
 */
package com.zendenex.star.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zendenex.star.R;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.service.LoginService;

// 启动界面：布局里放着 TabsFragment（五个标签）和各标签页的容器；已登录过则恢复会话并自动登录
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Missing keys give uid -1 and empty strings, the same values the logout in
		// MemberInfoActivity writes.
		Session.getInstance().uid = shared.getLong("uid", -1);
		Session.getInstance().sid = shared.getString("sid", "");
		Session.getInstance().uname = shared.getString("uname", "");
		Session.getInstance().key = shared.getString("key", "");
		Session.setMobileNo(shared.getString("mobileno", null));
		// Session is filled first so this check and autologin see the saved values.
		if (Session.chkIsMemberLogin()) {
			new LoginService(this).autologin();
		}
		setContentView(R.layout.main);
	}
}
