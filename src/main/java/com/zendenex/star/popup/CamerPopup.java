/*
 * Offers two choices, taking a photo or picking from the album, and reports the choice to the
 * parent handler. Both choices use the caller's message code and put a string tag in obj; cancel
 * only dismisses.
 */
package com.zendenex.star.popup;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;

public class CamerPopup extends BasePopup {

	/**
	 * One code serves both choices, so the handler must read obj, not what, to tell them apart.
	 */
	private int msgWhat;
	
	public CamerPopup(BaseActivity context, Handler parentHandler, int msgWhat) 
	{
		super(context, parentHandler, true);
		this.msgWhat = msgWhat;
		View view = LayoutInflater.from(context).inflate(R.layout.camer_popup, null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		TextView tvCamer = (TextView) view.findViewById(R.id.tv_camer);
		tvCamer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用户选择拍照
				Message msg = new Message();
				msg.what = CamerPopup.this.msgWhat;
				// The tag "camer" marks the photo choice, and the handler has to compare obj with
				// this exact string.
				msg.obj="camer";
				parentHandler.sendMessage(msg);
			}
		});
		TextView tvBrowser = (TextView) view.findViewById(R.id.tv_browser);
		tvBrowser.setOnClickListener(new OnClickListener() {
			
			@Override// 用户选择从相册浏览
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = CamerPopup.this.msgWhat;
				// The tag "browser" marks the album choice.
				msg.obj="browser";
				parentHandler.sendMessage(msg);
			}
		});
		
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override		
			public void onClick(View v) {
				dismiss();
			}
		});
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Registers the inherited dismiss listener, so closing by any route reaches it.
		popupWindow.setOnDismissListener(this);
	}


	
}
