/*
 * 替身：imagezoom 的 ImageViewTouch（可缩放的大图 ImageView，原库拿不到），这里是不缩放的普通 ImageView。
 */
package com.external.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

	public ImageViewTouch(Context context) {
		super(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
