/*
 * Collects a new mobile number and checks that, once trimmed, it is neither empty nor any length
 * but 11 characters. A valid number goes to SecurityVerifyActivity with changeModel set to 2. Both
 * the back icon and a successful handoff close this screen.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;

public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private EditText tv_mobileno;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mobile);
        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(this);
        tv_mobileno = (EditText) findViewById(R.id.tv_mobileno);
        findViewById(R.id.btn_next).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.top_view_back:
				finish();
				break;
			case R.id.btn_next: //下一步，验证码处理界面
				String mobileNo = tv_mobileno.getText().toString().trim(); 
				if(mobileNo.length()==0){
					MyToastView.toast(this, "您还未输入新手机号");
				}else if(mobileNo.length()!=11){
					MyToastView.toast(this, "抱歉，您的手机号输入有误");
				}else{
				    Intent intent =new Intent(ChangeMobileActivity.this, SecurityVerifyActivity.class);
					intent.putExtra("changeModel", 2);
					intent.putExtra("mobileNo", mobileNo);
				    startActivity(intent);
					// Finishing here means going back from the verification screen does not return
					// to this form.
					finish();
				}
				break;
		}
	}
	
}
