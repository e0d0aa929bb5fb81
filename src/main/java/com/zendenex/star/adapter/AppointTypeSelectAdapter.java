/*
 * Shows appointment types from a JSON array as text cells and highlights the one at
 * selectedPosition. Callers set selectedPosition and call notifyDataSetChanged to move the
 * highlight, so only one cell is highlighted at a time.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zendenex.star.R;

/** 预约类型单选（每项为 {appointType, appointTypeName}） */
public class AppointTypeSelectAdapter extends BaseAdapter {

	public JSONArray list = new JSONArray();
	/**
	 * -1 matches no position, so nothing is highlighted until a caller picks one.
	 */
	public int selectedPosition = -1;

	private LayoutInflater inflater;

	public AppointTypeSelectAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.appoint_type_select_item, null);
		}
		TextView tv_type = (TextView) convertView;
		// Each element must be a JSON object; a missing appointTypeName gives null text.
		tv_type.setText(list.getJSONObject(position).getString("appointTypeName"));
		if (position == selectedPosition) {
			tv_type.setBackgroundResource(R.drawable.appoint_type_sel_active_bg);
			tv_type.setTextColor(Color.rgb(255, 255, 255));
		} else {
			tv_type.setBackgroundResource(R.drawable.appoint_type_sel_bg);
			tv_type.setTextColor(Color.rgb(100, 100, 100));
		}
		return convertView;
	}
}
