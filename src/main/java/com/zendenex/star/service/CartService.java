/*
 * Client calls for the shopping cart. Each reply is parsed into SignalDataResponse<AppCart>, and
 * when its succeed flag is 1 the cart it carries replaces the static appCart. cartList and
 * addCartItem also copy the cart id and token into Session, and addCartItem stores them in the
 * userInfo preferences file. Unlike the bill calls, the two update methods notify listeners even
 * when BaseService.callback reports an error.
 */
package com.zendenex.star.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppCart;
import com.zendenex.star.protocol.AppCartItem;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;

import java.util.ArrayList;
import java.util.List;

public class CartService extends BaseService {
	
	/**
	 * Static, so the latest cart received by any CartService instance is seen by all of them. It
	 * stays an empty AppCart until a reply with succeed 1 arrives.
	 */
	public static AppCart appCart = new AppCart();

	public Address address;
	public int order_id;
	public String orderInfoJsonString;

	public ArrayList<AppCartItem> balance_cartItems = new ArrayList<AppCartItem>();//待结算的product
	
	public CartService(Context mContext) {
		super(mContext);
	}

	public void cartList() {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppCart> response = JSON.parseObject(jo,new TypeReference<SignalDataResponse<AppCart>>(){});
					if (CartService.this.callback(url, response, status)) {
						// BaseService.callback can return true with succeed not 1 when error_desc
						// is empty. This extra test keeps such a reply from replacing the cart or
						// reaching listeners.
						if(response.status.succeed==1){
							appCart=response.data;
							// Session is serialized into the session parameter of later requests,
							// so they carry this cart id and token.
							Session.getInstance().cartId=appCart.cartId;
							Session.getInstance().cartToken=appCart.cartToken;
							CartService.this.OnMessageResponse(url, response, status);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/cart/list.jhtm").type(String.class)
				.param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext,
				mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	public void updateMultiplyCartItem(List<Long> cartItemIds,boolean selected){
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppCart> response = JSON.parseObject(jo,new TypeReference<SignalDataResponse<AppCart>>(){});
					// Its result is unused: it runs only for the toast and session-expiry
					// handling. Listeners are called afterwards whatever it returned, so they must
					// check the status themselves.
					CartService.this.callback(url, response, status);
					if(response.status.succeed==1){
						appCart=response.data;
					}
					CartService.this.OnMessageResponse(url, response, status);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The item ids travel as one JSON array string, and selected applies to all of them.
		cb.url("/cart/updatemultiply.jhtm").type(String.class).param("session", JSON.toJSONString(Session.getInstance()))
		.param("cartItemIds", JSON.toJSONString(cartItemIds)).param("selected", selected);
		MyProgressDialog pd = new MyProgressDialog(mContext,mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	public void updateCartItem(Long cartItemId,int quantity,boolean selected) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppCart> response = JSON.parseObject(jo,new TypeReference<SignalDataResponse<AppCart>>(){});
					CartService.this.callback(url, response, status);
					if(response.status.succeed==1){
						appCart=response.data;
					}
					CartService.this.OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/cart/update.jhtm").type(String.class).param("id",cartItemId)
		.param("quantity",quantity).param("selected", selected).param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext,
				mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	public void deleteCartItem(List<Long> cartItemId) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppCart> response = JSON.parseObject(jo,new TypeReference<SignalDataResponse<AppCart>>(){});
					if (CartService.this.callback(url, response, status)) {
						if(response.status.succeed==1){
							appCart=response.data;
						}
						// Listeners are called only when the base check passes, while the cart is
						// replaced only when succeed is also 1.
						CartService.this.OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/cart/delete.jhtm").type(String.class).param("id", JSON.toJSONString(cartItemId))
				.param("session",JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext,
				mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	public void addCartItem(Long productId,int quantity) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppCart> response = JSON.parseObject(jo,new TypeReference<SignalDataResponse<AppCart>>(){});
					// Any exception in this callback is dropped without a stack trace, and
					// listeners are not called.
					if (CartService.this.callback(url, response, status)) {
						if(response.status.succeed==1){
							Session.getInstance().cartId=response.data.cartId;
							Session.getInstance().cartToken=response.data.cartToken;
							appCart=response.data;
							//把返回的购物车页存入到本地文件
							SharedPreferences shared = CartService.this.mContext.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
							// This is the same userInfo file that the forced logout in BaseService
							// rewrites, and that logout leaves these two keys in place.
							SharedPreferences.Editor editor = shared.edit();
							editor.putLong("cartId", response.data.cartId);
							editor.putString("cartToken", response.data.cartToken);
							editor.commit();
							// Notification comes after the commit, so a listener reading userInfo
							// sees the new cart id and token.
							CartService.this.OnMessageResponse(url, response, status);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		cb.url("/cart/add.jhtm").type(String.class).param("productId", productId)
		.param("quantity", quantity)
		.param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext,
				mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

}
