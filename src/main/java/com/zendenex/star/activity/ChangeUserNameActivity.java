/*
 * Lets the user change their user name only once. The field is prefilled from Session, and an
 * isUserNameChanged flag in the "userInfo" preferences locks the form once set. OK with non-blank
 * text calls MemberService.changeUserName. When the service reports back for the change_username
 * URL, OnMessageResponse saves the new name and the flag, updates Session and finishes with
 * RESULT_OK.
 */
package com.zendenex.star.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zendenex.star.protocol.Session;
import com.zendenex.star.service.MemberService;

public class ChangeUserNameActivity extends BaseActivity implements BizResponse {
	private MemberService userInfoService;
	private SharedPreferences shared; 
	private ImageView back;
	private EditText txtUserName;
	private ImageView btnClearUserName;
	private Button btnOk;
	private TextView notification;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeusername);
		back = (ImageView)findViewById(R.id.newback);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			    ChangeUserNameActivity.this.finish();
			}			
		});
		userInfoService = new MemberService(this);
		// Registering this activity is what routes the service's results to OnMessageResponse
		// below.
		userInfoService.addBizResponseListener(this);
		shared = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		btnClearUserName = (ImageView)findViewById(R.id.btnClearUserName);
		btnClearUserName.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				txtUserName.setText("");	
			}		
		});
		
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			    // Blank or whitespace-only input is rejected locally and never reaches the
			    // service; the trimmed text is what gets sent.
			    if(txtUserName.getText().toString().trim().length()==0){
			    	MyToastView.toast(ChangeUserNameActivity.this, "请输入用户名");
			    }
			    else{
			       userInfoService.changeUserName(txtUserName.getText().toString().trim());
			    }
			}		
		});
		
        notification = (TextView)findViewById(R.id.notification);
		// The click listeners above read txtUserName only when clicked, after onCreate has
		// assigned it here.
		txtUserName = (EditText)findViewById(R.id.txtUserName);
		boolean isUserNameChanged = shared.getBoolean("isUserNameChanged", false);
		txtUserName.setText(Session.getInstance().uname);
		// With the flag set, the field is disabled and the clear and OK buttons are hidden, so
		// this screen offers no way to send a second request.
		if(isUserNameChanged) {
			txtUserName.setEnabled(false);
			btnClearUserName.setVisibility(View.GONE);
			notification.setText("提醒：用户名仅能修改一次，您已修改过用户名。");
			btnOk.setVisibility(View.GONE);
		}
    }
	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		// Responses for any other URL are ignored.
		if (url.endsWith("/member/change_username.jhtm")) {
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("uname",txtUserName.getText().toString().trim());
			editor.putBoolean("isUserNameChanged", true);
			// commit writes the preferences synchronously, so the flag is stored before the
			// activity finishes.
			editor.commit();
			Session.getInstance().uname = txtUserName.getText().toString().trim();
			Intent intent = new Intent();
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

}
