/*
 * Binds each string in list to the tv_name text of a recycled community_list_item row; the owner
 * fills list and calls notifyDataSetChanged to refresh.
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

/** 预约地址弹出框：小区联想结果 */
public class CommunityListAdapter extends BaseAdapter {

	/**
	 * Public and mutable; getCount reads its size on every pass, so changes appear only after the
	 * adapter is notified.
	 */
	public List<String> list = new ArrayList<String>();

	private LayoutInflater inflater;

	public CommunityListAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.community_list_item, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(list.get(position));
		return convertView;
	}
}
