/*
 * Binds gift products with image, name, optional brand, number and point price, and forwards a tap
 * on a row to parentHandler. Rows are recycled through a ViewHolder kept in the view tag, and
 * every field is rebound on each call.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppProduct;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/** 积分兑换：热门礼品。点击礼品发 6（obj 为礼品）给 parentHandler */
public class HotProductListAdapter extends BaseAdapter {

	/**
	 * Must be set before rows can be tapped, as onClick sends to it directly.
	 */
	public Handler parentHandler;
	public List<AppProduct> list = new ArrayList<AppProduct>();

	private Context context;
	private LayoutInflater inflater;

	public HotProductListAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.hot_product_item, null);
			holder.prod_image = (ImageView) convertView.findViewById(R.id.prod_image);
			holder.prodname = (TextView) convertView.findViewById(R.id.prodname);
			holder.brandname = (TextView) convertView.findViewById(R.id.brandname);
			holder.prodsn = (TextView) convertView.findViewById(R.id.prodsn);
			holder.point = (TextView) convertView.findViewById(R.id.point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AppProduct product = list.get(position);
		ImageUtils.delayLoadImage(context, product.getImage(), holder.prod_image);
		holder.prodname.setText(product.getName());
		// The brand line is hidden when no AppBrand is attached; the VISIBLE call in the other
		// branch is needed because a recycled row may have been hidden for an earlier product.
		if (product.getAppBrand() != null) {
			holder.brandname.setText("品牌:" + product.getAppBrand().getName());
			holder.brandname.setVisibility(View.VISIBLE);
		} else {
			holder.brandname.setVisibility(View.GONE);
		}
		holder.prodsn.setText("礼品编号:" + product.getSn());
		holder.point.setText("兑换积分:" + product.getPoint());

		// The whole row is the tap target, and the listener is replaced on each bind, so a
		// recycled row reports the product it now shows rather than the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 6;
				msg.obj = product;
				parentHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView prod_image;
		private TextView prodname;
		private TextView brandname;
		private TextView prodsn;
		private TextView point;
	}
}
