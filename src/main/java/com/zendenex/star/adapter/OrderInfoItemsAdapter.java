/*
 * Feeds a list view with the items of one order, one row per item, each showing name, points,
 * quantity, serial and a thumbnail. The public orderInfo field must be assigned before the list
 * asks for counts or rows, since every adapter method reads its item list directly. getView reuses
 * recycled rows through a tag-stored ViewHolder, so view lookups happen only when a row is first
 * inflated.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppOrderInfo;
import com.zendenex.star.protocol.AppOrderItem;
import com.zendenex.star.util.ImageUtils;

public class OrderInfoItemsAdapter extends BaseAdapter {
	
	public AppOrderInfo orderInfo = null;
	
	private LayoutInflater inflater;
	private Context context;

	public OrderInfoItemsAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		return orderInfo.getAppOrderItems().size();
	}

	@Override
	public Object getItem(int position) {
		return orderInfo.getAppOrderItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay with an item if the item list is
		// reordered.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_info_cell, null);
			
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.prod_name = (TextView) convertView.findViewById(R.id.prod_name);
			holder.point = (TextView) convertView.findViewById(R.id.point);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.prod_sn = (TextView) convertView.findViewById(R.id.prod_sn);
			
			// Storing the holder as the tag lets the else branch skip findViewById on recycled
			// rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AppOrderItem orderItem = orderInfo.getAppOrderItems().get(position);
		
		holder.prod_name.setText(orderItem.getName());
		holder.point.setText("兑换积分: " + orderItem.getPoint().toString());
		// A quantity of 3 renders as X3.
		holder.quantity.setText("X" + orderItem.getQuantity());
		holder.prod_sn.setText("礼品编号: " + orderItem.getSn());
		
    	ImageUtils.delayLoadImage(context, orderItem.getThumbnail(), holder.image);
		
		return convertView;
	}

	class ViewHolder {
		private ImageView image;
		private TextView prod_name;
		private TextView point;
		private TextView quantity;
		private TextView prod_sn;
	}

}
