/*
 * Shows product search results in a list view, either two products per row or one per row,
 * depending on listType. getCount and getView both read listType and the shared list, so the row
 * count and the row layout stay consistent with each other. Each row is built fresh and filled
 * from the products at its indexes. Clicks do not act directly: they post a Message carrying the
 * clicked AppProduct to parentHandler, and the owner of that handler decides whether to open the
 * product or add it to the cart.
 */
package com.zendenex.star.adapter;

import android.content.Context;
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

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppProduct;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/** 礼品列表*/
public class SearchResultAdapter extends BaseAdapter {
	
	/**
	 * Message.what codes that parentHandler receives. Row and card clicks send OPEN_PROD, the
	 * add-to-cart buttons send ADD_CART, and OrderInfoClickListener sends SEL_ATTRIBUTE_OPTION.
	 */
	public final static int HANDLER_REQUEST_TYPE_OPEN_PROD = 1;
	public final static int HANDLER_REQUEST_TYPE_ADD_CART = 2;
	public final static int HANDLER_REQUEST_TYPE_SEL_ATTRIBUTE = 3;
	public final static int HANDLER_REQUEST_TYPE_SEL_ATTRIBUTE_OPTION = 4;
	/**
	 * Values for listType: TABLE pairs two products per row, LIST shows one product per row.
	 */
	public final static int LIST_TYPE_TABLE = 1;
	public final static int LIST_TYPE_LIST = 2;
	
	/**
	 * Receives every click message, so it must be assigned before the first click on any row.
	 */
	public Handler parentHandler;
	/**
	 * Filled in place by the owner, so the owner should notify the adapter after changing it.
	 */
	public List<AppProduct> list = new ArrayList<AppProduct>(20);
	public int listType = LIST_TYPE_TABLE;

	private LayoutInflater inflater;
	private Context context;

