/*
 * Fills a grid of cities that share one pinyin initial. The Region list comes from the constructor
 * and each cell shows a city's name.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.Region;

import java.util.List;

/** 服务城市：同一拼音首字母下的城市格子 */
public class ServiceCityAdapter extends BaseAdapter {

	/**
	 * This is the same list object the caller passed in, not a copy. Changes made by the caller
	 * show up after a notifyDataSetChanged.
	 */
	private List<Region> list;
	private LayoutInflater inflater;

	/**
	 * The list must not be null, because getCount calls size() on it.
	 */
	public ServiceCityAdapter(Context context, List<Region> list) {
		this.list = list;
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
		if (convertView == null) {
			// The root of service_city_item must itself be a TextView, because the cell is cast to
			// one below.
			convertView = inflater.inflate(R.layout.service_city_item, null);
		}
		((TextView) convertView).setText(list.get(position).name);
		return convertView;
	}
}
