/*
 * Binds material categories to a side list, showing each name with a count badge and marking the
 * category at selectedPosition by background and text color. Every style is rebound on each call,
 * so the owner only updates fields and notifies the adapter.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppMaterialCategory;

import java.util.ArrayList;
import java.util.List;

/** 创建清单：左边的物料分类（带已选数量），当前分类高亮 */
public class MaterialCategoryAdapter extends BaseAdapter {

	public Handler parentHandler;
	public List<AppMaterialCategory> list = new ArrayList<AppMaterialCategory>();
	/**
	 * 0 makes the first category selected by default; the owner updates it and notifies the
	 * adapter when another is picked.
	 */
	public int selectedPosition = 0;

	private Context context;
	private LayoutInflater inflater;

	public MaterialCategoryAdapter(Context context) {
		this.context = context;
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.material_category_item, null);
			holder.tv_catname = (TextView) convertView.findViewById(R.id.tv_catname);
			holder.tv_catquantity = (TextView) convertView.findViewById(R.id.tv_catquantity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppMaterialCategory category = list.get(position);
		holder.tv_catname.setText(category.getName());
		Integer quantity = category.getQuantity();
		// A null or zero quantity hides the badge, so 0 shows nothing and 3 shows 3; the VISIBLE
		// call restores a badge hidden on a recycled row.
		if (quantity != null && quantity > 0) {
			holder.tv_catquantity.setText(String.valueOf(quantity));
			holder.tv_catquantity.setVisibility(View.VISIBLE);
		} else {
			holder.tv_catquantity.setVisibility(View.GONE);
		}
		// Background and text color are set in both branches because row views are recycled across
		// positions.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.tv_catname.setTextColor(context.getResources().getColor(R.color.appmaincolor));
		} else {
			// Unselected rows use a fixed ARGB color literal rather than a color resource.
			convertView.setBackgroundColor(0xFFF2F2F2);
			holder.tv_catname.setTextColor(context.getResources().getColor(R.color.gray));
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_catname;
		private TextView tv_catquantity;
	}
}
