/*
 * Shows the items of several orders being settled as one flat list, grouped by the company each
 * order belongs to. setList flattens every order's items into orderItems and records, for each
 * flat position, its owning order in ordersIndex and that order's index in the list in ordersRow.
 * getView compares the orders at neighbouring positions to show the company header only on the
 * first row of a company run, and the footer with the shipping choice only on the last row.
 * Changing the shipping choice writes it into the order and sends empty message 1 to msgHandler,
 * so msgHandler must be set before the user changes it.
 */
package com.zendenex.star.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppOrderInfo;
import com.zendenex.star.protocol.AppOrderItem;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderSettleItemsAdapter extends BaseAdapter {
	private List<AppOrderInfo> list = new ArrayList<AppOrderInfo>();
	private List<AppOrderItem> orderItems = new ArrayList<AppOrderItem>();
	private Map<Integer, AppOrderInfo> ordersIndex = new HashMap<Integer, AppOrderInfo>();
	private Map<Integer, Integer> ordersRow = new HashMap<Integer, Integer>();
	private LayoutInflater inflater;

	private Activity context;
	public Handler msgHandler;
	
	/**
	 * Must be called before the list is shown, since getCount reads only orderItems. Example:
	 * orders A with 2 items and B with 1 item give orderItems of size 3, ordersIndex {0:A, 1:A,
	 * 2:B} and ordersRow {0:0, 1:0, 2:1}.
	 */
	public void setList(List<AppOrderInfo> list) {
		this.list = list;
		
		int index = 0;
		
		orderItems.clear();
		ordersIndex.clear();
		
		for (int j = 0; j < list.size(); j++) {
			AppOrderInfo order = list.get(j);
			orderItems.addAll(order.getAppOrderItems());
			
			for (int i = 0; i < order.getAppOrderItems().size(); i++) {
				ordersIndex.put(new Integer(index), order);
				ordersRow.put(new Integer(index), new Integer(j));
				
				index += 1;
			}
		}
	}

	public OrderSettleItemsAdapter(Activity c) {
		context = c;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return orderItems.size();
	}

	@Override
	public Object getItem(int position) {
		return orderItems.get(position);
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
			convertView = inflater.inflate(R.layout.order_settle_cell, null);
			
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.prod_name = (TextView) convertView.findViewById(R.id.prod_name);
			holder.point = (TextView) convertView.findViewById(R.id.point);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			
			holder.ll_company_name = (LinearLayout) convertView.findViewById(R.id.ll_company_name);
			holder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
			holder.ll_footer = (LinearLayout) convertView.findViewById(R.id.ll_footer);
			holder.rg_shippingmethod = (RadioGroup) convertView.findViewById(R.id.rg_shippingmethod);

			holder.rb_express = (RadioButton) convertView.findViewById(R.id.rb_express);
			holder.rb_selftake = (RadioButton) convertView.findViewById(R.id.rb_selftake);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final AppOrderItem orderItem = orderItems.get(position);
		// The lookups at position - 1 and position + 1 return null at the list ends because no
		// such key exists; the checks below test the position first, so these nulls are never
		// dereferenced.
		final AppOrderInfo orderInfo = ordersIndex.get(position);
		
		final AppOrderInfo preOrderInfo = ordersIndex.get(position - 1);
		final AppOrderInfo nextOrderInfo = ordersIndex.get(position + 1);
		
		holder.prod_name.setText(orderItem.getName());
		holder.point.setText("兑换积分: " + orderItem.getPoint());
		holder.quantity.setText(String.valueOf(orderItem.getQuantity()));
		holder.tv_company_name.setText(orderInfo.getCompany().getShortAreaName());
		
    	ImageUtils.delayLoadImage(context, orderItem.getThumbnail(), holder.image);
    	
    	// Example: A (2 items, company 1), B (1 item, company 1) and C (1 item, company 2) give
    	// positions 0 to 3. The header shows at 0 and 3 and the footer at 2 and 3, so a company
    	// run's shipping choice is bound to its last order, here B.
    	if (position > 0 && orderInfo.getCompany().getId() == preOrderInfo.getCompany().getId()) {
    		holder.ll_company_name.setVisibility(LinearLayout.GONE);
    	} else {
    		holder.ll_company_name.setVisibility(LinearLayout.VISIBLE);
    	}
    	
    	if (position == orderItems.size() - 1 || orderInfo.getCompany().getId() != nextOrderInfo.getCompany().getId()) {
    		holder.ll_footer.setVisibility(LinearLayout.VISIBLE);
    		
    		// 行被复用时先摘掉上一张订单的监听，免得下面的 setChecked 改了那张订单的配送方式
    		holder.rg_shippingmethod.setOnCheckedChangeListener(null);
    		// Only express and take select a button; any other value leaves the group's current
    		// checked state as it is.
    		if (orderInfo.getShippingMethod() == AppOrderInfo.ShippingMethod.express) {
    			holder.rb_express.setChecked(true);
    		} else if (orderInfo.getShippingMethod() == AppOrderInfo.ShippingMethod.take) {
    			holder.rb_selftake.setChecked(true);
    		}
    		
    		// The listener captures this row's orderInfo, and it is attached after the checks
    		// above so that restoring the saved method does not cause a write or a message.
    		holder.rg_shippingmethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rb_express) {
						orderInfo.setShippingMethod(AppOrderInfo.ShippingMethod.express);
					} else if (checkedId == R.id.rb_selftake) {
						orderInfo.setShippingMethod(AppOrderInfo.ShippingMethod.take);
					}
					
					msgHandler.sendEmptyMessage(1);
				}
    		});
    		
    		long freightvalue = -1L;
    		if(orderInfo.getFreight() != null){
    			freightvalue = orderInfo.getFreight();
    		}
    	} else {
    		holder.ll_footer.setVisibility(LinearLayout.GONE);
    	}
		return convertView;
	}

	class ViewHolder {
		private ImageView image;
		private TextView prod_name;
		private TextView point;
		private TextView quantity;
		private LinearLayout ll_company_name;
		private TextView tv_company_name;
		private LinearLayout ll_footer;
		private RadioButton rb_express;
		private RadioButton rb_selftake;
		private RadioGroup rg_shippingmethod;
	}
}
