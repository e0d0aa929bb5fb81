/*
 * Shows a full-width share sheet with four share entries and a close button. Every share entry
 * reports to the parent handler with the one message code given to the constructor, and the
 * clicked view's id tells the handler which entry it was. Close only dismisses.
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

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;

public class BillSharePopup extends BasePopup implements OnClickListener
{
	/**
	 * Message code sent for every share click, set once in the constructor.
	 */
	private int what;
	
	public BillSharePopup(BaseActivity context, int what, Handler parentHandler) 
	{
		super(context, parentHandler, true);
		this.what = what;
		View view = LayoutInflater.from(context).inflate(R.layout.bill_share_popup, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.findViewById(R.id.ll_url).setOnClickListener(this);
		view.findViewById(R.id.ll_wx).setOnClickListener(this);
		view.findViewById(R.id.ll_wxbbs).setOnClickListener(this);
		view.findViewById(R.id.ll_qq).setOnClickListener(this);
		view.findViewById(R.id.btnClose).setOnClickListener(this);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Registers the inherited dismiss listener, so closing by any route reaches it.
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnClose)
		{
			dismiss();
		}
		else
		{
			Message msg = new Message();
			msg.what = what;
			// arg1 holds the clicked entry's view id, e.g. R.id.ll_qq, so the handler chooses the
			// share target by comparing it with those ids.
			msg.arg1 = v.getId();
			// The message is sent before the popup is dismissed.
			parentHandler.sendMessage(msg);
			dismiss();
		}
	}
}
