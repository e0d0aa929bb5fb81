/*
 * Shows a full-screen advert popup over an activity and tells the parent Handler when it closes.
 * The constructor inflates the layout, wires the close button, the root view and both image views,
 * and picks a GIF view or a plain image view from the image URL's extension. Clicking the image
 * opens the advert's target through AdvClickListener, tagged readFromAdv, and then dismisses the
 * popup. The close button and the rest of the root view only dismiss. Dismissing the PopupWindow
 * calls onDismiss through the registered listener, which sends msgwhat to the parent handler.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zendenex.star.R;
import com.zendenex.star.listener.AdvClickListener;
import com.zendenex.star.protocol.AppAdvPosInfo;
import com.zendenex.star.util.ImageUtils;

import pl.droidsonroids.gif.GifImageView;

public class AdvPopup extends BasePopup {
	private int msgwhat;
	private AppAdvPosInfo advPosInfo;
	private GifImageView img_adv;
	private ImageView img_adv_normal;

	public AdvPopup(Activity context, Handler parentHandler, int msgwhat,
			AppAdvPosInfo advPosInfo) {
		super(context, parentHandler, true);
		this.msgwhat = msgwhat;
		this.advPosInfo = advPosInfo;
		init();
	}

	private void init() {

		// 布局 view，并赋值
		View view = LayoutInflater.from(context).inflate(R.layout.adv_popup,
				null);

		img_adv = (GifImageView) view.findViewById(R.id.img_adv);
		img_adv_normal = (ImageView)view.findViewById(R.id.img_adv_normal);
		ImageView imgClose = (ImageView) view.findViewById(R.id.img_close);

		// 窗口自适应屏幕大小
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		imgClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AdvPopup.this.dismiss();
			}
			
		});

		// Clicks on the image are consumed by the image's own listener, so this one fires only for
		// taps on the surrounding area.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdvPopup.this.dismiss();
			}

		});

		img_adv.setOnClickListener(new MyAdvClickListener(context, advPosInfo));
		img_adv_normal.setOnClickListener(new MyAdvClickListener(context, advPosInfo));
		// The check is case-insensitive, so .gif and .GIF both load animated; getImage() must be
		// non-null here.
		if (advPosInfo.getImage().toUpperCase().endsWith(".GIF")) {
			ImageUtils.delayLoadGifImage(context, advPosInfo.getImage(),
					img_adv, true);
			img_adv_normal.setVisibility(View.GONE);
			img_adv.setVisibility(View.VISIBLE);
		} else {
			ImageUtils.delayLoadImage(context, advPosInfo.getImage(),
					img_adv_normal);
			img_adv.setVisibility(View.GONE);
			img_adv_normal.setVisibility(View.VISIBLE);
		}

		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个透明的ColorDrawable
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Routes every PopupWindow dismissal into onDismiss below, which notifies the parent.
		popupWindow.setOnDismissListener(this);
	}
	
	/**
	 * The view is chosen by the extension of the advert's original image, not of imgUrl, so a GIF
	 * imgUrl for a non-GIF advert goes to the plain image view.
	 */
	public void loadAdvImage(String imgUrl){
		if (advPosInfo.getImage().toUpperCase().endsWith(".GIF")) {
			ImageUtils.delayLoadGifImage(context, imgUrl,
					img_adv, true);
			img_adv_normal.setVisibility(View.GONE);
			img_adv.setVisibility(View.VISIBLE);
		} else {
			ImageUtils.delayLoadImage(context, imgUrl,
					img_adv_normal);
			img_adv.setVisibility(View.GONE);
			img_adv_normal.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Despite the name, the anchor only supplies a window token: the popup is placed at the top of
	 * the screen, 60 pixels down, with the inherited mask shown behind it.
	 */
	@Override
	public void showAsDropDown(View parentView) {
		mask.setVisibility(View.VISIBLE);
		// 设置外部可点击
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 窗口显示位置
		popupWindow.showAtLocation(parentView, Gravity.TOP, 0, 60);
	}

	/**
	 * The parent receives msgwhat on every close, whether from the close button, a background tap,
	 * an outside touch or a followed advert link.
	 */
	@Override
	public void onDismiss() {
		super.onDismiss();

		// 发送消息，通知父窗口
		parentHandler.sendEmptyMessage(msgwhat);
	}

	/**
	 * Navigates to the advert's target first and then dismisses, so the parent is notified after
	 * the new screen has been started.
	 */
	public class MyAdvClickListener extends AdvClickListener {

		public MyAdvClickListener(Context context, AppAdvPosInfo appAdvPosInfo) {
			super(context, appAdvPosInfo, "readFromAdv");
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);

			AdvPopup.this.dismiss();
		}
	}

}
