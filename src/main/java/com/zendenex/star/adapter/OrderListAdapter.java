/*
 * Lists point-exchange orders, inflating a fresh order cell in each getView and adding one
 * inflated sub-row per AppOrderItem into the cell's LinearLayout, then showing order number, total
 * points, quantity and status. The cancel and confirm-receive buttons appear only when the order
 * allows them. Cancel opens OrderCancelReasonPopup with parentHandler and the order sn; confirm
 * asks in a MyDialog and then sends what 2; tapping the whole cell sends what 4. All three paths
 * carry the order sn and need parentHandler to be set.
 */
package com.zendenex.star.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.popup.OrderCancelReasonPopup;
import com.zendenex.star.protocol.AppOrderInfo;
import com.zendenex.star.protocol.AppOrderItem;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	public List<AppOrderInfo> list = new ArrayList<AppOrderInfo>(20);
	private LayoutInflater inflater;

	private Activity context;
	public Handler parentHandler;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	public OrderListAdapter(Activity c) {
		context = c;
		inflater = LayoutInflater.from(c);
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
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No convertView reuse: a new cell is inflated on every call, which is why the item rows
		// below can be appended without first removing rows from an earlier bind.
		final ViewHolder holder = new ViewHolder();
		
		View v = inflater.inflate(R.layout.order_list_cell, null);
		holder.lv_orderno = (TextView) v.findViewById(R.id.lv_orderno);
		holder.lv_orderstatus = (TextView) v.findViewById(R.id.lv_orderstatus);
		holder.quantity = (TextView) v.findViewById(R.id.quantity);
		holder.ll_orderitems = (LinearLayout) v.findViewById(R.id.ll_orderitems);

		holder.point = (TextView) v.findViewById(R.id.point);
		holder.btn_confirmReceive = (Button) v.findViewById(R.id.btn_confirmReceive);
		holder.btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		
		
		List<AppOrderItem> orderItems = list.get(position).getAppOrderItems();
		for (AppOrderItem item : orderItems) {
			View orderItem = inflater.inflate(R.layout.order_list_cell_orderitem, null);
			ImageView image = (ImageView) orderItem.findViewById(R.id.product_image);
			ImageUtils.delayLoadImage(context, item.getThumbnail(), image);
			
			TextView product_name = (TextView) orderItem.findViewById(R.id.product_name);
			product_name.setText(item.getName());
			
			TextView product_sn = (TextView) orderItem.findViewById(R.id.product_sn);
			product_sn.setText("礼品编号:" + item.getSn());
			
			// Brand text is written only for a non-null, non-empty name; otherwise the brand view
			// keeps whatever text the item layout defines.
			if (item.getBrandName() != null && !"".equals(item.getBrandName())) {
				TextView product_brand = (TextView) orderItem.findViewById(R.id.product_brand);
				product_brand.setText("品牌:" + item.getBrandName());
			}
			
			TextView point = (TextView) orderItem.findViewById(R.id.point);
			// Points are turned to text through toString(), so an item whose point value is null
			// throws here; the same holds for the order total below.
			point.setText("积分兑换:" + item.getPoint().toString());
			
			TextView quantity = (TextView) orderItem.findViewById(R.id.quantity);
			quantity.setText("X " + item.getQuantity());
			
			holder.ll_orderitems.addView(orderItem);
		}
		
		final AppOrderInfo orderInfo = list.get(position);
		
		holder.lv_orderno.setText("订单编号" + orderInfo.getSn());
		holder.point.setText(orderInfo.getPoint().toString() + "积分");
		holder.quantity.setText(String.valueOf(orderInfo.getQuantity()));
		holder.lv_orderstatus.setText(orderInfo.getOrderStatusName());
		// Each button's visibility is set in both branches, and GONE removes it from the layout
		// rather than just hiding it.
		if (orderInfo.isConfirmReceiveEnable()) {
			holder.btn_confirmReceive.setVisibility(Button.VISIBLE);
		} else {
			holder.btn_confirmReceive.setVisibility(Button.GONE);
		}
		if (orderInfo.isCancelEnable()) {
			holder.btn_cancel.setVisibility(Button.VISIBLE);
		} else {
			holder.btn_cancel.setVisibility(Button.GONE);
		}
		
		holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The popup is given parentHandler and the order sn, so whatever it reports goes
				// to the same handler as the other row actions; it is anchored under the cancel
				// button.
				OrderCancelReasonPopup orderCancelReasonPopup = new OrderCancelReasonPopup(context, parentHandler, orderInfo.getSn(), 1);
				orderCancelReasonPopup.showAsDropDown(holder.btn_cancel);
			}
		});
		
		holder.btn_confirmReceive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources resource = context.getResources();
				
				String content = "请收到货后，再确认收货！是否继续?";
				String title = resource.getString(R.string.prompt);
				
				final MyDialog confirmReceive = new MyDialog(context, title, content);
				confirmReceive.show();
				// Only the positive button sends anything: the dialog is dismissed first, then the
				// sn goes out with what 2 through sendMessage, which queues it on the handler's
				// looper.
				confirmReceive.positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmReceive.dismiss();
						
						Message message = new Message();
						message.what = 2;
						message.obj = orderInfo.getSn();
						parentHandler.sendMessage(message);
					}
				});
				
				confirmReceive.negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmReceive.dismiss();
					}
				});
			}
		});
		
		// Each cell gets its own listener holding the sn, so a tap on any part of the cell that no
		// button consumes reports that order.
		OrderInfoClickListener clickListener = new OrderInfoClickListener(orderInfo.getSn());
		v.setOnClickListener(clickListener);
		
		return v;
	}

	/**
	 * Sends the captured sn with what 4 by calling handleMessage directly, so the handler's code
	 * runs synchronously inside the click.
	 */
	class OrderInfoClickListener implements View.OnClickListener {
		private String sn;

		public OrderInfoClickListener(String no) {
			sn = no;
		}

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = sn;
			parentHandler.handleMessage(msg);
		}
	}


	class ViewHolder {
		private TextView lv_orderno;
		private TextView lv_orderstatus;
		private TextView quantity;
		private LinearLayout ll_orderitems;
		private TextView point;
		private Button btn_confirmReceive;
		private Button btn_cancel;
		
		private OrderListOrderItemAdapter orderItemsAdapter;
	}

}
