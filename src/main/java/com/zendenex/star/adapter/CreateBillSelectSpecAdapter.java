/*
 * Shows the specs of one material as selectable chips, each with a quantity counter and minus and
 * plus icons. The quantity lives on each AppMaterialSpec in list, so clicks change the model
 * directly and restyle only that row's views without notifying the adapter. A spec with quantity
 * above zero gets the active background and white text, and its minus icon turns gray once the
 * quantity reaches zero. Rows are recycled, with their ViewHolder kept in the view tag.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppMaterialSpec;

import java.util.ArrayList;
import java.util.List;

public class CreateBillSelectSpecAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	public List<AppMaterialSpec> list = new ArrayList<AppMaterialSpec>();

	public Handler parentHandler;

	public CreateBillSelectSpecAdapter(Context context) {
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
		private TextView itemName;
		private TextView tv_quantity;
		private ImageView img_sub;
		private ImageView img_add;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so both click listeners below act on the spec at this position.
		final AppMaterialSpec appSpec = list.get(position);

		final ViewHolder holder;
		// The instanceof check is also false for a null tag, so any view without a holder is
		// replaced by a newly inflated row.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// The holder is stored in the tag so later calls can reuse this row without looking up
			// its child views again.
			convertView = inflater.inflate(R.layout.create_bill_select_spec_cell, null);

			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			holder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			holder.img_sub = (ImageView) convertView.findViewById(R.id.img_sub);
			holder.img_add = (ImageView) convertView.findViewById(R.id.img_add);
			convertView.setTag(holder);
		}

		// Styling is applied again on every bind, because a recycled row may still show the
		// previous spec's chip state.
		if (appSpec.getQuantity() > 0) {
			holder.itemName.setBackgroundResource(R.drawable.appoint_type_sel_active_bg);
			holder.itemName.setTextColor(Color.rgb(255, 255, 255));
		} else {
			holder.itemName.setBackgroundResource(R.drawable.appoint_type_sel_bg);
			holder.itemName.setTextColor(Color.rgb(100, 100, 100));
		}

		holder.itemName.setText(appSpec.getSpec());
		holder.tv_quantity.setText(appSpec.getQuantity().toString());

		if (appSpec.getQuantity() <= 0) {
			holder.img_sub.setImageResource(R.drawable.specsub_gray);
		} else {
			holder.img_sub.setImageResource(R.drawable.specsub);
		}

		// New listeners replace the old ones on each bind, so a recycled row's icons act only on
		// the spec it now shows.
		holder.img_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrease stops at zero. At quantity 1, one tap gives 0, grays the minus icon and
				// clears the chip highlight; further taps change nothing.
				if (appSpec.getQuantity() > 0) {
					appSpec.setQuantity(appSpec.getQuantity() - 1);
					holder.tv_quantity.setText(appSpec.getQuantity().toString());
				}

				if (appSpec.getQuantity() <= 0) {
					holder.img_sub.setImageResource(R.drawable.specsub_gray);
				} else {
					holder.img_sub.setImageResource(R.drawable.specsub);
				}

				if (appSpec.getQuantity() > 0) {
					holder.itemName.setBackgroundResource(R.drawable.appoint_type_sel_active_bg);
					holder.itemName.setTextColor(Color.rgb(255, 255, 255));
				} else {
					holder.itemName.setBackgroundResource(R.drawable.appoint_type_sel_bg);
					holder.itemName.setTextColor(Color.rgb(100, 100, 100));
				}
			}
		});

		holder.img_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Increase has no upper bound. From 0, one tap gives 1, which turns the minus icon
				// active and highlights the chip.
				appSpec.setQuantity(appSpec.getQuantity() + 1);
				holder.tv_quantity.setText(appSpec.getQuantity().toString());

				if (appSpec.getQuantity() <= 0) {
					holder.img_sub.setImageResource(R.drawable.specsub_gray);
				} else {
					holder.img_sub.setImageResource(R.drawable.specsub);
				}

				if (appSpec.getQuantity() > 0) {
					holder.itemName.setBackgroundResource(R.drawable.appoint_type_sel_active_bg);
					holder.itemName.setTextColor(Color.rgb(255, 255, 255));
				} else {
					holder.itemName.setBackgroundResource(R.drawable.appoint_type_sel_bg);
					holder.itemName.setTextColor(Color.rgb(100, 100, 100));
				}
			}
		});
		return convertView;
	}
}
