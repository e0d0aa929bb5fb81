/*
 * Shows the shopping cart as rows grouped under company headers, with quantity buttons, selection
 * checkboxes and a long-press menu on each row. Every change is reported to parentHandler as a
 * Message; the adapter itself only changes selected and quantity on the items in the list it was
 * given. A company header is drawn only on the first item of a run of items from the same company,
 * so the list is expected to arrive grouped by company. Row views are recycled through a
 * ViewHolder tag, so getView rebinds every field and listener on each call.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.activity.ProductDetailActivity;
import com.zendenex.star.popup.PopupMenu;
import com.zendenex.star.popup.PopupMenuClickListener;
import com.zendenex.star.protocol.AppCartItem;
import com.zendenex.star.protocol.AppProduct;
import com.zendenex.star.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** 购物车*/
public class ShoppingCartAdapter extends BaseAdapter {
	
	/**
	 * Message.what codes sent to parentHandler. MODIFY carries a partial AppCartItem, MULTIPLY
	 * carries a list of item ids with arg1 as the checked state, DELETE_CARTITEM carries the id in
	 * arg1, and OPEN_QUANTITY_CHG_ACTIVITY carries the row position in arg1.
	 */
	public static int CART_CHANGE_REMOVE = 1;
	public static int CART_CHANGE_MODIFY = 2;
	public static int CART_CHANGE_CHANGE1 = 3;
	public static int CART_CHANGE_CHANGE2 = 4;
	public static int CART_CHANGE_MULTIPLY = 5;
	public static int OPEN_QUANTITY_CHG_ACTIVITY = 6;
	public static int DELETE_CARTITEM = 7;
	
	public Handler parentHandler;
	/**
	 * The list passed to the constructor is kept as the same reference, so changes made by the
	 * caller or by this adapter are seen by both sides.
	 */
	public List<AppCartItem> cartItems;

	private LayoutInflater inflater;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A scratch counter shared by every row's quantity buttons; each handler reloads it from the
	 * text field before using it.
	 */
	private int i;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private MyDialog mDialog;

	public ShoppingCartAdapter(Context context, List<AppCartItem> cartItems) {
		this.context = context;
		this.cartItems = cartItems;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cartItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cartItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		i = 0;
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.shopping_cart_cell, null);
			viewHolder.prod_image = (ImageView) view.findViewById(R.id.prod_image);
			viewHolder.prod_name = (TextView) view.findViewById(R.id.prod_name);
			viewHolder.point = (TextView) view.findViewById(R.id.point);
			viewHolder.prodsn = (TextView) view.findViewById(R.id.prodsn);
			viewHolder.decrease = (TextView) view.findViewById(R.id.decrease);
			viewHolder.quantity = (EditText) view.findViewById(R.id.quantity);
			viewHolder.increase = (TextView) view.findViewById(R.id.increase);
			viewHolder.item_select = (CheckBox) view.findViewById(R.id.item_select);
			viewHolder.ll_prod = (LinearLayout) view.findViewById(R.id.ll_prod);
			viewHolder.company_selected = (CheckBox)view.findViewById(R.id.company_select);
			viewHolder.ll_company = (LinearLayout) view.findViewById(R.id.ll_company);
			viewHolder.tv_company = (TextView) view.findViewById(R.id.tv_companyname);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final AppCartItem cartItem = cartItems.get(position);
		// 商品图片
		ImageUtils.delayLoadImage(context, cartItem.product.getImage(), viewHolder.prod_image);
		// The previous item is compared so that a company header is drawn only where the company
		// id changes; position 0 always gets a header.
		AppCartItem preCartItem = null;
		if(position > 0 ){
			preCartItem = cartItems.get(position - 1);
		}
		final AppProduct product = cartItem.product;
		viewHolder.quantity.setText(String.valueOf(cartItem.quantity));
		viewHolder.prod_name.setText(cartItem.product.getName());
		viewHolder.point.setText("兑换积分: " + cartItem.point.toString());
		viewHolder.prodsn.setText("礼品编号: " + product.getSn());
		viewHolder.item_select.setChecked(cartItem.selected == null ? false : cartItem.selected);
		if(preCartItem != null 
				&& preCartItem.product.getCompany().getId().compareTo(cartItem.product.getCompany().getId())== 0){
			viewHolder.ll_company.setVisibility(View.GONE);
		}else{
			// The header checkbox shows the combined state of the whole company, read again on
			// each bind.
			viewHolder.company_selected.setChecked(getCompanySelected(cartItem.product.getCompany().getId()));
			viewHolder.ll_company.setVisibility(View.VISIBLE);
			viewHolder.tv_company.setText(cartItem.product.getCompany().getShortAreaName());
		}
		
