/*
 * Checks the user before the login password is changed. The entered name must match the session's
 * username or mobile number, and the typed code must match the one held by the AuthCodeUtil
 * singleton, which also draws the code image. Only when both checks pass does it open
 * SecurityVerifyActivity in mode 1 and finish itself, so later steps never see an unchecked user.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.view.ToastView;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.util.AuthCodeUtil;

/**
 * 修改登录密码前校验用户名和验证码
 *
 */
public class SecurityVerifyPreCheckActivity extends BaseActivity implements View.OnClickListener{
	/** 登陆帐号编辑框 */
	private TextView login_name;
	/** 验证码编辑框 */
	private TextView txtAuthCode;
	/** 验证码 */
	private ImageView imgAuthCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_verify_precheck);
		login_name = (TextView) findViewById(R.id.login_name);
		txtAuthCode = (TextView) findViewById(R.id.txtAuthCode);
		imgAuthCode = (ImageView) findViewById(R.id.imgAuthCode);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		imgAuthCode.setImageBitmap(AuthCodeUtil.getInstance().createBitmap());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*验证*/
		case R.id.btn_next:
			// Unlike the reset screen, these values are not trimmed, so a stray leading or
			// trailing space makes the name or code fail to match.
			String authCode = txtAuthCode.getText().toString();
			String loginName = login_name.getText().toString();
			
			if(login_name.getText().toString().length()==0){
				MyToastView.toast(this, "请输入用户名/已验证手机号");
				return;
			}
 			//验证验证码长度
			if (authCode.length() == 0) {
				ToastView toast = new ToastView(this, "请输入验证码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			//验证验证码
			if (!authCode.equalsIgnoreCase(AuthCodeUtil.getInstance().getCode())) {
				ToastView toast = new ToastView(this, "验证码错误");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Either the session username or the verified mobile number is accepted; matching
			// falls through, and anything else shows an error toast and stops.
			if(loginName.equals(Session.getInstance().uname)||loginName.equals(Session.getMobileNo())){
				
			}else{
				MyToastView.toast(this, "用户名/已验证手机号错误");
				return;
			}
		
			Intent intent = new Intent(this,SecurityVerifyActivity.class);
			intent.putExtra("changeModel",1);// 1，修改登陆密码 2, 绑定手机(新手机号)
			// The session's mobile number is always forwarded, even when the user typed the
			// username instead.
			intent.putExtra("mobileNo",Session.getMobileNo());
			startActivity(intent);
			// Finishing removes this check from the back stack, so pressing back from the next
			// screen does not return here.
			finish();
			break;
			//重新获取验证码
		case R.id.refreshAuthCode:
			// Replaces the shown image with a new one from the same singleton that holds the
			// expected code.
			imgAuthCode.setImageBitmap(AuthCodeUtil.getInstance().createBitmap());
			break;
		case R.id.top_view_back:
			finish();
			break;
		default:
			break;
		}

	}

}
