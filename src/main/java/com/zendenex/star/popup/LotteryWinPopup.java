/*
 * Shows a full-screen congratulation popup that names a prize. Unlike the result popup, this class
 * messages the parent handler only from the OK button's click, right after dismissing. Closing the
 * window any other way sends nothing from this class.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendenex.star.R;

public class LotteryWinPopup extends BasePopup {
	private Handler parentHandler;
	private int msgwhat;
	private String prizeName;
	private TextView tvPrizeName;

	public LotteryWinPopup(Activity context, Handler parentHandler,
			int msgwhat,String prizeName) {
		super(context, parentHandler, true);
		this.msgwhat = msgwhat;
		this.parentHandler = parentHandler;
		this.prizeName = prizeName;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.lottery_win_popup, null);
		view.findViewById(R.id.img_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						parentHandler.sendEmptyMessage(msgwhat);
					}
				});
		tvPrizeName = (TextView) view.findViewById(R.id.tv_prizename);
		// The text is built by concatenation, so prize "T" gives 恭喜您抽中了T! and a null name shows as
		// "null".
		tvPrizeName.setText("恭喜您抽中了"+prizeName+"!");
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	/**
	 * Only the displayed text changes, not the stored prizeName field. tvPrizeName already exists
	 * because the constructor always runs init.
	 */
	public void setPrizeName(String prizeName) {
		tvPrizeName.setText("恭喜您抽中了"+prizeName+"!");
	}

	@Override
	public void showAsDropDown(View parent) {
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Same placement as the result popup: the top of the parent's window, 60 pixels down.
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);

	}

}
