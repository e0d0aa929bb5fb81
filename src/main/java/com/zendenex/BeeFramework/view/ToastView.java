/*
 * Thin wrapper around a short Toast made once in the constructor, so gravity can be set before
 * show.
 */
package com.zendenex.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

public class ToastView {

	private Toast toast;

	public ToastView(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		toast.show();
	}
}
