/*
 * Binds the materials of one category with image, name and chosen quantity, and opens a
 * CreateBillSelectSpecPopup below the spec button when it is tapped. The popup is given
 * parentHandler, the material's specs, the value 4 and the material name. This adapter never
 * changes counts itself; the quantity text changes only when the list is rebound.
 */
package com.zendenex.star.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.popup.CreateBillSelectSpecPopup;
import com.zendenex.star.protocol.AppMaterial;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建清单：当前分类的物料。点“选择规格”弹出规格数量选择，选好后发 4 给 parentHandler 重新统计
 */
public class MaterialListAdapter extends BaseAdapter {

	public Handler parentHandler;
	public List<AppMaterial> list = new ArrayList<AppMaterial>();

	private Context context;
	private LayoutInflater inflater;

	public MaterialListAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.material_list_item, null);
			holder.prod_image = (ImageView) convertView.findViewById(R.id.prod_image);
			holder.prod_name = (TextView) convertView.findViewById(R.id.prod_name);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.tv_selectspec = (TextView) convertView.findViewById(R.id.tv_selectspec);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AppMaterial material = list.get(position);
		ImageUtils.delayLoadImage(context, material.getImage(), holder.prod_image);
		holder.prod_name.setText(material.getName());
		// Shows the count stored on the material, so a new selection appears only after the host
		// updates it and notifies the adapter.
		holder.quantity.setText("已选 " + material.getQuantity());

		holder.tv_selectspec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// context is cast to Activity, so the adapter must be built with an Activity or
				// this tap throws ClassCastException.
				CreateBillSelectSpecPopup popup = new CreateBillSelectSpecPopup((Activity) context, parentHandler,
						material.getAppSpecs(), 4, material.getName());
				// Anchored to this row's button through the holder, which is final so the listener
				// can reach it.
				popup.showAsDropDown(holder.tv_selectspec);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView prod_image;
		private TextView prod_name;
		private TextView quantity;
		private TextView tv_selectspec;
	}
}
