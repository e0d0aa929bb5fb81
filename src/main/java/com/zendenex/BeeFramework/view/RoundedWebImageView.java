/*
 * ImageView that draws its picture clipped to the largest circle centered in the view.
 */
package com.zendenex.BeeFramework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按视图内切圆裁剪后再画图片（图片由 ImageUtils 等异步加载进来）。
 */
public class RoundedWebImageView extends ImageView {

	private final Path clipPath = new Path();

	public RoundedWebImageView(Context context) {
		super(context);
	}

	public RoundedWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Before layout has given the view a size there is no circle to clip to, so it draws
		// normally.
		if (w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		clipPath.reset();
		// For a 100x60 view the circle is centered at (50, 30) with radius 30, so the wider sides
		// are cut off.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// save and restore confine the clip to this draw; without restore it would stay on the
		// canvas for whatever is drawn next.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
