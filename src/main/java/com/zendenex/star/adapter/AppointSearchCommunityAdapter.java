/*
 * Lists community names from list, one row each, writing the string into tv_name; recycled rows
 * are reused instead of inflated again.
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

/** 预约：小区搜索结果（小区名称） */
public class AppointSearchCommunityAdapter extends BaseAdapter {

	public List<String> list = new ArrayList<String>();

	private LayoutInflater inflater;

	public AppointSearchCommunityAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.appoint_search_community_item, null);
		}
		// Looked up on every bind because no holder is kept; the layout must contain tv_name.
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(list.get(position));
		return convertView;
	}
}
