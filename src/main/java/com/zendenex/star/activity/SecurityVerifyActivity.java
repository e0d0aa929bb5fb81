/*
 * Confirms an SMS verification code sent to the mobile number passed in the Intent, then either
 * moves on to resetting the password or rebinds the account's mobile number. A code is requested
 * as soon as the screen opens and again when the resend button is tapped, and each reply starts a
 * countdown on that button. OnMessageResponse tells the three server replies apart by URL suffix.
 * Verify, then change number, must run in that order, and changeModel picks which path follows a
 * successful check.
 */
package com.zendenex.star.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppSmsAuthCode;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;
import com.zendenex.star.service.MemberService;
import com.zendenex.star.service.SmsAuthCodeService;
import com.zendenex.star.util.AuthCodeTimeCountUtil;
import com.zendenex.star.util.CommonUtils;

/**
 * 验证手机校验码
 *
 */
public class SecurityVerifyActivity extends BaseActivity implements View.OnClickListener,BizResponse{
    /** 手机验证码服务 */
    private SmsAuthCodeService smsAuthCodeModel;
    /** 验证码输入框 */
	private EditText txtSmsAuthCode;
	/** 返回按钮 */
	private ImageView back;
	/** 倒计时工具类 */
	private AuthCodeTimeCountUtil time = null;
	/** 获取验证码按钮 */
	private Button btnGetSmsAuthCode;
	private TextView tv_username;
	private TextView tv_mobileno;
	//1，修改登陆密码(手机号) 2, 绑定手机(新手机号)
	private int changeModel = 0;
	/**
	 * Filled from the Intent's "mobileNo" extra; it is both the number the code goes to and the
	 * number bound in mode 2.
	 */
	private String mobileNo = "";
	private MemberService userInfoService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_verify);
		// Defaults to 0 when the extra is missing, and a successful verification then does nothing
		// further.
		changeModel = getIntent().getIntExtra("changeModel",0);
		mobileNo = getIntent().getStringExtra("mobileNo");
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(this);
		tv_username=(TextView) findViewById(R.id.tv_username);
		tv_username.setText(new StringBuilder().append(Session.getInstance().uname).append(", 您好！").toString());
		tv_mobileno=(TextView) findViewById(R.id.tv_mobileno);
		// The number is shown through CommonUtils.replacePassword rather than in full.
		tv_mobileno.setText("我们已经发送了校验码到您的手机上: "+CommonUtils.replacePassword(mobileNo));
		txtSmsAuthCode = (EditText) findViewById(R.id.txtSmsAuthCode);
		btnGetSmsAuthCode = (Button) findViewById(R.id.btnGetSmsAuthCode);
		btnGetSmsAuthCode.setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		userInfoService = new MemberService(this);
		userInfoService.addBizResponseListener(this);
		smsAuthCodeModel = new SmsAuthCodeService(this);
		smsAuthCodeModel.addBizResponseListener(this);
		// A code is requested at once, matching the on-screen text that says one has already been
		// sent.
		smsAuthCodeModel.getSmsAuthCode(mobileNo, "N");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.btnGetSmsAuthCode:
			smsAuthCodeModel.getSmsAuthCode(mobileNo, "N");
			break;
        case R.id.btn_next:
            String smsAuthCode = txtSmsAuthCode.getText().toString().trim();
            // The input is trimmed first, so a code made only of spaces counts as empty and is
            // never sent.
            if(smsAuthCode.length() == 0){ 
            	MyToastView.toast(this, "您还未输入校验码");
                return;
            }
            smsAuthCodeModel.verifySmsAuthCode(mobileNo, smsAuthCode);
            break;
		default:
			break;
		}

	}
	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus ajaxStatus) {
		if (url.endsWith("/smsauthcode/getSmsAuthCode.jhtm")) {
			SignalDataResponse<AppSmsAuthCode> dataResponse = (SignalDataResponse<AppSmsAuthCode>)response;
			// The server sets the countdown length. With a count of 60, the timer runs 60000 ms
			// and ticks every 1000 ms on the resend button.
			int count = dataResponse.data.getCountDown();
			btnGetSmsAuthCode.setText("重新获取("+count+")");
			time = new AuthCodeTimeCountUtil(this, count*1000, 1000L, btnGetSmsAuthCode);
			time.start();
		}
			else if(url.endsWith("/smsauthcode/verifySmsAuthCode.jhtm")){
			StatusResponse resp = (StatusResponse)response;
			if(resp.getStatus().succeed==1){
				// Mode 1 ends this screen and opens the password reset. Mode 2 starts a second
				// request whose reply is handled in the branch below.
				if(changeModel==1){
					Intent intent = new Intent(this, ResetPasswordActivity.class );
					startActivity(intent);
					finish();
				}else if(changeModel==2){
					// Sends the verified number together with the number Session still holds;
					// Session is only updated once this request succeeds.
					userInfoService.changeMobileNo(mobileNo, Session.getMobileNo());
				}
			}
		}else if(url.endsWith("/member/changemobileno.jhtm") && response.getStatus().succeed==1){
			MyToastView.toast(this,"恭喜您，绑定手机修改成功");
			SharedPreferences spf = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("mobileno", mobileNo);
			// The new number is written to both the "userInfo" preferences and Session so later
			// screens read the updated value.
			Session.setMobileNo(mobileNo);
			editor.commit();
			finish();
		}

	}

}
