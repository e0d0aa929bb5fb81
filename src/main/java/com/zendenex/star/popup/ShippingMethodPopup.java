/*
 * Full-screen picker for the order's shipping method. Tapping express or take sends the matching
 * ShippingMethod value to the parent handler with the caller's what value, then dismisses. Tapping
 * the outside area only closes the popup, sending nothing.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppOrderInfo.ShippingMethod;

public class ShippingMethodPopup extends BasePopup implements OnClickListener
{
	private int msgwhat;
	/**
	 * Same Handler as the parentHandler given to the base class; messages are sent through this
	 * copy.
	 */
	private Handler handler;

	public ShippingMethodPopup(Activity context, Handler parentHandler,int msgwhat)
	{
		super(context, parentHandler, true);
		handler = parentHandler;
		View view = LayoutInflater.from(context).inflate(R.layout.shipping_method_popup, null);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.msgwhat = msgwhat;
		view.findViewById(R.id.ll_outside).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Closes the window straight away; no message is sent for an outside tap.
				popupWindow.dismiss();
			}
		});

		view.findViewById(R.id.tv_express).setOnClickListener(this);
		view.findViewById(R.id.tv_take).setOnClickListener(this);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void showAsDropDown(View parent)
	{
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Anchored at the top of the parent, 60 pixels down.
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_express:
				Message msg = new Message();
				msg.what = msgwhat;
				msg.obj = ShippingMethod.express;
				handler.sendMessage(msg);
				dismiss();
				break;
			case R.id.tv_take:
				msg = new Message();
				msg.what = msgwhat;
				msg.obj = ShippingMethod.take;
				handler.sendMessage(msg);
				dismiss();
			// The take case runs on into default, which only breaks.
			default:
				break;
		}
	}
}
