/*
 * Progress dialog built from the progress_dialog layout with one message; show and dismiss pass
 * straight to the wrapped Dialog.
 */
package com.zendenex.BeeFramework.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zendenex.star.R;

public class MyProgressDialog {

	public Dialog mDialog;

	public MyProgressDialog(Context context, String message) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(R.layout.progress_dialog);
		((TextView) mDialog.findViewById(R.id.progress_message)).setText(message);
		// Touches outside do not close it, so the caller ends it with dismiss when the work is
		// done.
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
