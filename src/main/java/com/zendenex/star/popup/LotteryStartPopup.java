/*
 * Shows a lottery image, loaded through ImageUtils, in a full-screen popup and reports to the
 * parent handler how it was closed. Tapping the image sends msgwhat, while any other dismissal,
 * such as tapping the surrounding view or touching outside, sends dismissMsgwhat from onDismiss.
 * The clickOk flag tells the two apart.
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
import com.zendenex.star.protocol.AppLuckyDraw;
import com.zendenex.star.util.ImageUtils;

public class LotteryStartPopup extends BasePopup {
	private Handler parentHandler;
	private int msgwhat;
	private AppLuckyDraw luckyDraw;
	private int dismissMsgwhat;
	private boolean clickOk = false;
	public LotteryStartPopup(Activity context, Handler parentHandler,
			int msgwhat, int dismissMsgwhat ,AppLuckyDraw luckyDraw) {
		super(context, parentHandler, true);
		this.msgwhat = msgwhat;
		this.dismissMsgwhat = dismissMsgwhat; 
		this.parentHandler = parentHandler;
		this.luckyDraw = luckyDraw;
		
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.lottery_result_popup, null);
		ImageView img_lottery = (ImageView) view.findViewById(R.id.img_lottery);
		ImageUtils.delayLoadGifImage(context,luckyDraw.getImage() , img_lottery,true);
		img_lottery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clickOk is true only for the duration of this dismiss call, so the onDismiss it
				// triggers skips dismissMsgwhat; it is reset afterwards so a later close still
				// reports.
				clickOk = true;
				popupWindow.dismiss();
				parentHandler.sendEmptyMessage(msgwhat);
				clickOk = false;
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
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void showAsDropDown(View parent) {
		// Although the method is called showAsDropDown, the popup is placed at the top of the
		// parent's window with a 60-pixel vertical offset rather than below parent.
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);

	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		if(!clickOk)//非点击图片消失，则做消失处理
			parentHandler.sendEmptyMessage(dismissMsgwhat);
	}
}
