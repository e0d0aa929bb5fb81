/*
 * Two-button message dialog built from the my_dialog layout with the dialog style. The constructor
 * fills in title and message; callers attach their own listeners to the public positive and
 * negative views, then call show and later dismiss.
 */
package com.zendenex.BeeFramework.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zendenex.star.R;

public class MyDialog {

	public Dialog mDialog;
	public TextView positive;
	public TextView negative;

	public MyDialog(Context context, String title, String message) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(R.layout.my_dialog);
		((TextView) mDialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) mDialog.findViewById(R.id.dialog_message)).setText(message);
		// No listeners are set here, so a tap on either view does nothing, not even closing the
		// dialog, until the caller adds one.
		positive = (TextView) mDialog.findViewById(R.id.positive);
		negative = (TextView) mDialog.findViewById(R.id.negative);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
