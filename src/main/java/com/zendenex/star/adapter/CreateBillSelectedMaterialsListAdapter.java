/*
 * Shows the materials chosen for a bill. Each row has an image, the name followed by the spec, and
 * a quantity field with minus and plus buttons. A quantity change from a button, or from typing
 * while the field has focus, is written to the AppBillItem and sent to parentHandler as a message
 * with what 3 and the item as obj. Button changes also copy the new quantity to the matching spec
 * of the item's material and call recalQuantity. The index field remembers which row's field was
 * last touched, so focus can return to that row when rows are rebuilt.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppBillItem;
import com.zendenex.star.protocol.AppMaterial;
import com.zendenex.star.protocol.AppMaterialSpec;
import com.zendenex.star.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CreateBillSelectedMaterialsListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * A scratch counter shared by the button handlers of every row. getView resets it, and each
	 * click overwrites it before use.
	 */
	private int i;
	public Handler parentHandler;
	public List<AppBillItem> list = new ArrayList<AppBillItem>();
	/**
	 * Position of the quantity field touched last; -1 means no field has been touched yet.
	 */
	private int index = -1;


	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CreateBillSelectedMaterialsListAdapter(Context context) {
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
		private ImageView prod_image;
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
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call, so the listeners and text watcher added below
		// always go on a fresh field and never pile up on a recycled one.
		convertView = inflater.inflate(R.layout.create_bill_selected_materials_cell, null);

		holder.prod_image = (ImageView) convertView.findViewById(R.id.prod_image);
		holder.prod_name = (TextView) convertView.findViewById(R.id.prod_name);
		holder.decrease = (TextView) convertView.findViewById(R.id.decrease);
		holder.quantity = (EditText) convertView.findViewById(R.id.quantity);
		holder.increase = (TextView) convertView.findViewById(R.id.increase);

		convertView.setTag(holder);

		// the row position lets the touch listener remember which field had focus
		holder.quantity.setTag(position);

		final AppBillItem billItem = list.get(position);
		// The image is loaded only for a non-blank address. Otherwise prod_image keeps whatever
		// the layout gives it.
		if (StringUtils.isNotBlank(billItem.getImage())) {
			ImageUtils.delayLoadImage(context, billItem.getImage(), holder.prod_image);
		}

		// The text is set before the watcher is attached, so binding a row sends no message.
		holder.quantity.setText(String.valueOf(billItem.getQuantity()));

		if (billItem.getSpec() != null) {
			// The spec is joined to the name with no separator: name "Pipe" and spec "20mm" show
			// as "Pipe20mm".
			holder.prod_name.setText(billItem.getName() + billItem.getSpec());
		} else {
			holder.prod_name.setText(billItem.getName());
		}

		holder.decrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is treated as "0" first, so Integer.valueOf receives a number.
				if (holder.quantity.getText().length() == 0) {
					holder.quantity.setText("0");
				}
				i = Integer.valueOf(holder.quantity.getText().toString());
				// Quantity never goes below zero. At 0, the field stays "0" and the item is still
				// set and the message still sent.
				if (i > 0) {
					holder.quantity.setText(String.valueOf(--i) + "");
				}

				billItem.setQuantity(Integer.valueOf(holder.quantity.getText().toString()));

				billItem.setQuantity(Integer.valueOf(holder.quantity.getText().toString()));

				// The material spec whose name equals the item's spec gets the new quantity. Only
				// the first match is updated, and then recalQuantity recomputes the material from
				// its specs.
				AppMaterial material = billItem.getMaterial();
				if (material != null) {
					for (AppMaterialSpec spec : material.getAppSpecs()) {
						if (spec.getSpec().equals(billItem.getSpec())) {
							spec.setQuantity(billItem.getQuantity());
							break;
						}
					}
					material.recalQuantity();
				}

				// The watcher below sends the same kind of message: what 3 with the changed item
				// as obj.
				Message msg = new Message();
				msg.obj = billItem;
				msg.what = 3;
				parentHandler.sendMessage(msg);
			}
		});

		holder.increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like decrease but has no upper bound. From an empty field a tap gives 1.
				if (holder.quantity.getText().length() == 0) {
					holder.quantity.setText("0");
				}
				i = Integer.valueOf(holder.quantity.getText().toString());
				holder.quantity.setText(String.valueOf(++i) + "");

				billItem.setQuantity(Integer.valueOf(holder.quantity.getText().toString()));

				billItem.setQuantity(Integer.valueOf(holder.quantity.getText().toString()));
				AppMaterial material = billItem.getMaterial();
				if (material != null) {
					for (AppMaterialSpec spec : material.getAppSpecs()) {
						if (spec.getSpec().equals(billItem.getSpec())) {
							spec.setQuantity(billItem.getQuantity());
							break;
						}
					}
					material.recalQuantity();
				}

				Message msg = new Message();
				msg.obj = billItem;
				msg.what = 3;
				parentHandler.sendMessage(msg);
			}
		});

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Acts only while this field has focus, so text set on an unfocused field is
				// ignored.
				if (holder.quantity.isFocused()) {
					Integer quantity = 0;
					try {
						// Text that does not parse, such as an empty field or "-", leaves quantity
						// at 0, so clearing the field sets the item to 0. This path updates the
						// item only, not its material's spec.
						quantity = Integer.valueOf(s.toString());
					} catch (Exception e) {

					}
					billItem.setQuantity(quantity);
					Message msg = new Message();
					msg.obj = billItem;
					msg.what = 3;
					parentHandler.sendMessage(msg);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		holder.quantity.addTextChangedListener(watcher);

		holder.quantity.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The row position is recorded only on ACTION_UP. Returning false lets the
				// EditText still handle the touch and take focus.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					index = (Integer) v.getTag();
				}
				return false;
			}
		});

		// When the parent rebuilds the rows, the row at the remembered index asks for focus again,
		// so typing can continue in the same field.
		if (index != -1) {
			if (index == position) {
				holder.quantity.requestFocus();
			}
		}

		return convertView;
	}

}
