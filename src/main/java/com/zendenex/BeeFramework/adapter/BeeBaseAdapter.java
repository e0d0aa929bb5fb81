/*
 * Base list adapter that reuses cell views through the holder pattern. getView builds a new cell
 * with createCellView only when the list offers none to recycle, stores the holder from
 * createCellHolder as that view's tag, and reads it back on later calls. Each call writes the
 * current position into the holder and hands filling the cell to bindData, whose returned view is
 * what the list shows.
 */
package com.zendenex.BeeFramework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类给出单元格视图（createCellView）、
 * 单元格持有者（createCellHolder）和数据绑定（bindData）。
 */
public abstract class BeeBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	public List<?> dataList;

	public BeeBaseAdapter(Context c, List<?> dataList) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.dataList = dataList;
	}

	/**
	 * 单元格里各个子视图的持有者，挂在单元格视图的 tag 上
	 */
	public class BeeCellHolder {
		public int position;
	}

	protected abstract BeeCellHolder createCellHolder(View cellView);

	protected abstract View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h);

	public abstract View createCellView();

	@Override
	public int getCount() {
		// A null dataList counts as zero rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cellView, ViewGroup parent) {
		BeeCellHolder holder;
		if (cellView == null) {
			cellView = createCellView();
			holder = createCellHolder(cellView);
			cellView.setTag(holder);
		} else {
			// A recycled cell always carries the holder set when it was first built, so no new
			// holder is made.
			holder = (BeeCellHolder) cellView.getTag();
		}
		// createCellHolder may return null; then no position is recorded and bindData receives
		// null.
		if (holder != null) {
			holder.position = position;
		}
		return bindData(position, cellView, parent, holder);
	}
}
