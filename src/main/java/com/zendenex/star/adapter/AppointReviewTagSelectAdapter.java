/*
 * Shows the tags in list as text cells and highlights every position that is a key in
 * selectedPosition. Callers change list or the map and then call notifyDataSetChanged; the adapter
 * only reads them.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 预约评价：标签多选 */
public class AppointReviewTagSelectAdapter extends BaseAdapter {

	public List<AppTag> list = new ArrayList<AppTag>();
	/** 选中的位置（key 为位置） */
	public Map<Integer, String> selectedPosition = new HashMap<Integer, String>();

	private LayoutInflater inflater;

	public AppointReviewTagSelectAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.appoint_review_tag_item, null);
		}
		// The item layout's root must itself be a TextView, or this cast fails.
		TextView tv_tagname = (TextView) convertView;
		tv_tagname.setText(list.get(position).getName());
		if (selectedPosition.containsKey(position)) {
			tv_tagname.setBackgroundResource(R.drawable.appoint_type_sel_active_bg);
			tv_tagname.setTextColor(Color.rgb(255, 255, 255));
		} else {
			tv_tagname.setBackgroundResource(R.drawable.appoint_type_sel_bg);
			tv_tagname.setTextColor(Color.rgb(100, 100, 100));
		}
		return convertView;
	}
}
