/*
 * 替身：maxwin 的 XListViewCart（购物车用的下拉刷新列表，原库拿不到），行为同 XListView。
 */
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

public class XListViewCart extends XListView {

	/** 购物车列表的回调：onRefresh(int id) / onLoadMore(int id) */
	public interface IXListViewListenerCart extends XListView.IXListViewListener {
	}

	public XListViewCart(Context context) {
		super(context);
	}

	public XListViewCart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
