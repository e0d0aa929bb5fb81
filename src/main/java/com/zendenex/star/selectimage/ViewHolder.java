/*
 * Row view holder. The private constructor inflates the layout and stores itself as the root's
 * tag. get reuses that tag for recycled rows, and getView caches children by id so each lookup
 * runs once per row. The setters return this so calls can be chained.
 */
package com.zendenex.star.selectimage;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendenex.star.util.ImageUtils;

/**
 * 通用的单元格持有者：按 id 缓存子视图
 */
public class ViewHolder {
	/**
	 * Maps view id to child view for this row only.
	 */
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		// attachToRoot is false because the list adds the row to its parent itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个 ViewHolder：convertView 为空时新建，否则复用
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Expects convertView to come from this class; a view with any other tag fails the cast.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的 id 获取控件，没有则加入 views
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// An id not found in the layout leaves null in the cache, so the next call searches again.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * 显示本地图片（按缩小的尺寸解码）
	 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		// Passes 200 by 200 as the target size to ImageUtils and decodes on the calling thread
		// before setting the bitmap.
		view.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(url, 200, 200));
		return this;
	}
}