	public SearchResultAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Table rows hold two products each, so this is the size divided by two, rounded up: 5
		// products give 2 full rows plus 1 half row, 3 in total; 0 products give 0 rows.
		if (listType == LIST_TYPE_TABLE) {
			return list.size() % 2 > 0 ? list.size() / 2 + 1 : list.size() / 2;
		} else {
			return list.size();
		}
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
	public View getView(int position, View view, final ViewGroup parent) {
		// a new row is always inflated; the recycled view is not reused
		View vi;
		if (listType == LIST_TYPE_TABLE) {
			final ViewHolder holder = new ViewHolder();
			vi = inflater.inflate(R.layout.search_result_cell_table, null);
			//left
			holder.left_image = (ImageView) vi
					.findViewById(R.id.left_image);
			holder.left_prodname = (TextView) vi
					.findViewById(R.id.left_prodname);
			holder.left_brandname = (TextView) vi
					.findViewById(R.id.left_brandname);
			holder.left_prodsn = (TextView) vi
					.findViewById(R.id.left_prodsn);
			holder.left_point = (TextView) vi
					.findViewById(R.id.left_point);
			holder.btn_left_addtocart = (Button) vi.findViewById(R.id.btn_left_addtocart);
			//right
			holder.right_image = (ImageView) vi
					.findViewById(R.id.right_image);
			holder.right_prodname = (TextView) vi
					.findViewById(R.id.right_prodname);
			holder.right_brandname = (TextView) vi
					.findViewById(R.id.right_brandname);
			holder.right_prodsn = (TextView) vi
					.findViewById(R.id.right_prodsn);
			holder.right_point = (TextView) vi
					.findViewById(R.id.right_point);
			holder.btn_right_addtocart = (Button) vi.findViewById(R.id.btn_right_addtocart);
			holder.ll_left = (LinearLayout) vi.findViewById(R.id.ll_left);
			holder.ll_right = (LinearLayout) vi.findViewById(R.id.ll_right);
			// 左侧图
			final AppProduct product = list.get(position*2);
			ImageUtils.delayLoadImage(context, product.getImage(), holder.left_image);
			holder.left_prodname.setText(product.getName());
			// A product without a brand hides the brand line with GONE, so no empty label takes
			// space.
			if(null != product.getAppBrand()){
				holder.left_brandname.setText("品牌:" + product.getAppBrand().getName());
				holder.left_brandname.setVisibility(View.VISIBLE);
			}else{
				holder.left_brandname.setVisibility(View.GONE);
			}
			
			holder.left_prodsn.setText("礼品编号:" + product.getSn());
			// getPoint() must be non-null here, since toString() is called on it.
			holder.left_point.setText("兑换积分:" + product.getPoint().toString());
			// The product is captured as final, so each listener sends the product of its own
			// cell, not whatever the row shows later.
			holder.ll_left.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					msg.what = HANDLER_REQUEST_TYPE_OPEN_PROD;
					msg.obj = product;
					parentHandler.sendMessage(msg);
				}
			});
			holder.btn_left_addtocart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					msg.what = HANDLER_REQUEST_TYPE_ADD_CART;
					msg.obj = product;
					parentHandler.sendMessage(msg);
				}
			});
			
			//右侧图
			if (list.size() > position*2 + 1) {
				final AppProduct rightproduct = list.get(position*2 + 1);
				ImageUtils.delayLoadImage(context, rightproduct.getImage(), holder.right_image);
				holder.right_prodname.setText(rightproduct.getName());
				if(null !=rightproduct.getAppBrand()){
					holder.right_brandname.setText("品牌:" + rightproduct.getAppBrand().getName());
					holder.right_brandname.setVisibility(View.VISIBLE);
				}else{
					holder.right_brandname.setVisibility(View.GONE);
				}
				holder.right_prodsn.setText("礼品编号:" + rightproduct.getSn());
				holder.right_point.setText("兑换积分:" + rightproduct.getPoint().toString());
				holder.ll_right.setVisibility(View.VISIBLE);
				holder.ll_right.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View arg0) {
						Message msg = new Message();
						msg.what = HANDLER_REQUEST_TYPE_OPEN_PROD;
						msg.obj = rightproduct;
						parentHandler.sendMessage(msg);
					}
				});
				holder.btn_right_addtocart.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Message msg = new Message();
						msg.what = HANDLER_REQUEST_TYPE_ADD_CART;
						msg.obj = rightproduct;
						parentHandler.sendMessage(msg);
					}
				});
			} else {
					// INVISIBLE rather than GONE keeps the empty right cell's space in the row.
					holder.ll_right.setVisibility(View.INVISIBLE);
			}
		
		} else {
			ListViewHolder holder = new ListViewHolder();
			vi = inflater.inflate(R.layout.search_result_cell_list, null);
			holder.ll_prod =(LinearLayout) vi.findViewById(R.id.ll_prod);
			holder.prod_image = (ImageView) vi.findViewById(R.id.prod_image);
			holder.prodname = (TextView) vi.findViewById(R.id.prodname);
			holder.brandname = (TextView) vi.findViewById(R.id.brandname);
			holder.prodsn = (TextView) vi.findViewById(R.id.prodsn);
			holder.point = (TextView) vi.findViewById(R.id.point);
			holder.addtocart = (Button) vi.findViewById(R.id.addtocart);
			// In list mode the row index is the product index itself.
			final AppProduct product = list.get(position);
			ImageUtils.delayLoadImage(context, product.getImage(), holder.prod_image);
			holder.prodname.setText(product.getName());
			if(null!=product.getAppBrand()){
				holder.brandname.setText("品牌:" + product.getAppBrand().getName());
				holder.brandname.setVisibility(View.VISIBLE);
			}else{
				holder.brandname.setVisibility(View.GONE);
			}
			
			holder.prodsn.setText("礼品编号:" + product.getSn());
			holder.point.setText("兑换积分:" + product.getPoint().toString());
			holder.ll_prod.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					msg.what = HANDLER_REQUEST_TYPE_OPEN_PROD;
					msg.obj = product;
					parentHandler.sendMessage(msg);
				}
			});
			holder.addtocart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					msg.what = HANDLER_REQUEST_TYPE_ADD_CART;
					msg.obj = product;
					parentHandler.sendMessage(msg);
				}
			});

		}

		return vi;
	}

	/**
	 * Used only as a local bundle of view references while a row is filled; it is not attached to
	 * the view as a tag.
	 */
	class ViewHolder {
		//左边
		private ImageView left_image;
		private TextView left_prodname;
		private TextView left_brandname;
		private TextView left_prodsn;
		private TextView left_point;
		private Button btn_left_addtocart;
		//右边
		private ImageView right_image;
		private TextView right_prodname;
		private TextView right_brandname;
		private TextView right_prodsn;
		private TextView right_point;
		private Button btn_right_addtocart;
		//左边
		private LinearLayout ll_left;
		//右边
		private LinearLayout ll_right;
	}
	class ListViewHolder {
		private LinearLayout ll_prod;
		private ImageView prod_image;
		private TextView prodname;
		private TextView brandname;
		private TextView prodsn;
		private TextView point;
		private Button addtocart;
	}

	/**
	 * Sends the stored sn with what SEL_ATTRIBUTE_OPTION when a view is clicked.
	 */
	class OrderInfoClickListener implements View.OnClickListener {
		private String sn;
		
		public OrderInfoClickListener(String sn) {
			this.sn = sn;
		}

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = HANDLER_REQUEST_TYPE_SEL_ATTRIBUTE_OPTION;
			msg.obj = this.sn;
			// Calls handleMessage directly rather than sendMessage, so the handler runs at once on
			// the clicking thread instead of being queued.
			parentHandler.handleMessage(msg);
		}
		
	}
}
