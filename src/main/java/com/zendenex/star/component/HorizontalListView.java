/*
 * Lays out every item of a ListAdapter in one horizontal row and scrolls the row through the
 * view's own scrollX. A GestureDetector fed from dispatchTouchEvent handles dragging, flinging and
 * taps. Drags and flings are clamped to the range 0..maxScrollX(), and a tap becomes
 * performItemClick on the child under the finger. Adapter changes only set mDataChanged and
 * request a layout. The children are rebuilt during the next onMeasure, or in onLayout if
 * measuring has not happened yet.
 */
package com.zendenex.star.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表（标签栏）：把适配器的各项从左到右排成一行，可左右拖动、快速滑动，点击某项回调 OnItemClickListener。
 * 标签数目不多，所有项都建出来，不做回收。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * This starts true, so the first measure pass builds the children.
	 */
	private boolean mDataChanged = true;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/**
	 * Any change or invalidation from the adapter marks the row dirty. The rebuild is put off
	 * until layout, so the adapter is not asked for views outside a measure pass.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops a running fling. Returning true makes the detector pass on
				// the scroll, fling and tap events that follow.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					// This stops an enclosing scrolling parent from taking over the gesture once a
					// drag has started.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, so moving the finger left gives
				// a positive value and reveals later items. For example, scrollX 40 plus 15 gives
				// 55, which is then clamped to maxScrollX().
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a rightward flick (positive velocityX) must
				// lower scrollX. The fling stays within 0..maxScrollX(), and computeScroll moves
				// the view along it.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				// Child hit rects are in unscrolled content coordinates, so the current scroll is
				// added to the tap position. For example, a tap at x=30 with scrollX 200 tests
				// point 230.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						// The child index equals the adapter position, because rebuildChildren
						// adds exactly one child per position in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering keeps the previous adapter's changes from marking this view dirty.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Old children are dropped and the scroll goes back to the start. The new adapter's views
		// are built in the next measure pass.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// There is no selection model: no view is reported as selected, and setSelection does
		// nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 按适配器重建各项（沿用同一位置上的旧视图作为 convertView）
	 */
	private void rebuildChildren() {
		// Existing children are reused as convertView for the same position. When the count
		// shrinks, the extra old views are simply dropped; a null adapter gives zero items.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// An item view without layout params is given a wrapped width and the full height.
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout does not request another layout. This matters because the method
			// runs inside measure or layout.
			addViewInLayout(child, -1, lp, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			rebuildChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Children are measured with unlimited width, so each takes its natural width. Their
		// height is at most the view's height minus vertical padding, or unbounded when the parent
		// gives no limit.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// With an exact height that height is used; otherwise the tallest child plus padding. For
		// example, children of 40 and 52 with padding 4+4 give 60, which an AT_MOST limit of 48
		// cuts to 48.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: maxChildHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		// The width comes only from the parent's spec. Content wider than the view is reached by
		// scrolling.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// If data changed after the last measure, the children are built here instead. They are
		// measured against the full height so they have sizes to lay out with.
		if (mDataChanged) {
			rebuildChildren();
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			}
		}
		int x = getPaddingLeft();
		int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Each child is centred vertically. A child taller than the inner height gets a zero
			// offset and is top-aligned. For example, innerHeight 40 and h 30 give y = paddingTop
			// + 5.
			int y = getPaddingTop() + Math.max(0, (innerHeight - h) / 2);
			child.layout(x, y, x + w, y + h);
			// Children sit edge to edge, each starting where the previous one ended.
			x += w;
		}
		// The scroll is clamped again because a rebuild may have made the content narrower than
		// the current offset allows.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int contentWidth() {
		// The content width is the sum of the children's measured widths plus horizontal padding.
		int w = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			w += getChildAt(i).getMeasuredWidth();
		}
		return w;
	}

	private int maxScrollX() {
		// For example, content 900 wide in a view 360 wide allows scrolling up to 540. Content
		// narrower than the view gives 0, so it does not scroll.
		return Math.max(0, contentWidth() - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScrollX()));
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves to the scroller's position and posts another
		// invalidate to schedule the next frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event through normal dispatch first. The gesture detector then sees
		// every event, even ones a child used, so drags that begin on an item still scroll.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
