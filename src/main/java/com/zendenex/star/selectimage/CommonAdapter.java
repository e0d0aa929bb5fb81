/*
 * Base list adapter. getView gets a recycled or new ViewHolder for the item layout, passes it with
 * the row's item to the subclass's convert, and returns the holder's root view. A subclass only
 * needs to write convert.
 */
package com.zendenex.star.selectimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：子类只需在 convert 里把一条数据绑定到 ViewHolder 上
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * Held by reference, not copied. Changes to the list show after notifyDataSetChanged, and a
	 * null list makes getCount throw.
	 */
	protected List<T> mDatas;
	/**
	 * Every row is inflated from this one layout, so all rows share one view type.
	 */
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView comes back with its ViewHolder in the tag, so lookups already
		// cached by getView are reused.
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
