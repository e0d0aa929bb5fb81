/*
 * Shows a given query result text in a centered popup with one OK button that dismisses it.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendenex.star.R;

public class FakeQueryResultPopup extends BasePopup {

	public FakeQueryResultPopup(Activity context, String queryResult) 
	{
		// No parent handler is passed, since nothing here sends a message.
		super(context, null, true);
		View view = LayoutInflater.from(context).inflate(R.layout.fake_query_result_popup, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView tv_queryResult = (TextView)view.findViewById(R.id.tv_query_result);
		tv_queryResult.setText(queryResult);
		view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}
	
	/**
	 * Shows the mask and then centres the popup in the parent's window instead of anchoring it
	 * below the view; focus is enabled and outside touches are allowed.
	 */
	@Override
	public void showAsDropDown(View parent) {
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
