/*
 * 替身：ViewPagerIndicator 的 CirclePageIndicator（原库拿不到）：每页一个小圆点，当前页实心白色。
 */
package com.external.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius is fixed at 3dp and attrs are not read; the library takes radius and colours from
		// XML attributes.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float gap = mRadius * 3;
		float left = (getWidth() - (count - 1) * gap) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mCurrentPage ? Color.WHITE : Color.argb(120, 200, 200, 200));
			canvas.drawCircle(left + i * gap, cy, mRadius, mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
