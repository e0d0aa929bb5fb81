/*
 * Asks the user to log in, with the text supplied through setMessage. Tapping outside the inner
 * container, or pressing cancel, dismisses the popup. The login action dismisses, sends the
 * configured code to the parent handler and then opens LoginActivity.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.activity.LoginActivity;

public class LoginConfirmPopup extends BasePopup {

	private TextView tv_message;
	private int msgwhat;

	public LoginConfirmPopup(Activity context, Handler parentHandler) {
		super(context, parentHandler,true);
		// The default message code, used when the caller gives none.
		this.msgwhat = 2;
		init();
	}
	
	public LoginConfirmPopup(Activity context, Handler parentHandler, int msgwhat) {
		super(context, parentHandler,true);
		this.msgwhat = msgwhat;
		init();
	}
	 
	private void init()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.login_confirm_popup, null);
		// Taps on the full-screen root dismiss the popup, which gives the effect of dismissing on
		// an outside tap.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The clickable container consumes the taps inside it, so they never reach the root's
		// dismiss listener.
		view.findViewById(R.id.ll_container).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		tv_message = (TextView)view.findViewById(R.id.tv_message);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView tvCancel = (TextView)view.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		TextView tvLogin = (TextView)view.findViewById(R.id.tv_login);
		tvLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// sendEmptyMessage only queues the message, so the handler does not run within
				// this click, and the login screen is requested right after.
				parentHandler.sendEmptyMessage(msgwhat);
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		});
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	/**
	 * 设置给用户显示的消息
	 */
	public void setMessage(String message)
	{
		tv_message.setText(message);
	}
	
	/**
	 * Shows the mask and places the popup at the top of the parent's window, 60 pixels down,
	 * focusable and with outside touches enabled.
	 */
	@Override
	public void showAsDropDown(View parent) {
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);
	}
}
