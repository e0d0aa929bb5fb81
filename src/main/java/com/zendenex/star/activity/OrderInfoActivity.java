/*
 * Shows one order's details and lets the user confirm receipt or cancel it. onCreate reads the
 * order sn and id from the launching intent and places header and footer views around the item
 * list. It then registers this activity as the OrderService listener and requests the order. Every
 * server reply lands in OnMessageResponse, which branches on the URL suffix: a view reply stores
 * the order and calls setInfo to fill the screen, while confirm-receive and cancel replies request
 * the order again so the screen shows its new status. Pull-to-refresh sends the same request, and
 * both buttons start requests whose results return through that same callback.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.adapter.OrderInfoItemsAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.popup.OrderCancelReasonPopup;
import com.zendenex.star.protocol.AppOrderInfo;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.OrderService;
import com.zendenex.star.util.CommonUtils;

import java.util.Map;

public class OrderInfoActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener,BizResponse {
	private  static int REQUEST_CANCELORDER = 6;
	private TextView orderno;
	private TextView orderstatus;
	private TextView totalpoint;
	private TextView receiverName;
	private TextView shippingmethod;
	private TextView express_progress;
	private TextView express_time; 
	private TextView receiverPhone;
	private TextView receiverAddress;
	private TextView tv_itemscount;
	private TextView point;
	private TextView freight;
	private TextView createdate;
	private TextView orderStatus;
	private TextView order_memo;
	private TextView tv_trackingInfo;
	private Button btn_confirmReceive;
	private Button btn_cancel;
	private TextView title;
	private ImageView back;
	private LinearLayout ll_receiver;
	private LinearLayout ll_delivery;
	private XListView lv_order_info;
	/**
	 * Both come from the launching intent and are passed together on every order request; orderId
	 * is -1 when the intent has no id extra.
	 */
	private String orderSn;
	private Long orderId;
	private OrderService orderModel;
	/**
	 * Null until the first view reply arrives; setInfo and both button handlers read it.
	 */
	private AppOrderInfo orderInfo = null;
	private OrderInfoItemsAdapter orderItemsAdapter;
	private View viewHeader;
	private View viewFooter;
	private LinearLayout ll_buttons;
	private LinearLayout ll_shipping;
	/**
	 * Created on the first cancel tap and reused afterwards, so it keeps the order sn it was given
	 * at that moment.
	 */
	private OrderCancelReasonPopup orderCancelReasonPopup = null;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		Intent intent=getIntent();
		orderSn = intent.getStringExtra("sn");
		orderId = intent.getLongExtra("id", -1L);
		back=(ImageView)findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderInfoActivity.this.finish();
				
			}
		});
		// message 1 comes from the cancel-reason popup with the chosen reason
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					@SuppressWarnings("unchecked")
					Map<String, Object> mpObj = (Map<String, Object>)msg.obj;
					AppOrderInfo.CancelReason cancelReason = (AppOrderInfo.CancelReason) mpObj.get("cancelReason");
					String orderSn = (String) mpObj.get("orderSn");
					orderModel.orderCancle(orderSn,cancelReason);
				}
				
			};
		};
		lv_order_info=(XListView)findViewById(R.id.lv_order_info);
		// Load-more is off and onLoadMore is empty, so only pull-to-refresh triggers a reload.
		lv_order_info.setPullLoadEnable(false);
		lv_order_info.setPullRefreshEnable(true);
		lv_order_info.setXListViewListener(this,1);
		
		// Header and footer are inflated without a parent and added to the list, so they scroll
		// with the item rows; their child views are looked up in these inflated views, not in the
		// activity layout.
		viewHeader=LayoutInflater.from(this).inflate(R.layout.order_info_head, null);	
		lv_order_info.addHeaderView(viewHeader);	 
		
		viewFooter=LayoutInflater.from(this).inflate(R.layout.order_info_footer, null);
		lv_order_info.addFooterView(viewFooter);
		ll_delivery=(LinearLayout)viewHeader.findViewById(R.id.ll_delivery);
		orderStatus=(TextView)viewHeader.findViewById(R.id.orderStatus);;
		receiverName=(TextView)viewHeader.findViewById(R.id.receiverName);
		receiverPhone=(TextView)viewHeader.findViewById(R.id.receiverPhone);
		receiverAddress=(TextView)viewHeader.findViewById(R.id.receiverAddress);
		tv_itemscount=(TextView)viewHeader.findViewById(R.id.tv_itemscount);
		express_progress=(TextView)viewHeader.findViewById(R.id.express_progress);
		express_time=(TextView)viewHeader.findViewById(R.id.express_time);
		orderno=(TextView)viewFooter.findViewById(R.id.orderno);
		createdate=(TextView)viewFooter.findViewById(R.id.createdate);
		// The buttons and their container belong to the activity layout itself, so they are found
		// with the activity's findViewById.
		btn_confirmReceive= (Button)findViewById(R.id.btn_confirmReceive);
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		ll_buttons=(LinearLayout)findViewById(R.id.ll_buttons);
		btn_confirmReceive.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		point=(TextView)viewFooter.findViewById(R.id.point);
		totalpoint=(TextView)viewFooter.findViewById(R.id.totalpoint);
		freight=(TextView)viewFooter.findViewById(R.id.freight);
		order_memo=(TextView)viewFooter.findViewById(R.id.order_memo);
		shippingmethod=(TextView)viewFooter.findViewById(R.id.shippingmethod);
		ll_shipping=(LinearLayout)viewFooter.findViewById(R.id.ll_shipping);
		tv_trackingInfo=(TextView)viewFooter.findViewById(R.id.trackingInfo);
		orderModel=new OrderService(this);
		orderModel.addBizResponseListener(this);
		// First load; the reply arrives later in OnMessageResponse, and the views stay empty until
		// then.
		orderModel.getOrderInfo(orderSn,orderId);
	

}
	
	/**
	 * Copies the fields of orderInfo into the views; it runs after every view reply, so each
	 * branch sets both the shown and the hidden state.
	 */
	public void setInfo () {
		orderStatus.setText(orderInfo.getOrderStatusName());
		orderno.setText(orderInfo.getSn());
		createdate.setText(CommonUtils.formatDateTime(orderInfo.getCreateDate()));
		
		// The delivery block appears only when a last express entry exists and has text; otherwise
		// it is hidden.
		if(orderInfo.getLastExpressInfo()!=null&&orderInfo.getLastExpressInfo().context!=null){
			express_progress.setText(orderInfo.getLastExpressInfo().context);
			express_time.setText(orderInfo.getLastExpressInfo().time);
			ll_delivery.setVisibility(View.VISIBLE);
		}else{
			ll_delivery.setVisibility(View.GONE);
		}
		
		// The adapter is created and attached on the first call only; later calls just hand it the
		// new order and redraw.
		if(orderItemsAdapter==null){
			orderItemsAdapter=new OrderInfoItemsAdapter(this);
			orderItemsAdapter.orderInfo = orderInfo;
			lv_order_info.setAdapter(orderItemsAdapter);
			orderItemsAdapter.notifyDataSetChanged();
		
		}
		orderItemsAdapter.orderInfo = orderInfo;
		orderItemsAdapter.notifyDataSetChanged();
		
		receiverName.setText(orderInfo.getConsignee());
		receiverPhone.setText(orderInfo.getPhone());
		 tv_itemscount.setText("共计"+orderInfo.getQuantity()+"件商品");
		 // The area name gets two leading spaces and one trailing space, then the street address
		 // follows.
		 StringBuffer sbf = new StringBuffer();;
		sbf.append("  "+orderInfo.getAreaName()+" ");
		sbf.append(orderInfo.getAddress());
		receiverAddress.setText(sbf.toString());
		
		
		// Missing freight counts as zero. The total line shows the order's points, the freight
		// line the freight, and the goods line their difference: with 500 points and 20 freight
		// the lines read 500, 20 and 480 积分.
		long freightPoint=0;
		
		if(orderInfo.getFreight()!=null){
			freightPoint=orderInfo.getFreight();
		}
		totalpoint.setText(String.valueOf(orderInfo.getPoint().toString())+"积分");
		freight.setText(String.valueOf(String.valueOf(freightPoint))+"积分");
		point.setText(String.valueOf(String.valueOf(orderInfo.getPoint()-freightPoint))+"积分");
		order_memo.setText(orderInfo.getMemo());
		
		// The freight is appended to the shipping method name only when it is positive, for
		// example the name followed by (20积分).
		if(orderInfo.getFreight()!=null&&orderInfo.getFreight()>0){
			shippingmethod.setText(orderInfo.getShippingMethodName()+"("+orderInfo.getFreight()+"积分)");
		}else{
			shippingmethod.setText(orderInfo.getShippingMethodName());
		}
		// Tracking text is filled only for express shipping; for any other method the whole
		// shipping block is hidden.
		if(orderInfo.getShippingMethod()==AppOrderInfo.ShippingMethod.express ){
			tv_trackingInfo.setText(orderInfo.getTrackingInfo());
		}else{
			ll_shipping.setVisibility(View.GONE);
		}
		
		if(orderInfo.isConfirmReceiveEnable()){
	        btn_confirmReceive.setVisibility(View.VISIBLE);
		}else{
			btn_confirmReceive.setVisibility(View.GONE);
		}
		
		if(orderInfo.isCancelEnable()){
			btn_cancel.setVisibility(View.VISIBLE);
		}else{
			btn_cancel.setVisibility(View.GONE);
		}
		
		// The button bar is hidden when neither button is shown, so this check depends on the two
		// visibility settings just above.
		if(btn_confirmReceive.getVisibility()==View.VISIBLE || btn_cancel.getVisibility() ==View.VISIBLE){
			ll_buttons.setVisibility(View.VISIBLE);
		}else{
			ll_buttons.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent only; orderSn and orderId keep the values read in onCreate.
		setIntent(intent);
	}	

	@Override
	public  void OnMessageResponse(String url,Response response, AjaxStatus status) {
		// Replies are told apart by URL suffix; any other URL is ignored.
		if(url.endsWith("/order/view.jhtm")) {
			// Ends a running pull-to-refresh before the new data is shown.
			lv_order_info.stopRefresh();
			// A view reply is treated as a SignalDataResponse whose data is an AppOrderInfo.
			orderInfo = (AppOrderInfo)((SignalDataResponse)response).data; 
			setInfo();
		} else if(url.endsWith("/order/confirmReceive.jhtm")){
			MyToastView.toast(this, R.string.successful_operation);
			// Reloads the order so the status and buttons reflect the confirmed receipt.
			orderModel.getOrderInfo(orderSn,orderId);
		} else if(url.endsWith("/order/cancel.jhtm")){
			orderModel.getOrderInfo(orderSn,orderId);
			MyToastView.toast(this, "取消成功");
		} 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh(int id) {
		// Refresh reloads the same order with the sn and id from the intent.
		orderModel.getOrderInfo(orderSn,orderId);
	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.btn_confirmReceive:
				 Resources resource =this.getBaseContext().getResources();                          
	             String message =  "请收到货后，再确认收货！是否继续?";
	             String title =resource.getString(R.string.prompt);
				
				// Receipt is confirmed only when the user presses the dialog's positive button,
				// which dismisses the dialog and sends the order's sn.
				final MyDialog confirmReceive = new MyDialog(this,title,message);
				confirmReceive.show();
				confirmReceive.positive.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						confirmReceive.dismiss();
						orderModel.confirmReceived(orderInfo.getSn());
					}
				});
				confirmReceive.negative.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						confirmReceive.dismiss();
					}
				});
				
				
				break;
			case R.id.btn_cancel:
				// The popup is given handler and posts message 1 back to it with the chosen reason
				// and order sn, and the handler then calls orderCancle.
				if(orderCancelReasonPopup == null){
					orderCancelReasonPopup = new OrderCancelReasonPopup(OrderInfoActivity.this,handler,orderInfo.getSn(),1);
				}
				orderCancelReasonPopup.showAsDropDown(btn_cancel);
				
				break;
		}
		
	}
	
	
	
}
