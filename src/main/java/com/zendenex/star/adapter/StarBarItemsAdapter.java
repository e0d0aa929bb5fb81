/*
 * Fills the header grid of entry cells, each showing a title and an icon. Every inflated cell
 * caches its two views in a ViewHolder stored as the view's tag. That way, recycled cells skip the
 * findViewById lookups.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppAdvPosInfo;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/** 星吧头部的入口格子（图标 + 标题） */
public class StarBarItemsAdapter extends BaseAdapter {

	/**
	 * Callers fill this list and notify the adapter. Cells appear in list order.
	 */
	public List<AppAdvPosInfo> list = new ArrayList<AppAdvPosInfo>();

	/**
	 * The context is kept because ImageUtils.delayLoadImage needs it on every bind, not only when
	 * inflating.
	 */
	private Context context;
	private LayoutInflater inflater;

	public StarBarItemsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new cell looks up its views once and stores them in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.starbar_item, null);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_baricon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_bartitle);
			convertView.setTag(holder);
		} else {
			// A recycled cell always carries the holder set when it was inflated, because this
			// adapter inflates every cell it returns.
			holder = (ViewHolder) convertView.getTag();
		}

		AppAdvPosInfo advPosInfo = list.get(position);
		holder.tv_title.setText(advPosInfo.getTitle());
		// Each bind passes the item's image value and the cached icon view to
		// ImageUtils.delayLoadImage. A recycled cell's icon is handed over again for the new item.
		ImageUtils.delayLoadImage(context, advPosInfo.getImage(), holder.img_icon);
		return convertView;
	}

	/**
	 * Holds the two child views of one cell, so binding needs no view lookups.
	 */
	class ViewHolder {
		private ImageView img_icon;
		private TextView tv_title;
	}
}
