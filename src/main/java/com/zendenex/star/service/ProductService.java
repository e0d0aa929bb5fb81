/*
 * Fetches product data. view and the list calls parse JSON into response objects, while
 * productDesc and productParam keep raw HTML in instance fields. For the JSON calls, a response
 * reaches OnMessageResponse only if the inherited callback check passes and its status flag equals
 * 1. For the HTML calls, listeners receive a null response and must read productDesc or
 * productParam from this instance. The same instance therefore has to serve both the request and
 * the read.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppProduct;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;

public class ProductService extends BaseService {

	/**
	 * Last HTML body returned by productDesc; keeps the previous value until a new non-null body
	 * arrives.
	 */
	public String productDesc;
	public String productParam;
	
	public ProductService(Context context) {
		super(context);
	}
	
	public void view(Long productId) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppProduct> response = JSON.parseObject(jo, new TypeReference<SignalDataResponse<AppProduct>>() {});
					// Both conditions must hold: a response accepted by the check but with succeed
					// 0 is dropped, and any exception, including a null status, is swallowed
					// without output.
					if (!ProductService.this.callback(url, response, status) || response.status.succeed != 1) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {}
			}
		};
		// Only the product id is sent here; no session parameter is added.
		cb.url("/product/info.jhtm").type(String.class)
		  .param("productId", productId);
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	public void productDesc(Long productId) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String html, AjaxStatus status) {
				try {
					if (null != html) {
						productDesc = html;
						// The body is stored before listeners run and the response argument is
						// null, so listeners read the field.
						OnMessageResponse(url, null, status);
					}
				} catch (Exception e) {}
			}
		};
		cb.url("/product/productdesc.jhtm").type(String.class)
		  .param("productId", productId)
		  .param("os", "android");
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.ajax(cb);
	}
	
	public void productParam(Long productId) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String html, AjaxStatus status) {
				try {
					if (null != html) {
						// Same pattern as productDesc, storing into productParam instead.
						productParam = html;
						OnMessageResponse(url, null, status);
					}
				} catch (Exception e) {}
			}
		};
		cb.url("/product/productparam.jhtm").type(String.class)
		  .param("productId", productId);
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.ajax(cb);
	}
	
	public void list(Long companyId, Long brandId, Long productCategoryId, Long startPoint, Long endPoint, AppProduct.OrderType orderType, Pagination pagination) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<AppProduct> response = JSON.parseObject(jo, new TypeReference<ListResponse<AppProduct>>() {});
					// The null check comes before getStatus, so a null parse result returns
					// instead of throwing.
					if (!ProductService.this.callback(url, response, status) || null == response || response.getStatus().succeed != 1) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/product/list.jhtm").type(String.class)
		  .param("productCategoryId", productCategoryId)
		  .param("orderType", orderType);
		// Price bounds are sent only when non-null and not negative: startPoint 0 is sent, while
		// -1 or null leaves the parameter out.
		if (null != startPoint && startPoint > -1) {
			cb.param("startPoint", startPoint);
		}
		if (null != endPoint && endPoint > -1) {
			cb.param("endPoint", endPoint);
		}
		// The other filters are handed to param unchanged, whatever their value.
		cb.param("brandId", brandId)
		  .param("pagination", JSON.toJSONString(pagination))
		  .param("companyId", companyId)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Same acceptance rules as list, sending only pagination and session.
	 */
	public void hotlist(Pagination pagination) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<AppProduct> response = JSON.parseObject(jo, new TypeReference<ListResponse<AppProduct>>() {});
					if (!ProductService.this.callback(url, response, status) || null == response || response.getStatus().succeed != 1) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/product/hotlist.jhtm").type(String.class)
		  .param("pagination", JSON.toJSONString(pagination))
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
