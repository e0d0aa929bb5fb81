/*
 * Lets a signed-in user set a new login password by typing it twice. The two entries must be
 * non-empty after trimming and must match before PasswordService is called. The activity registers
 * itself as that service's response listener, so the reply comes back through OnMessageResponse.
 * When the reset request reports success, it shows a toast and closes the screen.
 */
package com.zendenex.star.activity;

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
import com.zendenex.star.protocol.StatusResponse;
import com.zendenex.star.service.PasswordService;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener,BizResponse{
	private EditText tv_newpassword;
	private EditText tv_confpassword;
    private PasswordService passwordService;
    private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(this);
		
		tv_newpassword=(EditText) findViewById(R.id.tv_newpassword);
		tv_confpassword=(EditText) findViewById(R.id.tv_confpassword);
		findViewById(R.id.btn_next).setOnClickListener(this);
		// The listener is registered here, before any click can submit, so the reset reply reaches
		// OnMessageResponse on this activity.
		passwordService = new PasswordService(this);
		passwordService.addBizResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.btn_next:
			// Checks run in order: empty new password, empty confirmation, then mismatch. Each
			// shows a toast and returns, so resetPassword runs only when all three pass. Because
			// both values are trimmed, " abc " and "abc" count as equal and "abc" is sent.
			if(tv_newpassword.getText().toString().trim().length()==0){
				MyToastView.toast(this, "您还未输入新密码");
				return;
			}
			if(tv_confpassword.getText().toString().trim().length()==0){
				MyToastView.toast(this, "您还未输入确认密码");
				return;
			}
			if(!tv_confpassword.getText().toString().trim().equals(tv_newpassword.getText().toString().trim())){
				MyToastView.toast(this, "抱歉，两次密码不一致，请重新输入");
				return;
			}
            passwordService.resetPassword(tv_newpassword.getText().toString().trim());
			break;
			
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus ajaxStatus) {
		// The URL suffix picks out the reset reply, and the cast assumes that reply is a
		// StatusResponse. A status other than 1 leaves the screen open with no message.
		if (url.endsWith("/password/resetviaapp.jhtm")) {
			StatusResponse resp = (StatusResponse)response;
			if(resp.getStatus().succeed==1){
				MyToastView.toast(this,"恭喜您，登录密码修改成功");
				finish();
			}
		}
	}

}
