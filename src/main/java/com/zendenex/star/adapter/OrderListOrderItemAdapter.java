/*
 * Binds one order line per AppOrderItem, from the list passed to the constructor, into the order
 * item cell layout through the BeeBaseAdapter hooks. createCellView inflates the cell,
 * createCellHolder looks up its views into an OrderItemHolder, and bindData fills that holder with
 * thumbnail, name, sn, brand, points and quantity.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.BeeFramework.adapter.BeeBaseAdapter;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppOrderItem;
import com.zendenex.star.util.ImageUtils;

import java.util.List;

public class OrderListOrderItemAdapter extends BeeBaseAdapter {
	public OrderListOrderItemAdapter(Context c, List<AppOrderItem> dataList) {
		super(c, dataList);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		OrderItemHolder holder = new OrderItemHolder();

		holder.product_image = (ImageView) cellView.findViewById(R.id.product_image);
		holder.product_name = (TextView) cellView.findViewById(R.id.product_name);
		holder.product_sn = (TextView) cellView.findViewById(R.id.product_sn);
		holder.product_brand = (TextView) cellView.findViewById(R.id.product_brand);
		holder.point = (TextView) cellView.findViewById(R.id.point);
		holder.quantity = (TextView) cellView.findViewById(R.id.quantity);

		return holder;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	public int getItemVIewType(int position) {
		return 0;
	}

	@Override
	protected View bindData(final int position, View cellView, ViewGroup parent, BeeCellHolder h) {
		AppOrderItem orderItem = (AppOrderItem) dataList.get(position);

		final OrderItemHolder holder = (OrderItemHolder) h;

		ImageUtils.delayLoadImage(mContext, orderItem.getThumbnail(), holder.product_image);
		
		holder.product_name.setText(orderItem.getName());
		holder.product_sn.setText(orderItem.getSn());
		// Unlike the rows built in OrderListAdapter, sn and brand are set without labels, and
		// brand is set even when it is null or empty.
		holder.product_brand.setText(orderItem.getBrandName());
		holder.point.setText("兑换积分:" + orderItem.getPoint().toString());
		holder.quantity.setText("X " + orderItem.getQuantity());

		return cellView;
	}

	@Override
	public View createCellView() {
		return mInflater.inflate(R.layout.order_list_cell_orderitem, null);
	}

	protected class OrderItemHolder extends BeeCellHolder {
		public ImageView product_image;
		public TextView product_name;
		public TextView product_sn;
		public TextView product_brand;
		public TextView point;
		public TextView quantity;
	}
}
