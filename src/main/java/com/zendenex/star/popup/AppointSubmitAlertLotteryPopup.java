/*
 * Shows one image, given as a string path or URL, in a full-screen popup that closes on any tap.
 * The constructor builds everything through init, which picks either the GIF view or the plain
 * ImageView by the string's extension and hides the other. showAsDropDown then reveals the mask
 * and places the popup near the top of the parent's window.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zendenex.star.R;
import com.zendenex.star.util.ImageUtils;

import pl.droidsonroids.gif.GifImageView;

public class AppointSubmitAlertLotteryPopup extends BasePopup {	
	private GifImageView img_gif;
	private ImageView img_img;
	
	public AppointSubmitAlertLotteryPopup(final Activity context, Handler parentHandler, String image) {
		super(context, parentHandler, true);
		init(image);
	}
	
	/**
	 * image must be non-null, because its extension is read with toUpperCase.
	 */
	private void init(String image){
		View view = LayoutInflater.from(context).inflate(R.layout.appoint_submit_alert_lottery_popup, null);
		img_gif = (GifImageView)view.findViewById(R.id.img_gif);
		img_img = (ImageView)view.findViewById(R.id.img_img);
		
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The whole root view is the tap target, so a tap anywhere closes the popup through
		// BasePopup's dismiss.
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// The check ignores case: "a.gif" and "A.GIF" both take the GIF path, while "a.gif?x=1"
		// loads as a still image.
		if(image.toUpperCase().endsWith(".GIF")){
			ImageUtils.delayLoadGifImage(context, image, img_gif,true);
			img_img.setVisibility(View.GONE);
			img_gif.setVisibility(View.VISIBLE);
		}else{
			ImageUtils.delayLoadImage(context, image, img_img);
			img_gif.setVisibility(View.GONE);
			img_img.setVisibility(View.VISIBLE);
		}
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(this);
	}
	
	@Override
	public void showAsDropDown(View parent) {
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		// Placed 60 pixels below the top of parent's window rather than anchored under parent.
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);
	}
}
