/*
 * Auto-playing image banner built in code: a ViewPager fills the view and a bottom strip holds a
 * tip TextView and a row of indicator dots. setData builds one ImageView per model, adds dots when
 * there are two or more pages, installs a fresh pager adapter, fills the pages through the Adapter
 * and restarts auto-play. Every page change goes through showPage to update tip and dots. The
 * auto-play task runs only while attached with two or more pages, and a touch pauses it from down
 * until up or cancel.
 */
package com.zendenex.component.BGABanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：ViewPager 上一页一张图，底部是提示文字和指示点，每 3 秒自动翻到下一页。
 * 每一页是一个 ImageView，图片由 Adapter.fillBannerItem 填充，点击交给 Delegate。
 */
public class BGABanner extends RelativeLayout {

	/**
	 * Milliseconds between automatic page turns, also the wait after a touch is released.
	 */
	private static final int AUTO_PLAY_INTERVAL = 3000;

	/**
	 * 填充每一页
	 */
	public interface Adapter<V extends View, M> {
		void fillBannerItem(BGABanner banner, V itemView, M model, int position);
	}

	/**
	 * 点击某一页
	 */
	public interface Delegate<V extends View, M> {
		void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
	}

	private ViewPager mViewPager;
	private TextView mTipTv;
	private LinearLayout mPointContainer;

	private List<ImageView> mViews = new ArrayList<ImageView>();
	private List<? extends Object> mModels = new ArrayList<Object>();
	private List<String> mTips = new ArrayList<String>();

	/**
	 * Kept raw so one banner accepts any view and model types; calls on them are unchecked.
	 */
	private Adapter mAdapter;
	private Delegate mDelegate;

	/**
	 * True only between onAttachedToWindow and onDetachedFromWindow; restartAutoPlay posts nothing
	 * while it is false, so an off-screen banner schedules no turns.
	 */
	private boolean mAttached = false;

	private final Runnable mAutoPlayTask = new Runnable() {
		@Override
		public void run() {
			// With one page or none there is nothing to turn to, and not reposting ends the loop.
			if (mViews.size() > 1) {
				// Wraps from the last page to the first: with 3 pages, page 2 moves to (2 + 1) % 3
				// = 0.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size(), true);
				// Reposting itself repeats the turn each interval until removeCallbacks stops it.
				postDelayed(this, AUTO_PLAY_INTERVAL);
			}
		}
	};

	public BGABanner(Context context) {
		this(context, null);
	}

	public BGABanner(Context context, AttributeSet attrs) {
		super(context, attrs);

		mViewPager = new ViewPager(context);
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 底部：提示文字 + 指示点
		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		// dp2px(6) is 6dp in pixels; the horizontal padding is twice that.
		int pad = dp2px(6);
		bottom.setPadding(pad * 2, pad, pad * 2, pad);
		LayoutParams bottomLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Both the pager and this strip are children of this RelativeLayout and the pager fills
		// it, so the strip lies over the bottom of the images.
		bottomLp.addRule(ALIGN_PARENT_BOTTOM);
		addView(bottom, bottomLp);

		mTipTv = new TextView(context);
		mTipTv.setTextColor(Color.WHITE);
		mTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mTipTv.setSingleLine(true);
		// Width 0 with weight 1 lets the tip take all the room left of the dots.
		bottom.addView(mTipTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		mPointContainer = new LinearLayout(context);
		mPointContainer.setOrientation(LinearLayout.HORIZONTAL);
		bottom.addView(mPointContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps tip and dots in step with both swipes and automatic turns.
				showPage(position);
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Fills any pages already built, so setAdapter works before or after setData.
		refreshPages();
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * @param models 每一页的数据（如图片地址）
	 * @param tips   每一页的提示文字，可为 null
	 */
	public void setData(List<? extends Object> models, List<String> tips) {
		// Null lists become empty ones, so later size checks and showPage never meet null.
		mModels = models == null ? new ArrayList<Object>() : models;
		mTips = tips == null ? new ArrayList<String>() : tips;

		// Old page views are dropped and rebuilt, one per model.
		mViews.clear();
		for (int i = 0; i < mModels.size(); i++) {
			ImageView itemView = new ImageView(getContext());
			itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Copied into a final local so each listener reports its own page index.
			final int position = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				@SuppressWarnings("unchecked")
				public void onClick(View v) {
					if (mDelegate != null) {
						mDelegate.onBannerItemClick(BGABanner.this, v, mModels.get(position), position);
					}
				}
			});
			mViews.add(itemView);
		}

		mPointContainer.removeAllViews();
		// A single page gets no dots, and showPage then has none to color.
		if (mViews.size() > 1) {
			for (int i = 0; i < mViews.size(); i++) {
				View point = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(6), dp2px(6));
				lp.leftMargin = dp2px(4);
				mPointContainer.addView(point, lp);
			}
		}

		// A new adapter each time, together with POSITION_NONE below, makes the pager drop every
		// old page.
		mViewPager.setAdapter(new BannerPagerAdapter());
		refreshPages();
		// Sets tip and dots for page 0 directly so they are right before any page change reaches
		// the listener.
		showPage(0);
		restartAutoPlay();
	}

	/**
	 * 重新填充已建好的各页
	 */
	@SuppressWarnings("unchecked")
	private void refreshPages() {
		// Without an adapter the pages stay empty until setAdapter calls this again.
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mViews.size(); i++) {
			// Model i fills page i; setData keeps mViews and mModels the same size.
			mAdapter.fillBannerItem(this, mViews.get(i), mModels.get(i), i);
		}
	}

	private void showPage(int position) {
		// A tip list shorter than the pages, or a null entry, shows an empty tip.
		String tip = position < mTips.size() ? mTips.get(position) : null;
		mTipTv.setText(tip == null ? "" : tip);
		for (int i = 0; i < mPointContainer.getChildCount(); i++) {
			// A new oval per dot: white for the current page, half-transparent white (alpha 128)
			// for the others.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.argb(128, 255, 255, 255));
			mPointContainer.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	private void restartAutoPlay() {
		// Removing first keeps at most one pending task, so repeated calls never make turns come
		// faster.
		removeCallbacks(mAutoPlayTask);
		if (mAttached && mViews.size() > 1) {
			postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按下时暂停自动播放，抬起后继续
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mAutoPlayTask);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// After release the next turn comes a full interval later instead of at the old
			// schedule.
			restartAutoPlay();
		}
		// The event is still passed on, so swipes and clicks keep working.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		restartAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag and the pending task stops turns off screen; onAttachedToWindow starts
		// them again.
		mAttached = false;
		removeCallbacks(mAutoPlayTask);
		super.onDetachedFromWindow();
	}

	private int dp2px(float dp) {
		// Converts dp to pixels by screen density and truncates: 6dp at density 1.5 gives 9.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Serves the views prebuilt in mViews; it never creates page views itself.
	 */
	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = mViews.get(position);
			// A view that already has a parent is not added again, since adding it twice would
			// throw.
			if (itemView.getParent() == null) {
				container.addView(itemView);
			}
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Every item reports POSITION_NONE, so on a data change the pager removes and
			// re-creates all pages instead of keeping stale ones.
			return POSITION_NONE;
		}
	}
}
