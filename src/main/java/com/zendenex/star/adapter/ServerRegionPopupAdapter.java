/*
 * Fills the service-city popup with one row per company, showing the company's short area name.
 * Callers fill the public `list` and then notify the adapter.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppCompany;

import java.util.ArrayList;
import java.util.List;

/** 服务城市（分公司）选择 */
public class ServerRegionPopupAdapter extends BaseAdapter {

	/**
	 * The popup reads items in this order, so a clicked position maps straight back to
	 * list.get(position).
	 */
	public List<AppCompany> list = new ArrayList<AppCompany>();

	private LayoutInflater inflater;

	public ServerRegionPopupAdapter(Context context) {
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
		// The id is the position, so listeners should look up the company by position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows inflated without a parent take their size only from the list's defaults.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.server_region_item, null);
		}
		TextView tv_regionname = (TextView) convertView.findViewById(R.id.tv_regionname);
		// The single text view is rewritten for every row, so recycling leaves no stale names.
		tv_regionname.setText(list.get(position).getShortAreaName());
		return convertView;
	}
}
