/*
 * Shows custom bill items defined by the user, each with a name and a quantity field with minus
 * and plus buttons. Name and quantity changes are written straight into the AppBillItem in list.
 * After each quantity change, parentHandler receives an empty message 2 so the owning screen can
 * refresh. Each getView builds a new row with new listeners, so nothing carries over from another
 * row.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppBillItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CreateBillSelfDefAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences shared; // 存放配置信息
	private SharedPreferences.Editor editor; // 存放配置信息
	/**
	 * A scratch counter shared by the button handlers of every row. getView resets it, and each
	 * click overwrites it before reading.
	 */
	private int i;
	private MyDialog mDialog;

	public Handler parentHandler;

	public List<AppBillItem> list = new ArrayList<AppBillItem>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CreateBillSelfDefAdapter(Context context) {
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

	class ViewHolder {
		private TextView prod_name;
		private TextView decrease;
		private EditText quantity;
		private TextView increase;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		i = 0;
		final ViewHolder holder = new ViewHolder();
		// A new row is inflated each time, so the text watchers below never stack on a reused
		// view.
		convertView = inflater.inflate(R.layout.create_bill_selfdef_cell, null);

		holder.prod_name = (TextView) convertView.findViewById(R.id.prod_name);
		holder.decrease = (TextView) convertView.findViewById(R.id.decrease);
		holder.quantity = (EditText) convertView.findViewById(R.id.quantity);
		holder.increase = (TextView) convertView.findViewById(R.id.increase);
		convertView.setTag(holder);

		final AppBillItem billItem = list.get(position);

		// Name and quantity are set before the watchers are attached, so binding neither writes
		// back to the item nor sends message 2.
		holder.quantity.setText(String.valueOf(billItem.getQuantity()));
		holder.prod_name.setText(billItem.getName());

		holder.decrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field becomes "0" so it parses. That setText also runs the quantity
				// watcher below.
				if (holder.quantity.getText().length() == 0) {
					holder.quantity.setText("0");
				}
				i = Integer.valueOf(holder.quantity.getText().toString());
				// Quantity stops at zero. A tap at 0 still stores 0 and sends message 2.
				if (i > 0) {
					// Setting the text here also runs the quantity watcher, which stores the same
					// value and sends message 2 as well.
					holder.quantity.setText(String.valueOf(--i) + "");
				}
				billItem.setQuantity(Integer.valueOf(holder.quantity.getText().toString()));
				parentHandler.sendEmptyMessage(2);
			}
		});

		holder.increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.quantity.getText().length() == 0) {
					holder.quantity.setText("0");
				}
				i = Integer.valueOf(holder.quantity.getText().toString());
				// For example, "2" becomes "3". The watcher and the line below both store 3.
				holder.quantity.setText(String.valueOf(++i) + "");
				billItem.setQuantity(Integer.valueOf(holder.quantity.getText().toString()));
				parentHandler.sendEmptyMessage(2);
			}
		});

		holder.prod_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Copies the edited name into the item after each change to the text.
				billItem.setName(holder.prod_name.getText().toString());
			}
		});

		holder.quantity.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Integer quantity = 0;
				try {
					// Text that does not parse, such as an empty field, stores 0 and still
					// notifies the handler.
					quantity = Integer.valueOf(holder.quantity.getText().toString());
				} catch (Exception e) {

				}
				billItem.setQuantity(quantity);
				parentHandler.sendEmptyMessage(2);
			}
		});

		return convertView;
	}

}
