/*
 * Shows the cart held in CartService.appCart and lets the user select, delete and check out items.
 * Every service registers this activity as its listener, so all results arrive in
 * OnMessageResponse, told apart by the ending of the request URL. The list adapter reports row
 * changes through messageHandler, which turns them into update or delete calls. Those replies
 * redraw the list through updateShopCart, or reload the whole cart if the status is not a success.
 * Checkout calls buildOrder and passes the build response to OrderSettleActivity through a static
 * field. The cart is reloaded in onResume, on pull-to-refresh and when the settle screen returns.
 */
package com.zendenex.star.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListViewCart;
import com.external.maxwin.view.XListViewCart.IXListViewListenerCart;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.adapter.ShoppingCartAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppCart;
import com.zendenex.star.protocol.AppCartItem;
import com.zendenex.star.protocol.OrderBuildResponse;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.AddressService;
import com.zendenex.star.service.CartService;
import com.zendenex.star.service.MemberService;
import com.zendenex.star.service.OrderService;

import java.util.ArrayList;
import java.util.List;

//购物车
public class ShoppingCartActivity extends BaseActivity implements BizResponse, OnClickListener, IXListViewListenerCart {
	private XListViewCart xlistView;
	private FrameLayout shop_car_null;
	private ShoppingCartAdapter shopCarAdapter;
	private CartService shoppingCartModel;
	private OrderService orderModel;
	private View footerView;
	private TextView shop_cart_footer_total;
	private SharedPreferences shared;
	private Editor editor;
	private TextView settle,tv_delete;
	private ImageView back;
	private AddressService addressModel;
	private ArrayList<String> items = new ArrayList<String>();
	private MemberService memberService;
	private OrderService orderService;
	/**
	 * Row index saved when the adapter asks to open the quantity editor; onActivityResult uses it
	 * to find the item the returned quantity belongs to, so it must still point at the same row
	 * then.
	 */
	private int curPosition;
	private CheckBox select_all;
	private TextView tv_edit,tv_mypoint;
	private LinearLayout ll_edit,ll_points;
	private ImageView img_edit;
	/**
	 * Given to the adapter in setShopCart as parentHandler; it is built in onCreate, so its
	 * messages run on the UI thread.
	 */
	public Handler messageHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);
		shared = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		editor = shared.edit();
		shop_car_null = (FrameLayout) this.findViewById(R.id.shop_car_null);
		ll_edit=(LinearLayout)findViewById(R.id.ll_edit);//编辑
		img_edit=(ImageView)findViewById(R.id.img_edit);//编辑图片
		tv_edit=(TextView)findViewById(R.id.tv_edit);//编辑文字
		ll_edit.setOnClickListener(this);
		xlistView = (XListViewCart) this.findViewById(R.id.shop_car_list);
		// Load-more is off and onLoadMore is empty, so only pull-to-refresh (onRefresh) reloads
		// the cart.
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		//底部
		footerView = findViewById(R.id.footer_btns);
		shop_cart_footer_total = (TextView) footerView.findViewById(R.id.shop_cart_footer_total);//总积分
		settle = (TextView) footerView.findViewById(R.id.settle);
		tv_mypoint=(TextView) footerView.findViewById(R.id.tv_mypoint);//我的积分
		tv_delete=(TextView)footerView.findViewById(R.id.tv_delete);//删除
		tv_delete.setOnClickListener(this);
		tv_delete=(TextView)footerView.findViewById(R.id.tv_delete);
		ll_points=(LinearLayout)footerView.findViewById(R.id.ll_points);//积分
		addressModel = new AddressService(this);
		addressModel.addBizResponseListener(this);
		orderService = new OrderService(this);
		orderService.addBizResponseListener(this);

		settle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checkout needs at least one selected item; before any adapter exists the empty
				// list keeps prodSelected false and the toast is shown.
				List<AppCartItem> ts=shopCarAdapter == null ? new ArrayList<AppCartItem>() : shopCarAdapter.cartItems;
				boolean prodSelected=false;
				for(AppCartItem t:ts)
				{
					if(t.selected)
					{
						prodSelected=true;
						break;
					}
				}
				if(!prodSelected)
				{
					MyToastView.toast(ShoppingCartActivity.this, "请选择礼品");
					return;
				}
				
				// A uid of -1 means no logged-in session, so the user goes to LoginActivity and no
				// order is built.
				if(Session.getInstance().uid==-1)//未登录
				{
					MyToastView.toast(ShoppingCartActivity.this, "请先登录系统");
					Intent intent=new Intent(ShoppingCartActivity.this, LoginActivity.class);
					ShoppingCartActivity.this.startActivity(intent);
					ShoppingCartActivity.this.overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
					return;
				}					
				// The reply comes back in OnMessageResponse under /order/build.jhtm.
				orderService.buildOrder();
			}
		});

		shoppingCartModel = new CartService(this);
		shoppingCartModel.addBizResponseListener(this);
		messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				// MODIFY carries the changed item in obj; its id, quantity and selected flag are
				// sent as they are.
				if (msg.what == ShoppingCartAdapter.CART_CHANGE_MODIFY) {
					AppCartItem p = (AppCartItem) msg.obj;
					shoppingCartModel.updateCartItem(p.id, p.quantity, p.selected);
				}
				
				if(msg.what == ShoppingCartAdapter.CART_CHANGE_MULTIPLY)
				{
					List<Long> cartIds=(List<Long>)msg.obj;
					// arg1 of 1 selects and any other value deselects all ids in obj.
					boolean flag=(msg.arg1==1)?true:false;
					shoppingCartModel.updateMultiplyCartItem(cartIds, flag);
				}
				if(msg.what==ShoppingCartAdapter.DELETE_CARTITEM)
				{
					// The item id comes in arg1, an int; it is widened to Long and put in a
					// one-element list because deleteCartItem takes a list.
					Long cartItemId=new Long(msg.arg1);
					List<Long> s=new ArrayList<Long>();
					s.add(cartItemId);
					shoppingCartModel.deleteCartItem(s);
				}
				if(msg.what==ShoppingCartAdapter.OPEN_QUANTITY_CHG_ACTIVITY)
				{
					// Only the row index is kept here; the new quantity arrives later in
					// onActivityResult with request code 2.
					curPosition=msg.arg1;
				}
			}
		};
		select_all = (CheckBox) this.findViewById(R.id.select_all);
		select_all.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				boolean isChecked = cb.isChecked();
				if (shopCarAdapter == null) {
					return;
				}

				List<Long> cartItemIds=new ArrayList<Long>();
				// Local flags change first so the list redraws at once, before the server answers;
				// every id in the cart is sent, not only the ones whose state changed.
				for (AppCartItem item : shopCarAdapter.cartItems) {
					item.selected = isChecked;
					cartItemIds.add(item.id);
				}
				shoppingCartModel.updateMultiplyCartItem(cartItemIds, isChecked);
				shopCarAdapter.notifyDataSetChanged();
			}
		});

		back = (ImageView) this.findViewById(R.id.top_view_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShoppingCartActivity.this.finish();
			}
		});
		memberService = new MemberService(this);
		memberService.addBizResponseListener(this);
		// The reply lands in the /member/info.jhtm branch, which does nothing with it.
		memberService.getUserInfo(false,false);
		orderModel = new OrderService(this);
		orderModel.addBizResponseListener(this);
	}

	@SuppressLint("NewApi")
	public void setShopCart() {
		if (CartService.appCart.cartItems.size() == 0) {
			shop_car_null.setVisibility(View.VISIBLE);
			xlistView.setVisibility(View.GONE);
		} else {
			shop_cart_footer_total.setText(CartService.appCart.selectedPoint.toString()+"积分");
			xlistView.setVisibility(View.VISIBLE);
			shop_car_null.setVisibility(View.GONE);
			if (shopCarAdapter == null) {
				shopCarAdapter = new ShoppingCartAdapter(this, CartService.appCart.cartItems);
			} else {
				shopCarAdapter.cartItems = CartService.appCart.cartItems;
			}
			xlistView.setAdapter(shopCarAdapter);
			shopCarAdapter.notifyDataSetChanged();
			settle.setEnabled(true);
			// Adapter rows send their changes to messageHandler through this field.
			shopCarAdapter.parentHandler = this.messageHandler;
		}
	}

	/**
	 * Runs after update, updatemultiply or delete replies; unlike setShopCart it uses
	 * shopCarAdapter without creating it, so an earlier cart/list reply must already have built
	 * the adapter.
	 */
	public void updateShopCart() {
		if (CartService.appCart.cartItems.size() == 0) {
			shop_car_null.setVisibility(View.VISIBLE);
			xlistView.setVisibility(View.GONE);
		} else {
			shop_cart_footer_total.setText(CartService.appCart.selectedPoint.toString()+"积分");
			shop_car_null.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
			shopCarAdapter.cartItems = CartService.appCart.cartItems;
			shopCarAdapter.notifyDataSetChanged();
			settle.setEnabled(true);
		}
	}

	public void updataCar() {
		// The adapter holds this same list object, so clearing it also empties the rows until the
		// cartList reply redraws them.
		CartService.appCart.cartItems.clear();
		this.shoppingCartModel.cartList();
	}

	@SuppressLint("NewApi")
	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		
		// Stops the refresh spinner and redraws from CartService.appCart.
		if (url.endsWith("/cart/list.jhtm")) {			
			 xlistView.stopRefresh();
			 xlistView.setRefreshTime();
			setShopCart();
		} else if (url.endsWith("/cart/update.jhtm")||url.endsWith("/cart/updatemultiply.jhtm")||url.endsWith("/cart/delete.jhtm")) {
			SignalDataResponse<AppCart> resp=(SignalDataResponse)response;
			// A succeed value of 1 redraws from appCart; any other status reloads the full list so
			// the screen is rebuilt from a fresh reply.
			if(resp.getStatus().succeed==1)
				updateShopCart();
			else
			{
				this.shoppingCartModel.cartList();
			}
		} else if (url.endsWith("/receiver/list.jhtm")) {// 收货地址
			// With no saved address the user goes to NewAddressActivity with flag 2; otherwise
			// OrderSettleActivity starts with request code 1, and its result reloads the cart.
			if (addressModel.addressList.size() == 0) {
				Intent intent = new Intent(this, NewAddressActivity.class);
				intent.putExtra("flag", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			} else {
				Intent intent = new Intent(this, OrderSettleActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		}else if(url.endsWith("/cart/update.jhtm"))
		{
			updateShopCart();
		}
		else if(url.endsWith("/order/build.jhtm"))
		{
			// On error code 10001 it returns before storing the response, so OrderSettleActivity
			// is not opened.
			OrderBuildResponse resp=(OrderBuildResponse)response;
			if("10001".equals(resp.getStatus().error_code))//还没有收货地址：先新增，再去结算
			{
				Intent intent=new Intent(this, NewAddressActivity.class);
				intent.putExtra("flag", 2);
				startActivity(intent);
				return;
			}
			// Passed through a static field, not the Intent, so it must be set before
			// startActivity.
			OrderSettleActivity.orderBuildResponse=resp;
			Intent intent=new Intent(this, OrderSettleActivity.class);
			startActivity(intent);
		}
		else if (url.endsWith("/member/info.jhtm")) {
			
		}
	}

	@Override
	public void onRefresh(int id) {
		this.shoppingCartModel.cartList();		
	}

	@Override
	public void onLoadMore(int id) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the settle screen opened from the address reply; request 2 returns an
		// edited quantity as a string extra.
		if (requestCode == 1) {
			this.shoppingCartModel.cartList();
		} else if (requestCode == 2) {// 修改结束
			if (data != null) {
				// For example "3" becomes 3, is stored on the row at curPosition and is sent with
				// that row's current selected flag; text that is not a number makes
				// Integer.valueOf throw NumberFormatException.
				Integer qty = Integer.valueOf(data.getStringExtra("quantity"));				
				AppCartItem cartItem=shopCarAdapter.cartItems.get(curPosition);
				cartItem.quantity=qty;
				shoppingCartModel.updateCartItem(cartItem.id, cartItem.quantity,cartItem.selected);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen comes back to the front, so cart changes made elsewhere
		// show up here.
		this.shoppingCartModel.cartList();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.tv_delete://删除
				final MyDialog mDialog;
		    	String title = "提醒";
		    	String message = "确定删除选中商品?";
		    	mDialog = new MyDialog(this,title,message);
		    	
		    	final List<Long> cartItemIds=new ArrayList<Long>();
		    	// Collects the ids of the selected items; if there are none it shows a toast and
		    	// leaves the switch without opening the dialog.
		    	for (AppCartItem item : shopCarAdapter == null ? new ArrayList<AppCartItem>() : shopCarAdapter.cartItems) {
					if(item.selected)
					{
						cartItemIds.add(item.id);
					}
				}
		    	if(cartItemIds.size()==0)
		    	{
		    		MyToastView.toast(this, "请选择要删除的商品");
		    		break;
		    	}
		    	mDialog.show();
		    	// The final id list is captured here, so confirming deletes exactly the items that
		    	// were selected when delete was tapped.
		    	mDialog.positive.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						shoppingCartModel.deleteCartItem(cartItemIds);
					}
				});
		    	mDialog.negative.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				break;
			case R.id.ll_edit://编辑
				// The label text acts as the mode flag: 编辑 switches to delete mode, hiding points
				// and settle and showing delete; any other text switches back.
				if(tv_edit.getText().toString().equals("编辑"))
				{
					tv_edit.setText("完成");
					img_edit.setVisibility(View.GONE);
					ll_points.setVisibility(View.INVISIBLE);//积分
					settle.setVisibility(View.GONE);//结算
					tv_delete.setVisibility(View.VISIBLE);//删除					
				}
				else
				{
					tv_edit.setText("编辑");
					img_edit.setVisibility(View.VISIBLE);
					ll_points.setVisibility(View.VISIBLE);
					settle.setVisibility(View.VISIBLE);
					tv_delete.setVisibility(View.GONE);		
					
				}
				break;
		}
		
	}
}
