/*
 * Binds addresses to rows and turns taps into Handler messages for the owning screen: what 1 picks
 * the address (only when flag is 1), 2 sends the tapped address's id as a string from the default
 * checkbox, and 3 sends the address after the user confirms deletion in a MyDialog. Editing, from
 * the edit label or from a row tap when flag is not 1, starts NewAddressActivity with the address
 * as JSON. parentHandler must be set before the first tap that sends a message.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.activity.NewAddressActivity;
import com.zendenex.star.protocol.Address;

import java.util.List;

/** 收货地址列表 */
public class AddressListAdapter extends BaseAdapter {

	public Handler parentHandler;
	/**
	 * The caller's list is used directly, so changes to it show up after notifyDataSetChanged.
	 */
	public List<Address> list;

	private Context context;
	private LayoutInflater inflater;
	/** 1：从订单结算进来，点击地址即选中返回 */
	private int flag;

	public AddressListAdapter(Context context, List<Address> list, int flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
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
		// The holder keeps the row's child views so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.address_list_item, null);
			holder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
			holder.tv_consignee = (TextView) convertView.findViewById(R.id.tv_consignee);
			holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.check_default = (CheckBox) convertView.findViewById(R.id.check_default);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Address address = list.get(position);
		holder.tv_consignee.setText(address.consignee);
		// The mobile number is shown when present, otherwise the phone number.
		holder.tv_mobile.setText(address.mobile != null ? address.mobile : address.tel);
		// A null area name becomes empty text, and the street address follows with no separator.
		holder.tv_address.setText((address.areaName != null ? address.areaName : "") + address.address);
		// isDefault is a Boolean; null counts as not default.
		holder.check_default.setChecked(address.isDefault != null && address.isDefault);

		// Listeners are rebuilt on every bind so a recycled row acts on the address now at this
		// position, not the one it showed before.
		final View.OnClickListener edit = new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 编辑该地址
				Intent intent = new Intent(context, NewAddressActivity.class);
				intent.putExtra("address", JSON.toJSONString(address));
				context.startActivity(intent);
			}
		};
		holder.tv_edit.setOnClickListener(edit);
		holder.ll_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 1) {
					sendMessage(1, address);
				} else {
					edit.onClick(v);
				}
			}
		});

		holder.check_default.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the id as a string; address.id must not be null here.
				sendMessage(2, address.id.toString());
			}
		});

		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources resource = context.getResources();
				final MyDialog mDialog = new MyDialog(context, resource.getString(R.string.prompt),
						resource.getString(R.string.coformdelete));
				mDialog.show();
				mDialog.positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						// The dialog is dismissed before the delete request is sent to the screen.
						sendMessage(3, address);
					}
				});
				mDialog.negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * A new Message per call; parentHandler must not be null.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		parentHandler.sendMessage(msg);
	}

	class ViewHolder {
		private LinearLayout ll_address;
		private TextView tv_consignee;
		private TextView tv_mobile;
		private TextView tv_address;
		private CheckBox check_default;
		private TextView tv_delete;
		private TextView tv_edit;
	}
}
