/*
 * Pages are the caller's own View objects: instantiateItem adds the view at the position and
 * returns it as the page key, and destroyItem removes it again. isViewFromObject works because the
 * key and the view are the same object.
 */
package com.zendenex.star.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** ViewPager 适配器：每页是列表里的一个 View */
public class Bee_PageAdapter extends PagerAdapter {

	public List<View> mListViews;

	public Bee_PageAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A View can have only one parent, so a view still attached elsewhere is detached first;
		// adding it while attached would throw.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** 列表换了内容后让 ViewPager 重建所有页 */
	@Override
	public int getItemPosition(Object object) {
		// Every page is rebuilt on each notifyDataSetChanged, trading page reuse for pages that
		// always match the list.
		return POSITION_NONE;
	}
}
