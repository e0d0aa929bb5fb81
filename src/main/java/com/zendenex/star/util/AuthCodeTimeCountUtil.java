/*
 * Counts down after an SMS code is requested: each tick disables the button and shows the seconds
 * left, and the finish restores its text and enables it. The countdown begins only when the caller
 * calls start().
 */
package com.zendenex.star.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取短信验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复
 */
public class AuthCodeTimeCountUtil extends CountDownTimer {

	private Activity activity;
	private Button button;

	/**
	 * @param millisInFuture 倒计时总时长（毫秒）
	 * @param countDownInterval 间隔（毫秒）
	 * @param button 获取验证码按钮
	 */
	public AuthCodeTimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// If the Activity is closing, the timer stops so it no longer touches the button; in that
		// case onFinish does not run.
		if (activity.isFinishing()) {
			cancel();
			return;
		}
		button.setClickable(false);
		button.setEnabled(false);
		// Integer division truncates, so 59,400 ms left shows 59.
		button.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
	}

	@Override
	public void onFinish() {
		button.setText("重新获取");
		button.setClickable(true);
		button.setEnabled(true);
	}
}
