/*
 * 替身：maxwin 的 XListView（下拉刷新、点底部或滚到底加载更多的 ListView，原库拿不到）。
 * 头部与底部是代码里建的 TextView；头部总占列表第 0 位，和原库一样。
 */
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新与加载更多的回调，id 是 setXListViewListener 时给的 */
	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	/** 列表滚动时回调（StarBarFragment 用它调整顶部栏透明度） */
	public interface OnScrollChangedListener {
		void onScrollChanged(XListView who, int l, int t, int oldl, int oldt);
	}

	private final TextView mHeaderView;
	private final TextView mFooterView;
	private final int mRefreshHeight;
	private boolean mFooterAdded = false;

	private IXListViewListener mListViewListener;
	private int mId;
	private OnScrollChangedListener mScrollChangedListener;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mScrollEndLoad = false;

	private String mRefreshTime = "";
	private float mLastY = -1;
	private int mHeaderHeight = 0;
	private int mScrollY = 0;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("查看更多");
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 和原库一样：底部在第一次 setAdapter 时加到最后
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		mListViewListener = l;
		mId = id;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener l) {
		mScrollChangedListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterView.setText("查看更多");
		setFooterShown(enable);
	}

	/** 滚到底部时自动加载更多 */
	public void setScrollEndLoadEnable(boolean enable) {
		mScrollEndLoad = enable;
	}

	/**
	 * The header collapses at once, whereas maxwin's XListView scrolls it back with an animation.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	/** 记下“最近更新”的时间，下拉时显示在头部 */
	public void setRefreshTime() {
		// Takes no argument and formats the current time itself, unlike maxwin's XListView, whose
		// setRefreshTime(String) shows the text it is given.
		mRefreshTime = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mRefreshHeight);
		mHeaderView.setText("正在刷新...");
		if (mListViewListener != null) {
			mListViewListener.onRefresh(mId);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore(mId);
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(0, height);
		if (!mPullRefreshing) {
			String tip = mHeaderHeight > mRefreshHeight ? "松开刷新" : "下拉刷新";
			mHeaderView.setText(mRefreshTime.length() > 0 ? tip + "\n最近更新：" + mRefreshTime : tip);
		}
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderView.setLayoutParams(lp);
	}

	private void setFooterShown(boolean shown) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mFooterView.getLayoutParams();
		lp.height = shown ? AbsListView.LayoutParams.WRAP_CONTENT : 0;
		int pad = shown ? (int) (12 * getResources().getDisplayMetrics().density) : 0;
		mFooterView.setPadding(0, pad, 0, pad);
		mFooterView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				setHeaderHeight(mHeaderHeight + (int) (deltaY / 1.8f));
				return true;
			}
			break;
		default:
			mLastY = -1;
			// Pulling up at the bottom never raises the footer here, so loading more starts only
			// from a footer click or, if enabled, an idle scroll to the end, whereas maxwin's list
			// also loads when the footer is pulled up far enough.
			if (!mPullRefreshing && mHeaderHeight > 0) {
				if (mEnablePullRefresh && mHeaderHeight > mRefreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mScrollEndLoad && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollChangedListener == null || getChildCount() == 0) {
			return;
		}
		View first = getChildAt(0);
		int t = firstVisibleItem * first.getHeight() - first.getTop();
		if (t != mScrollY) {
			int oldt = mScrollY;
			mScrollY = t;
			mScrollChangedListener.onScrollChanged(this, 0, t, 0, oldt);
		}
	}
}
