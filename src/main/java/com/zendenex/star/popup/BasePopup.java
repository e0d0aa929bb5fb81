/*
 * Base for popups that hold an activity, a PopupWindow and the caller's handler, with an optional
 * full-screen mask laid over the activity's content. Subclasses must assign popupWindow before
 * showing or dismissing, and register this object as the window's dismiss listener so the mask
 * hides however the window closes.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.zendenex.star.R;

public class BasePopup implements OnDismissListener {
	public Activity context;
	public PopupWindow popupWindow;
	public Handler parentHandler;
	private boolean showMask;
	
	public View mask = null;
	
	public BasePopup(final Activity context, final Handler parentHandler, boolean showMask) {
		this.context = context;
		this.parentHandler = parentHandler;
		this.showMask = showMask;
		// Each instance adds its own mask view to the activity, hidden until shown; tapping it
		// closes the popup.
		if(showMask){
			mask = LayoutInflater.from(context).inflate(R.layout.mask, null);
			mask.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			context.addContentView(mask, params);
			mask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
	}

	public void dismiss(){
		if(showMask){
			mask.setVisibility(View.GONE);
		}
		popupWindow.dismiss();
	}

	public void showAsDropDown(View parent) {
		if(showMask){
			mask.setVisibility(View.VISIBLE);
		}
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This call replaces the mode set on the line above, so the resize mode is the one that
		// applies.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onDismiss() {
		if(showMask){
			mask.setVisibility(View.GONE);
		}
	}
}
