/*
 * Fills a list of per-company point rows from the public `list`, which callers replace or fill and
 * then notify the adapter about. Each row shows the company's short area name and its point count.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppMemberCompany;

import java.util.ArrayList;
import java.util.List;

/** 我的积分：各分公司的积分 */
public class MyPointsAdapter extends BaseAdapter {

	/**
	 * Rows come from this list in order. The adapter only reads it, so callers must call
	 * notifyDataSetChanged after changing it.
	 */
	public List<AppMemberCompany> list = new ArrayList<AppMemberCompany>();

	private LayoutInflater inflater;

	public MyPointsAdapter(Context context) {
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
		// The row position doubles as the id. Ids therefore stay stable only while the list keeps
		// its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. Both text views are written again below, so no old
		// values remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_points_item, null);
		}
		AppMemberCompany memberCompany = list.get(position);
		TextView tv_companyname = (TextView) convertView.findViewById(R.id.tv_companyname);
		TextView tv_point = (TextView) convertView.findViewById(R.id.tv_point);
		// getCompany() must not return null for any item, or this row fails.
		tv_companyname.setText(memberCompany.getCompany().getShortAreaName());
		// For example, a point value of 120 is shown as "120积分".
		tv_point.setText(memberCompany.getPoint() + "积分");
		return convertView;
	}
}
