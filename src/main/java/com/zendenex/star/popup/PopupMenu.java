/*
 * Shows a dialog with up to two text entries, using the given labels in order. The row holding the
 * second entry is made visible only when more than one label is given. The back key is swallowed,
 * so the dialog closes only by a touch outside or by dismiss(). Tapping an entry passes its
 * zero-based index to the listener. That listener is read at tap time, so it must be set before
 * the user taps.
 */
package com.zendenex.star.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendenex.star.R;

public class PopupMenu
{
	private Dialog mDialog;

	private LinearLayout ll_menu2;

	/**
	 * View ids of the entries, in order; their count caps how many labels are shown.
	 */
	private int[] allMenus =
	{ R.id.menu1, R.id.menu2 };

	private PopupMenuClickListener clickListener;

	public PopupMenu(final Context context, String[] menus)
	{
		View menuView = LayoutInflater.from(context).inflate(R.layout.popupmenu, null);
		ll_menu2 = (LinearLayout) menuView.findViewById(R.id.ll_menu2);
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(menuView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnKeyListener(new OnKeyListener()
		{
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
			{
				// Returning true consumes the back key, so the dialog stays open; every other key
				// is passed on.
				if ((keyCode == KeyEvent.KEYCODE_BACK))
				{
					return true;
				}
				return false;
			}
		});

		if(menus.length>1)
		{
			ll_menu2.setVisibility(View.VISIBLE);
		}
		// Bounded by both arrays, so with three labels only the first two are shown and the third
		// is ignored.
		for (int i = 0; i<menus.length&&i<=allMenus.length-1;i++)
		{
			// Each listener captures its own copy of the index; the loop variable itself cannot be
			// captured.
			final int index = i;
			TextView tv = (TextView) menuView.findViewById(allMenus[i]);
			tv.setText(menus[i]);
			tv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					clickListener.onClick(index);
				}
			});
		}
	}

	public void setPopupMenuClickListener(PopupMenuClickListener listener)
	{
		clickListener = listener;
	}

	public void show()
	{
		mDialog.show();
	}
	public void dismiss()
	{
		mDialog.dismiss();
	}
}
