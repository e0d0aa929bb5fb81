/*
 * Fills a list of point-history rows, one map per row. The `memo`, `createDate` and `point`
 * entries go into three text views. Values are read without assuming they are really strings, so
 * numbers put into the map by parsing show as well.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 积分明细：每条为 {memo, createDate, point} */
public class MyPointsListAdapter extends BaseAdapter {

	/**
	 * Each map must hold the keys read in getView. A missing key shows as an empty text.
	 */
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private LayoutInflater inflater;

	public MyPointsListAdapter(Context context) {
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
		// The id is just the position, so it carries no meaning beyond the current order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When a view is recycled, all three text views are set again, so nothing from the
		// previous row remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_points_list_item, null);
		}
		Map<String, String> item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_memo)).setText(text(item, "memo"));
		((TextView) convertView.findViewById(R.id.tv_createdate)).setText(text(item, "createDate"));
		((TextView) convertView.findViewById(R.id.tv_point)).setText(text(item, "point"));
		return convertView;
	}

	/** JSON 解析出的值可能是数字，按 Object 取再转成文字 */
	private static String text(Map<String, String> item, String key) {
		// Reading through a wildcard view returns a plain Object. A `Map<String, String>` get
		// would add a cast to String, which fails on a non-String value.
		Map<?, ?> map = item;
		Object value = map.get(key);
		// For example, an Integer 50 becomes "50" and a missing key becomes "". A row never shows
		// "null".
		return value == null ? "" : String.valueOf(value);
	}
}
