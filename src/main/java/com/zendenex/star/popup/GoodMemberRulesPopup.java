/*
 * Shows a full-screen rules text with a close button that dismisses it. The text is supplied later
 * through setRules.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendenex.star.R;

public class GoodMemberRulesPopup extends BasePopup {

	private TextView tv_rule;
	private int msgwhat;
	
	public GoodMemberRulesPopup(Activity context, Handler parentHandler, int msgwhat) {
		super(context, parentHandler,true);
		this.msgwhat = msgwhat;
		// init inflates the view from the inherited context field, which the super call sets
		// first.
		init();
	}
	
	/**
	 * Builds the view and the popup and keeps tv_rule, so setRules works at any time after
	 * construction.
	 */
	private void init()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.goodmember_rule_popup, null);
		tv_rule = (TextView)view.findViewById(R.id.tv_rules);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		Button btnClose = (Button)view.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	/**
	 * 设置rules
	 */
	public void setRules(String message)
	{
		tv_rule.setText(message);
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
