/*
 * Registers a member by mobile number in two steps: the code button checks the number's length and
 * asks SmsAuthCodeService for an SMS code, then the register button validates number, code and
 * password and sends them to RegisterService together with the username, default company id,
 * device id and the OS release and model. Both replies arrive in OnMessageResponse by URL suffix;
 * the code reply starts a countdown on the button, and the register reply shows a toast and closes
 * the screen.
 */
package com.zendenex.star.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppSmsAuthCode;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.RegisterService;
import com.zendenex.star.service.SmsAuthCodeService;
import com.zendenex.star.util.AuthCodeTimeCountUtil;

/**
 * 手机号注册：先取短信验证码，再交给 RegisterService
 */
public class RegisteActivity extends BaseActivity implements View.OnClickListener, BizResponse {
	private ImageView back;
	private EditText et_mobileno;
	private EditText et_smsauthcode;
	private EditText et_username;
	private EditText et_password;
	private Button btnGetSmsAuthCode;
	private SmsAuthCodeService smsAuthCodeService;
	private RegisterService registerService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registe);
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(this);
		et_mobileno = (EditText) findViewById(R.id.et_mobileno);
		et_smsauthcode = (EditText) findViewById(R.id.et_smsauthcode);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		btnGetSmsAuthCode = (Button) findViewById(R.id.btnGetSmsAuthCode);
		btnGetSmsAuthCode.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		smsAuthCodeService = new SmsAuthCodeService(this);
		smsAuthCodeService.addBizResponseListener(this);
		registerService = new RegisterService(this);
		registerService.addBizResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once for both buttons and trimmed, so surrounding spaces do not count toward the 11
		// characters.
		String mobileNo = et_mobileno.getText().toString().trim();
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.btnGetSmsAuthCode:
			// Only the length is checked, so any 11 characters pass.
			if (mobileNo.length() != 11) {
				MyToastView.toast(this, "抱歉，您的手机号输入有误");
			} else {
				smsAuthCodeService.getSmsAuthCode(mobileNo, "Y");
			}
			break;
		case R.id.btn_register:
			String smsAuthCode = et_smsauthcode.getText().toString().trim();
			String username = et_username.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			// Checks run in order and only the first failing one is shown; the username is not
			// checked and may be empty.
			if (mobileNo.length() != 11) {
				MyToastView.toast(this, "抱歉，您的手机号输入有误");
			} else if (smsAuthCode.length() == 0) {
				MyToastView.toast(this, "您还未输入校验码");
			} else if (password.length() < 6) {
				MyToastView.toast(this, "密码至少6位");
			} else {
				registerService.mobileRegister(mobileNo, password, username, Session.getInstance().getDefaultCompanyId(),
						smsAuthCode, Session.getInstance().getDeviceId(), Build.VERSION.RELEASE, Build.MODEL);
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		if (url.endsWith("/smsauthcode/getSmsAuthCode.jhtm")) {
			// The reply gives the countdown in seconds; for 60 the button reads "重新获取(60)" and the
			// timer gets 60000 ms with 1000 ms ticks, along with the button.
			int count = ((SignalDataResponse<AppSmsAuthCode>) response).data.getCountDown();
			btnGetSmsAuthCode.setText("重新获取(" + count + ")");
			new AuthCodeTimeCountUtil(this, count * 1000, 1000L, btnGetSmsAuthCode).start();
		} else if (url.endsWith("/member/mobileregister.jhtm")) {
			MyToastView.toast(this, "注册成功");
			finish();
		}
	}
}