		viewHolder.ll_prod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProd(cartItem);
			}
		});
		viewHolder.company_selected.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Applies the header's new state to every item with the same company id and
				// collects their ids, so one MULTIPLY message covers them all;
				// notifyDataSetChanged then redraws the item checkboxes to match.
				boolean isChecked = ((CheckBox)view).isChecked();
				List<Long> cartItemIds = new ArrayList<Long>();
				for(AppCartItem item:cartItems){
					if(sameId(item.product.getCompany().getId(), cartItem.product.getCompany().getId())){
						item.selected = isChecked;
						cartItemIds.add(item.id);
					}
				}
				Message msg = new Message();
				msg.what = CART_CHANGE_MULTIPLY;
				msg.arg1 = isChecked?1:0;
				msg.obj = cartItemIds;
				parentHandler.sendMessage(msg);
				notifyDataSetChanged();
			}
		});
		
		viewHolder.ll_prod.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Menu index 0 opens the product and index 1 asks the handler to delete the item;
				// both close the menu.
				final PopupMenu menu = new PopupMenu(context,new String[]{"查看该礼品",
						"删除该礼品"});
				menu.setPopupMenuClickListener(new PopupMenuClickListener(){
					@Override
					public void onClick(int index) {
						if(index == 0){
							openProd(cartItem);
							menu.dismiss();
						}else if(index ==1){
							Message msg = new Message();
							msg.what = DELETE_CARTITEM;
							// The Long id is narrowed with intValue() to fit into the int arg1.
							msg.arg1 = cartItem.id.intValue();
							parentHandler.sendMessage(msg);
							menu.dismiss();
						}
					}
				});
				menu.show();
				// Returning true consumes the long press, so the row's click listener does not
				// also open the product.
				return true;
			}
		});
		
		
		viewHolder.decrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity text must parse as an integer, or Integer.valueOf throws. A value
				// of 1 is left unchanged, so the quantity never drops below 1: "3" becomes 2, "1"
				// stays 1.
				i = Integer.valueOf(viewHolder.quantity.getText().toString());
				if (i > 1)
					viewHolder.quantity.setText(String.valueOf(--i));
				// The item's quantity is read back from the field, so the stored value always
				// matches what is shown.
				cartItem.quantity = Integer.valueOf(viewHolder.quantity.getText().toString());
				updateCartItem(cartItem);
			}

		});
		viewHolder.increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no upper bound here: "5" becomes 6.
				i = Integer.valueOf(viewHolder.quantity.getText().toString());
				viewHolder.quantity.setText(String.valueOf(++i));
				cartItem.quantity = Integer.valueOf(viewHolder.quantity.getText().toString());
				updateCartItem(cartItem);
			}

		});

		// Tapping the quantity field does not edit in place; it posts the row position so the
		// handler can open a separate quantity editor.
		viewHolder.quantity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = OPEN_QUANTITY_CHG_ACTIVITY;
				msg.arg1 = position;
				parentHandler.sendMessage(msg);
			}
		});

		//item选中
		viewHolder.item_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only this item changes; the company header is not refreshed until the next
				// rebind.
				cartItem.selected = ((CheckBox) view).isChecked();
				updateCartItem(cartItem);
			}
		});

		return view;
	}
	/**
	 * Returns true only when every item of the company has selected set to TRUE; a null selected
	 * counts as unselected. If no item matches the company, the result is true.
	 */
	private boolean getCompanySelected(Long companyId){
		for(AppCartItem item:cartItems){
			if(sameId(item.product.getCompany().getId(), companyId)){
				if(item.selected == null || item.selected == false)
					return false;
			}
		}
		return true;
	}

	/** compares two ids by value, treating two nulls as equal */
	private static boolean sameId(Long first, Long second){
		return first == null ? second == null : first.equals(second);
	}
		
	/**
	 * Sends a new AppCartItem that carries only id, selected and quantity, so the handler gets a
	 * small update rather than the live list element.
	 */
	private void updateCartItem(final AppCartItem cartItem){
		Message msg = new Message();
		msg.what = CART_CHANGE_MODIFY;
		AppCartItem item = new AppCartItem();
		item.id = cartItem.id;
		item.selected = cartItem.selected;
		item.quantity = cartItem.quantity;
		msg.obj = item;
		parentHandler.sendMessage(msg);
	}

	class ViewHolder {
		private ImageView prod_image;
		private TextView prod_name;
		private TextView point;
		private TextView prodsn;
		private TextView decrease;
		private EditText quantity;
		private TextView increase;
		private CheckBox item_select;
		private LinearLayout ll_prod;
		private CheckBox company_selected;
		private LinearLayout ll_company;
		private TextView tv_company;
		
	}

	/**
	 * Opens ProductDetailActivity with the product id as the "productId" extra, using the
	 * adapter's context.
	 */
	private void openProd(AppCartItem cartItem) {
		AppProduct product = cartItem.product;
		Intent intent = new Intent(context,
				ProductDetailActivity.class);
		intent.putExtra("productId",
				product.getId());
		context.startActivity(intent);
	}
}
