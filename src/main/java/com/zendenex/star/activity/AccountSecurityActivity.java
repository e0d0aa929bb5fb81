/*
 * Shows the account security screen, with the session's mobile number masked by
 * CommonUtils.replacePassword when one is set, and routes taps to the password-change pre-check
 * screen or the mobile-change screen. Both of those routes finish this activity right after
 * starting the next one, so pressing back there does not come back here.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.util.CommonUtils;

public class AccountSecurityActivity extends BaseActivity implements OnClickListener {
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security);
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(this);
		// With no mobile number in the session, the number view is left as the layout defines it.
		if (Session.getMobileNo() != null) {
			TextView textView = (TextView) findViewById(R.id.tv_mobileno);
			textView.setText(CommonUtils.replacePassword(Session.getMobileNo()));
		}
		findViewById(R.id.ll_changepas).setOnClickListener(this);
		findViewById(R.id.ll_verify_mobile).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.ll_changepas:
			Intent intent = new Intent(this, SecurityVerifyPreCheckActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ll_verify_mobile:
			Intent intent2 = new Intent(this, ChangeMobileActivity.class);
			startActivity(intent2);
			finish();
			break;

		}
	}
}
