/*
 * Renders a single-choice list of cancel reasons from a JSON array, showing each entry's
 * cancelReasonName and styling the row at selectedPosition as chosen. The owner sets list and
 * selectedPosition, then calls notifyDataSetChanged so the highlight moves.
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

/** 取消理由单选（每项为 {cancelReason, cancelReasonName}） */
public class CancelReasonSelectAdapter extends BaseAdapter {

	public JSONArray list = new JSONArray();
	/**
	 * -1 matches no position, so every row gets the plain style until a choice is made.
	 */
	public int selectedPosition = -1;

	private LayoutInflater inflater;

	public CancelReasonSelectAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.cancel_reason_select_item, null);
		}
		// The inflated root is cast straight to TextView, so cancel_reason_select_item must have a
		// TextView as its root.
		TextView tv_reason = (TextView) convertView;
		tv_reason.setText(list.getJSONObject(position).getString("cancelReasonName"));
		// Both branches set background and text color because a recycled row may still carry the
		// other style.
		if (position == selectedPosition) {
			tv_reason.setBackgroundResource(R.drawable.appoint_type_sel_active_bg);
			tv_reason.setTextColor(Color.rgb(255, 255, 255));
		} else {
			tv_reason.setBackgroundResource(R.drawable.appoint_type_sel_bg);
			tv_reason.setTextColor(Color.rgb(100, 100, 100));
		}
		return convertView;
	}
}
