/*
 * Shows a lottery's image in a full-screen popup and tells the parent handler when the popup goes
 * away. The constructor stores the handler, message code and lottery, then builds the window.
 * Tapping the image or any part of the inflated view dismisses it. Every dismissal, however
 * caused, runs onDismiss, which sends the stored message code.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppLottery;
import com.zendenex.star.util.ImageUtils;

public class LotteryResultPopup extends BasePopup {
	private Handler parentHandler;
	private int msgwhat;
	private AppLottery lottery;

	public LotteryResultPopup(Activity context, Handler parentHandler,
			int msgwhat, AppLottery lottery) {
		super(context, parentHandler, true);
		this.msgwhat = msgwhat;
		this.parentHandler = parentHandler;
		this.lottery = lottery;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.lottery_result_popup, null);
		ImageView img_lottery = (ImageView) view.findViewById(R.id.img_lottery);
		// The image comes from lottery.getImage(), so lottery must be non-null by the time the
		// constructor runs init.
		ImageUtils.delayLoadImage(context, lottery.getImage(), img_lottery);
		img_lottery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Colour 0 gives a fully transparent background, so only the inflated layout is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void showAsDropDown(View parent) {
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The drop-down anchor is ignored: the window is placed at the top of the parent's window,
		// 60 pixels down.
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);

	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		parentHandler.sendEmptyMessage(msgwhat);
	}

}
