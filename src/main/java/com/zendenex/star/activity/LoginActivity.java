/*
 * Login screen. onClick checks the trimmed username and password and passes them, with the
 * session's device id, to LoginService, which answers through OnMessageResponse. When the login
 * address answers with succeed 1 the activity returns RESULT_OK and closes; any other reply leaves
 * it open. The register and find-password links open their own screens.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.service.LoginService;

/**
 * 登录：用户名（手机号）与密码交给 LoginService，会话由它保存
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, BizResponse {
	private ImageView back;
	private EditText et_username;
	private EditText et_password;
	private LoginService loginService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_findpassword).setOnClickListener(this);
		loginService = new LoginService(this);
		// Registering this activity as listener lets the login reply reach OnMessageResponse.
		loginService.addBizResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.btn_login:
			// Surrounding spaces are stripped, so input of only spaces counts as empty.
			String name = et_username.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			// The username is checked first, so with both fields empty only its prompt shows.
			if (name.length() == 0) {
				MyToastView.toast(this, "请输入用户名或手机号");
			} else if (password.length() == 0) {
				MyToastView.toast(this, "请输入密码");
			} else {
				loginService.login(name, password, Session.getInstance().getDeviceId());
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisteActivity.class));
			// Register replaces this screen, while find password keeps it on the back stack to
			// return to.
			finish();
			break;
		case R.id.tv_findpassword:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		// Success is read from the service's responseStatus, not from the response argument; other
		// addresses or a failed status produce no action here.
		if (url.endsWith("/login/login.jhtm") && loginService.responseStatus.succeed == 1) {
			MyToastView.toast(this, "登录成功");
			// RESULT_OK tells a caller that started this screen for a result that login succeeded.
			setResult(RESULT_OK);
			finish();
		}
	}
}
