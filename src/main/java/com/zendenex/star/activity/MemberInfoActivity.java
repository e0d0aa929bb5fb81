/*
 * Member profile screen. It shows gender, birthday and mobile number from the userInfo preferences
 * and the user name from Session, and links to rename, account security, feedback, update check
 * and logout. The update check runs through AppUpdateManager, which answers on updateHandler: what
 * 1 carries the check result and what 2 the download result. Logout clears the preference keys and
 * Session fields that MainActivity restores at startup.
 */
package com.zendenex.star.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.popup.UpgradePopup;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.update.AppUpdate;
import com.zendenex.star.update.AppUpdateManager;
import com.zendenex.star.util.CommonUtils;

/**
 * 会员信息：用户名、手机、性别、生日；修改用户名、账户安全、意见反馈、检查更新、退出登录
 */
public class MemberInfoActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences shared;
	private TextView tv_username;

	// 检查更新：有新版本先询问（新版本与升级日志），确定才下载，下载失败要提示；已是最新则弹出当前版本
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 2 is the download reply asked for below; only DOWNLOAD_ERROR gives a message,
			// and other download results are ignored.
			if (msg.what == 2 && msg.arg1 == AppUpdateManager.DOWNLOAD_ERROR) {
				MyToastView.toast(MemberInfoActivity.this, "下载失败，请稍后重试");
			}
			// Everything after this handles only the check reply, asked for with what 1.
			if (msg.what != 1) {
				return;
			}
			if (msg.arg1 == AppUpdateManager.CHECK_NEW_VERSION) {
				// For CHECK_NEW_VERSION the message object is an AppUpdate whose upgrade message
				// and log become the dialog's title and body.
				AppUpdate info = (AppUpdate) msg.obj;
				final MyDialog dialog = new MyDialog(MemberInfoActivity.this, info.getUpgradeMsg(), info.getUpdateLog());
				dialog.positive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						MyToastView.toast(MemberInfoActivity.this, "正在下载新版本");
						// The same handler with what 2 routes the download outcome back to the
						// first branch.
						AppUpdateManager.getUpdateManager().downloadApk(MemberInfoActivity.this, updateHandler, 2);
					}
				});
				dialog.negative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else if (msg.arg1 == AppUpdateManager.CHECK_LATEST) {
				// Already up to date: an UpgradePopup drops down from the user name view.
				new UpgradePopup(MemberInfoActivity.this, this, 3).showAsDropDown(tv_username);
			} else {
				// Any other arg1 is treated as a failed check.
				MyToastView.toast(MemberInfoActivity.this, "检查更新失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_info);
		shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		tv_username = (TextView) findViewById(R.id.tv_username);
		((TextView) findViewById(R.id.tv_mobileno)).setText(CommonUtils.replacePassword(shared.getString("mobileno", "")));
		// Gender is stored as male or female; any other value, or none, shows blank.
		String gender = shared.getString("gender", "");
		((TextView) findViewById(R.id.tv_gender)).setText("male".equals(gender) ? "男" : "female".equals(gender) ? "女" : "");
		((TextView) findViewById(R.id.tv_birthday)).setText(shared.getString("birthday", ""));
		findViewById(R.id.top_view_back).setOnClickListener(this);
		findViewById(R.id.ll_username).setOnClickListener(this);
		findViewById(R.id.ll_security).setOnClickListener(this);
		findViewById(R.id.ll_feedback).setOnClickListener(this);
		findViewById(R.id.ll_update).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume rather than onCreate, so a name changed in ChangeUserNameActivity shows
		// on return.
		tv_username.setText(Session.getInstance().uname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.ll_username:
			startActivityForResult(new Intent(this, ChangeUserNameActivity.class), 1);
			break;
		case R.id.ll_security:
			startActivity(new Intent(this, AccountSecurityActivity.class));
			break;
		case R.id.ll_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.ll_update:
			// The result arrives later on updateHandler with what 1.
			AppUpdateManager.getUpdateManager().checkAppUpdate(this, updateHandler, 1);
			break;
		case R.id.btn_logout:
			// Writes uid -1 and empty sid, uname and key to both the preferences and Session so
			// the next start restores no login; gender, birthday and mobileno stay saved.
			shared.edit().putLong("uid", -1).putString("sid", "").putString("uname", "").putString("key", "").commit();
			Session.getInstance().uid = -1L;
			Session.getInstance().sid = "";
			Session.getInstance().uname = "";
			Session.getInstance().key = "";
			finish();
			break;
		}
	}
}
