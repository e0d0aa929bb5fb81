/*
 * Vertical news ticker built on ViewFlipper. startWithList replaces all children with one
 * single-line TextView per string and starts flipping only when there are two or more. Each flip,
 * every 3 seconds, slides the old line up out of view while the new one slides up from below over
 * 500 ms. A tap on a line reports its index and view to the OnItemClickListener set at that
 * moment.
 */
package com.zendenex.component.marqueeview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 头条滚动：一行一条文字，每 3 秒自下而上翻到下一条。
 */
public class MarqueeView extends ViewFlipper {

	/**
	 * Milliseconds each line stays before the next flip.
	 */
	private static final int INTERVAL = 3000;
	/**
	 * Milliseconds each slide takes, shorter than the interval so one slide ends before the next
	 * begins.
	 */
	private static final int ANIM_DURATION = 500;

	public interface OnItemClickListener {
		void onItemClick(int position, TextView textView);
	}

	private OnItemClickListener onItemClickListener;

	public MarqueeView(Context context) {
		this(context, null);
	}

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(INTERVAL);

		// The incoming line starts one parent height below (Y from 1 to 0) and slides into place.
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		in.setDuration(ANIM_DURATION);
		setInAnimation(in);
		// The outgoing line moves from its place to one parent height above (Y from 0 to -1), so
		// both lines travel upward together.
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
		out.setDuration(ANIM_DURATION);
		setOutAnimation(out);
	}

	/**
	 * 显示这些文字，多于一条时开始翻动
	 */
	public void startWithList(List<String> notices) {
		// Stopping and clearing first means a second call replaces the lines instead of adding to
		// them.
		stopFlipping();
		removeAllViews();
		for (int i = 0; i < notices.size(); i++) {
			final TextView textView = new TextView(getContext());
			textView.setText(notices.get(i));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Final copy of the loop index so each listener reports its own line.
			final int position = i;
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so one set after startWithList still
					// receives taps.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position, textView);
					}
				}
			});
			addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		// A single line or an empty list stays still; flipping starts only with two or more lines.
		if (notices.size() > 1) {
			startFlipping();
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
