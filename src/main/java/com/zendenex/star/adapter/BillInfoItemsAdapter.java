/*
 * Shows the items of one bill as rows of image, name with spec and quantity, reading from the
 * public billItems list that the caller fills. Images load through ImageUtils.delayLoadImage; an
 * item without an image hides the image view, and a recycled row shows it again when the next item
 * has one.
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
import com.zendenex.star.protocol.AppBillItem;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/** 清单详情：清单里的物料 */
public class BillInfoItemsAdapter extends BaseAdapter {

	/**
	 * Filled by the caller; rows follow it after notifyDataSetChanged.
	 */
	public List<AppBillItem> billItems = new ArrayList<AppBillItem>();

	private Context context;
	private LayoutInflater inflater;

	public BillInfoItemsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return billItems.size();
	}

	@Override
	public Object getItem(int position) {
		return billItems.get(position);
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
			convertView = inflater.inflate(R.layout.bill_info_item, null);
			holder.prod_image = (ImageView) convertView.findViewById(R.id.prod_image);
			holder.prod_name = (TextView) convertView.findViewById(R.id.prod_name);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppBillItem billItem = billItems.get(position);
		// isNotBlank is false for null, empty or whitespace-only paths, so such items get no image
		// request.
		if (StringUtils.isNotBlank(billItem.getImage())) {
			// Set back to visible because a recycled row may have been hidden for an item without
			// an image.
			holder.prod_image.setVisibility(View.VISIBLE);
			ImageUtils.delayLoadImage(context, billItem.getImage(), holder.prod_image);
		} else {
			// 自定义项没有图片
			holder.prod_image.setVisibility(View.GONE);
		}
		if (billItem.getSpec() != null) {
			// The spec follows the name with no separator: name "A" and spec "B" show as "AB".
			holder.prod_name.setText(billItem.getName() + billItem.getSpec());
		} else {
			holder.prod_name.setText(billItem.getName());
		}
		// The quantity follows "X ", so 3 is shown as "X 3".
		holder.quantity.setText("X " + billItem.getQuantity());
		return convertView;
	}

	class ViewHolder {
		private ImageView prod_image;
		private TextView prod_name;
		private TextView quantity;
	}
}
