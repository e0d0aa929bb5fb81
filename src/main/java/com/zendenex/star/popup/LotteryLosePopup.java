/*
 * Shows a full-screen notice of a losing lottery draw. Its OK image dismisses the popup and then
 * sends the caller's message code to the parent handler.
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
import android.widget.PopupWindow;

import com.zendenex.star.R;

public class LotteryLosePopup extends BasePopup {

	private int msgwhat;
	private Handler parentHandler;

	public LotteryLosePopup(Activity context, Handler parentHandler, int msgwhat) {
		super(context, parentHandler,true);
		this.msgwhat = msgwhat;
		this.parentHandler = parentHandler;
		init();
	} 
	
	private void init()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.lottery_lose_popup, null);
		// popupWindow is created below; this listener reads it only when clicked, and by then it
		// is set.
		view.findViewById(R.id.img_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, so the popup is already closed when the message is queued.
				popupWindow.dismiss();
				parentHandler.sendEmptyMessage(msgwhat);
			}
		});
		
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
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
