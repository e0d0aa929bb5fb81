/*
 * Shows experience activity results from a JSON array in the shared my-list row layout, with its
 * delete control hidden at inflation.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.R;

/** 我的体验活动结果：每条为 {activityName, result, createDate} */
public class MyExpeActvResultListAdapter extends BaseAdapter {

	public JSONArray list = new JSONArray();

	private LayoutInflater inflater;

	public MyExpeActvResultListAdapter(Context context) {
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
		// No ViewHolder is used, so the three text views are looked up again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_list_item, null);
			// Hidden only when the row is first inflated; recycled rows keep it hidden since
			// nothing shows it again.
			convertView.findViewById(R.id.tv_delete).setVisibility(View.GONE);
		}
		// Fields are read with getString, so a missing key gives null and leaves that text view
		// empty.
		JSONObject result = list.getJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_itemtitle)).setText(result.getString("activityName"));
		((TextView) convertView.findViewById(R.id.tv_itemdesc)).setText(result.getString("result"));
		((TextView) convertView.findViewById(R.id.tv_itemdate)).setText(result.getString("createDate"));
		return convertView;
	}
}
