/*
 * Lists the user's orders under a status filter and lets each row cancel, confirm receipt or open
 * the order's details. onCreate reads a flag and keyword from the intent, attaches an
 * OrderListAdapter whose parentHandler is messageHandler, and requests the list from OrderService.
 * Row actions reach messageHandler as messages, which start service calls or open
 * OrderInfoActivity. Every reply comes back to OnMessageResponse: a list reply rebuilds the
 * adapter from orderModel.order_list, while a cancel or confirm reply fetches that single order
 * again so its row can be replaced in place.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.adapter.OrderListAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppOrderInfo;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.OrderService;

import java.util.Map;

public class OrderListActivity extends BaseActivity implements BizResponse,XListView.IXListViewListener,View.OnClickListener{
	
	private static final int REQUEST_ALIPAY = 7;

	private static final int REQUEST_Pay_Web = 8;
	private static final int REQUEST_CANCELORDER = 6;
	private static final int REQUEST_SUBMITREVIEW = 5;
	private TextView title;
	private ImageView back;
	private XListView xlistView;
	private OrderService orderModel;
	/**
	 * Status filter sent with every list request; empty when the intent has none, then set to all,
	 * completed or cancelled by the tabs.
	 */
	private String flag;
	private View null_paView;
	public Handler messageHandler;
	private OrderListAdapter tradeAdapter;
	private TextView tv_allorders;
	private TextView tv_completes;
	private TextView tv_cancels;
	private String keyword=null;
	/**
	 * Sn of the order last cancelled or confirmed, kept so the reply handler can fetch that order
	 * again.
	 */
	private String curHandleOrderSn = null; 
	private String entryFlag;

	private  static final  int REQUEST_UPPay = 10;

	private String UPPay_mMode = "00";
	private AppOrderInfo order_info;
	private MyDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Resources rs = getBaseContext().getResources();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");
		if(flag==null){
			flag="";
		}
		keyword=intent.getStringExtra("keyword");
		entryFlag=flag;
		title=(TextView)findViewById(R.id.top_view_text);
		back=(ImageView)findViewById(R.id.top_view_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderListActivity.this.finish();
				
			}
		});
		tv_allorders=(TextView)findViewById(R.id.tv_allorders);
		tv_completes=(TextView)findViewById(R.id.tv_completes);
		tv_cancels=(TextView)findViewById(R.id.tv_cancels);
		tv_allorders.setOnClickListener(this);
		tv_completes.setOnClickListener(this);
		tv_cancels.setOnClickListener(this);
		
		null_paView=findViewById(R.id.null_pager);
		xlistView=(XListView)findViewById(R.id.trade_list);
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this,1);
		
		tradeAdapter=new OrderListAdapter(OrderListActivity.this);
		xlistView.setAdapter(tradeAdapter);
		
		orderModel = new OrderService(OrderListActivity.this);
		orderModel.addBizResponseListener(this);
		
		// 1: cancel order, 2: confirm receipt, 4: open order details
		messageHandler = new Handler(){
			
			public void handleMessage(Message msg) {
				
				if(msg.what == 1){
					@SuppressWarnings("unchecked")
					Map<String, Object> mpObj = (Map<String, Object>)msg.obj;
					AppOrderInfo.CancelReason cancelReason = (AppOrderInfo.CancelReason) mpObj.get("cancelReason");
					String orderSn = (String) mpObj.get("orderSn");
					curHandleOrderSn = orderSn;
					orderModel.orderCancle(orderSn,cancelReason);
				} else if(msg.what == 2){
					String orderSn = (String) msg.obj;
					curHandleOrderSn = orderSn;
					orderModel.confirmReceived(orderSn);
				}else if(msg.what == 4){
					Intent intent=new Intent(OrderListActivity.this,OrderInfoActivity.class);
					 // Only the sn is passed, so OrderInfoActivity falls back to an id of -1.
					 intent.putExtra("sn", (String)msg.obj);
					startActivity(intent);
				}  
				
				
			};
		};
	
		// The adapter sends row actions through this handler, so it is set before the first list
		// is loaded.
		tradeAdapter.parentHandler = messageHandler;
		orderModel.getOrderList(flag,keyword); 

}
	
	public void setOrder(){
		Resources rs = getBaseContext().getResources();
		String no_data = rs.getString(R.string.no_data);
		
		// An empty list shows the placeholder view instead of the list.
		if(orderModel.order_list.size() == 0){
			null_paView.setVisibility(View.VISIBLE);
			xlistView.setVisibility(View.GONE);
		}else{
			null_paView.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
		}
		// The adapter's rows are replaced by the service's order_list rather than appended to.
		tradeAdapter.list.clear();
		tradeAdapter.list.addAll(orderModel.order_list);
		tradeAdapter.notifyDataSetChanged();
		tradeAdapter.parentHandler = messageHandler;
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
	Resources rs = getBaseContext().getResources();
		    // Refresh and load-more indicators are stopped for every reply, whatever its URL.
		    xlistView.stopRefresh();
			xlistView.stopLoadMore();
			if(url.endsWith("/order/list.jhtm")) {
				xlistView.setRefreshTime();
				// Load-more is enabled only while the paginated reply reports more pages, that is,
				// when more is not 0.
				if(orderModel.paginated.more==0){
					xlistView.setPullLoadEnable(false);
				}else{
					xlistView.setPullLoadEnable(true);
				}
				setOrder();
			} else if(url.endsWith("/order/cancel.jhtm")){
				// The order is fetched again by sn alone; its view reply replaces the matching row
				// below.
				orderModel.getOrderInfo(curHandleOrderSn,null);
				MyToastView.toast(this, "取消成功");
			} else if(url.endsWith("/order/confirmReceive.jhtm")){
				orderModel.getOrderInfo(curHandleOrderSn,null);
				MyToastView.toast(this, "确认收货成功");
			}  else if(url.endsWith("/order/view.jhtm")){
				AppOrderInfo orderInfo = (AppOrderInfo)((SignalDataResponse)response).data;
				
				// Finds the row with the same sn and puts the fresh order in its place; if none
				// matches, the rows stay as they were but the list is still redrawn.
				for(int i=0;i<tradeAdapter.list.size();i++){
					if(tradeAdapter.list.get(i).getSn().equals(orderInfo.getSn())){
						tradeAdapter.list.set(i, orderInfo);
						break;
					}
				}
				
				tradeAdapter.notifyDataSetChanged();
				return;
			}  
					
	}
	@Override
	public void onRefresh(int id) {
		// Refresh restarts at page 1 and empties the adapter before the request, so old rows are
		// not mixed with the new list.
		orderModel.orderListPagination.page=1;
		tradeAdapter.list.clear();
		orderModel.getOrderList(flag,keyword);
		
	}


	@Override
	public void onLoadMore(int id) {
		// Load-more advances the page counter shared with the service; the list reply then
		// rebuilds the adapter from order_list.
		orderModel.orderListPagination.page++;
		orderModel.getOrderList(flag,keyword);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// Each tab sets its filter, restarts at page 1, reloads, and colours itself green while
		// greying the other two.
		case R.id.tv_completes:
			flag="completed";
			orderModel.orderListPagination.page=1;
			tradeAdapter.list.clear();
			orderModel.getOrderList(flag,keyword);
			
			tv_completes.setTextColor(Color.rgb(51, 205, 114));
			tv_allorders.setTextColor(Color.rgb(100, 100, 100));
			tv_cancels.setTextColor(Color.rgb(100, 100, 100));
			break;
		case R.id.tv_allorders:
			flag="all";
			orderModel.orderListPagination.page=1;
			tradeAdapter.list.clear();
			orderModel.getOrderList(flag,keyword);
			
			tv_allorders.setTextColor(Color.rgb(51, 205, 114));
			tv_completes.setTextColor(Color.rgb(100, 100, 100));
			tv_cancels.setTextColor(Color.rgb(100, 100, 100));
			break;
		case R.id.tv_cancels:
			flag="cancelled";
			orderModel.orderListPagination.page=1;
			tradeAdapter.list.clear();
			orderModel.getOrderList(flag,keyword);
			
			tv_cancels.setTextColor(Color.rgb(51, 205, 114));
			tv_completes.setTextColor(Color.rgb(100, 100, 100));
			tv_allorders.setTextColor(Color.rgb(100, 100, 100));
			break;

		}
		
	
		
	}

}
