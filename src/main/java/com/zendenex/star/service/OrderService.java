/*
 * Sends order requests to the server through the inherited aq and mContext: view, list, confirm
 * receipt, delivery query, build, create, cancel and recalculate. Each request builds a
 * BeeCallback that parses the JSON reply with fastjson into a typed response. The callback then
 * hands that response to the inherited callback(url, response, status) and stops if it returns
 * false; otherwise it forwards the response to OnMessageResponse. Every request except calculate
 * sends the current Session serialized as JSON. Only getOrderList writes shared state, filling
 * order_list and paginated from the page described by orderListPagination.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppOrderInfo;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.OrderBuildResponse;
import com.zendenex.star.protocol.OrderCalculateRequest;
import com.zendenex.star.protocol.OrderExpressResponse;
import com.zendenex.star.protocol.Paginated;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;

import java.util.ArrayList;
import java.util.List;

public class OrderService extends BaseService {

	/**
	 * Set only by a successful list reply, so it stays null until the first one and keeps its old
	 * value after a failed reply.
	 */
	public Paginated paginated;
	/**
	 * Serialized as the pagination parameter on every getOrderList call and never changed in this
	 * class, so the page requested is whatever this object holds at call time.
	 */
	public Pagination orderListPagination = new Pagination();
	/**
	 * Replaced rather than appended to on each successful list reply.
	 */
	public ArrayList<AppOrderInfo> order_list = new ArrayList<AppOrderInfo>();
	public String upop_tn = "";
	public OrderService(Context context) {
		super(context);
	}

	/**
	 * Fetches one order by sn and id while a progress dialog shows; the parsed reply is passed on
	 * to listeners but not stored here.
	 */
	public void getOrderInfo(String sn, Long id) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					// The parse sits inside the try block, so malformed JSON is only printed and
					// no message reaches listeners.
					SignalDataResponse<AppOrderInfo> response = JSON.parseObject(jo, new TypeReference<SignalDataResponse<AppOrderInfo>>() {});
					// The base class decides whether the reply should be handled; false ends
					// handling here for every request in this class.
					if (!OrderService.this.callback(url, response, status)) {
						return;
					}
					// A null parse result passes the base check but is not forwarded.
					if (null != response) {
						OnMessageResponse(url, response, status);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Session session = Session.getInstance();
		cb.url("/order/view.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(session))
		  .param("sn", sn)
		  .param("id", id);
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		// aq.progress ties the dialog to this request so it shows while the call runs.
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	public void getOrderList(String type,String keyword) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<AppOrderInfo> response = JSON.parseObject(jo, new TypeReference<ListResponse<AppOrderInfo>>() {});
					if (!OrderService.this.callback(url, response, status)) {
						return;
					}
					if (null != response) {
						// A value of 1 marks success; any other value leaves order_list and
						// paginated unchanged, but the response is still forwarded.
						if (response.status.succeed == 1) {
							// Clearing before adding means a successful reply with no data empties
							// the list. For example, a page with 0 orders leaves order_list empty
							// instead of showing the previous page.
							order_list.clear();
							List<AppOrderInfo> data = response.data;
							if (null != data && data.size() > 0) {
								order_list.addAll(data);
							}
							paginated = response.paginated;
						}
						OnMessageResponse(url, response, status);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Session session = Session.getInstance();
		cb.url("/order/list.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(session))
		  .param("keyword", keyword)
		  .param("pagination", JSON.toJSONString(orderListPagination))
		  .param("type", type);
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Unlike getOrderInfo, this call shows no progress dialog and does not wrap the parse in
	 * try/catch.
	 */
	public void confirmReceived(String sn) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus ajaxstatus) {
				StatusResponse response = JSON.parseObject(jo, StatusResponse.class);
				if (!OrderService.this.callback(url, response, ajaxstatus)) {
					return;
				}
				OnMessageResponse(url, response, ajaxstatus);	
			}
		};
		cb.url("/order/confirmReceive.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(Session.getInstance()))
		  .param("sn", sn);
		aq.ajax(cb);
	}
	
	/**
	 * The ordersn argument is sent under the parameter name sn.
	 */
	public void orderExpress(String ordersn) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				OrderExpressResponse response = JSON.parseObject(jo, OrderExpressResponse.class);
				if (!OrderService.this.callback(url, response, status)) {
					return;
				}
				OnMessageResponse(url, response, status);
			}
		};
		cb.url("/order/delivery_query.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(Session.getInstance()))
		  .param("sn", ordersn);
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Sends only the session; the reply is parsed into the same OrderBuildResponse type that
	 * calculate uses.
	 */
	public void buildOrder() {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					OrderBuildResponse response = JSON.parseObject(jo, OrderBuildResponse.class);
					if (!OrderService.this.callback(url, response, status)) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/order/build.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	public void createOrder(List<AppOrderInfo> orderInfos, Long receiverId) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<AppOrderInfo> response = JSON.parseObject(jo, new TypeReference<ListResponse<AppOrderInfo>>() {});
					// Unlike getOrderList, a reply whose succeed is not 1 is not forwarded at all,
					// so listeners hear only about successful creations.
					if (!OrderService.this.callback(url, response, status) || response.status.succeed != 1) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/order/create.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(Session.getInstance()))
		  .param("orderinfos", JSON.toJSONString(orderInfos))
		  .param("receiverId", receiverId);
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	public void orderCancle(String sn, AppOrderInfo.CancelReason cancelReason) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus ajaxstatus) {
				StatusResponse response = JSON.parseObject(jo, StatusResponse.class);
				if (!OrderService.this.callback(url, response, ajaxstatus)) {
					return;
				}
				OnMessageResponse(url, response, ajaxstatus);
			}
		};
		cb.url("/order/cancel.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(Session.getInstance()))
		  .param("sn", sn)
		  .param("cancelReason", cancelReason);
		aq.ajax(cb);
	}
	
	public void calculate(OrderCalculateRequest request) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus ajaxstatus) {
				OrderBuildResponse response = JSON.parseObject(jo, OrderBuildResponse.class);
				if (!OrderService.this.callback(url, response, ajaxstatus)) {
					return;
				}
				OnMessageResponse(url, response, ajaxstatus);
			}
		};
		cb.url("/order/recalculate.jhtm").type(String.class)
		  .param("orderCalculateRequest", JSON.toJSONString(request));
		aq.ajax(cb);
	}
}
