/*
 * 替身：ViewPagerIndicator 的 PageIndicator 接口（原库拿不到）；布局里用 CirclePageIndicator。
 */
package com.external.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** 绑定 ViewPager，并接管它的页面切换回调 */
	void setViewPager(ViewPager view);

	/** 页数变了之后重画 */
	void notifyDataSetChanged();
}
