/*
 * Shows the order confirmation screen: a receiver header, a list of order items, point and freight
 * totals, and a submit button. Order data comes from the static orderBuildResponse set before
 * launch or, when that is null, from a build request answered later in OnMessageResponse.
 * Responses from both OrderService instances reach that one callback and are told apart by URL
 * suffix. Build and recalculate responses replace the orders and call setInfo, while the create
 * response opens the order list. The adapter posts message 1 to msgHandler to ask for a
 * recalculation, and an address chosen in AddressListActivity comes back through onActivityResult.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;
import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.adapter.OrderSettleItemsAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.Address;
import com.zendenex.star.protocol.AppOrderInfo;
import com.zendenex.star.protocol.OrderBuildResponse;
import com.zendenex.star.protocol.OrderCalculateRequest;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.service.OrderService;

import java.util.List;

public class OrderSettleActivity extends BaseActivity implements
		OnClickListener, BizResponse {
	private final static int REQUEST_ADDRESS_LIST = 1;
	private final static int REQUEST_PAYMENT = 2;
	private final static int REQUEST_SHIPPING = 3;
	private final static int REQUEST_BONUS = 4;
	private final static int REQUEST_INVOICE = 5;
	private final static int REQUEST_COUPONCODE = 6;
	private final static int PREVIOUS_OPERTION_CHOOSE_PAYMENT = 1;
	private final static int PREVIOUS_OPERTION_CHOOSE_SHIPPING = 2;
	private final static int PREVIOUS_OPERTION_CHOOSE_ADDRESS = 3;
	private final static int PREVIOUS_OPERTION_CHOOSE_BALANCE = 4;

	private int previousOpertion;
	private TextView title;
	private ImageView back;// 返回键
	// 收货人信息
	private LinearLayout ll_receiver;
	private TextView name;// 收货人名字
	private TextView phoneNum;// 收货人电话
	private TextView address;// 收货人地址

	private TextView tv_total_points;
	private TextView tv_total_freight;
	private TextView tv_finalPoint;

	private Handler msgHandler;
	private Address data_address;
	private XListView order_info;
	private List<AppOrderInfo> appOrderInfos;
	private OrderService orderModel;
	/**
	 * Set by the launching screen. onCreate reads it once and then sets it back to null, so a
	 * later launch without a preset value fetches a fresh build from the server.
	 */
	public static OrderBuildResponse orderBuildResponse = null;
	private OrderSettleItemsAdapter orderItemsAdapter;
	private TextView tv_submit;
	/**
	 * Used only for the recalculate request, while build and create go through orderModel; both
	 * instances report to this activity.
	 */
	private OrderService orderService = null;
	private MyDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_settle);

		title = (TextView) findViewById(R.id.top_view_text);
		title.setText("确认订单");
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		order_info = (XListView) findViewById(R.id.order_info);
		order_info.setPullLoadEnable(false);
		order_info.setPullRefreshEnable(false);
		View viewHead = LayoutInflater.from(this).inflate(
				R.layout.order_settle_head, null);
		ll_receiver = (LinearLayout) viewHead.findViewById(R.id.ll_receiver);
		name = (TextView) viewHead.findViewById(R.id.balance_name);
		phoneNum = (TextView) viewHead.findViewById(R.id.balance_phoneNum);
		address = (TextView) viewHead.findViewById(R.id.balance_address);
		ll_receiver.setOnClickListener(this);
		order_info.addHeaderView(viewHead);

		View viewTotalFoot = LayoutInflater.from(this).inflate(
				R.layout.order_settle_total_foot, null);
		tv_total_points = (TextView) viewTotalFoot
				.findViewById(R.id.tv_total_points);
		tv_total_freight = (TextView) viewTotalFoot
				.findViewById(R.id.tv_total_freight);
		order_info.addFooterView(viewTotalFoot);

		View viewFoot = findViewById(R.id.order_settle_foot);
		tv_finalPoint = (TextView) viewFoot.findViewById(R.id.tv_finalPoint);
		tv_submit = (TextView) viewFoot.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		orderItemsAdapter = new OrderSettleItemsAdapter(this);
		order_info.setAdapter(orderItemsAdapter);

		orderModel = new OrderService(this);
		orderModel.addBizResponseListener(this);
		orderService = new OrderService(this);
		orderService.addBizResponseListener(this);

		/* 重新计算运费处理 */
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					OrderCalculateRequest request = new OrderCalculateRequest();
					request.session = Session.getInstance();
					request.orders = appOrderInfos;
					request.receiver = data_address;
					orderService.calculate(request);
				}
			}
		};
		// 将handler传入适配器(OrderSettleItemsAdapter)
		orderItemsAdapter.msgHandler = msgHandler;
		// 初始化收货人信息
		if (orderBuildResponse == null) { // 从新增地址进来：重新生成订单
			// With no preset response, buildOrder is asynchronous and onCreate returns here, so
			// the list stays empty until the build response calls setInfo.
			orderModel.buildOrder();
			return;
		}
		data_address = orderBuildResponse.defaultAddress;
		appOrderInfos = orderBuildResponse.orders;
		setInfo();
		orderBuildResponse = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// Submitting needs a chosen receiver; the current order list and the address id go to
			// createOrder, whose reply is handled under the /order/create.jhtm branch.
			if (data_address == null) {
				MyToastView.toast(this, "请选择收货地址");
			} else {
				orderModel.createOrder(appOrderInfos, data_address.id);
			}
			break;

		case R.id.ll_receiver:
			Intent intent = new Intent(this, AddressListActivity.class);
			intent.putExtra("flag", 1);
			// The reply is matched by REQUEST_ADDRESS_LIST in onActivityResult.
			startActivityForResult(intent, REQUEST_ADDRESS_LIST);
			break;
		default:
			break;
		}
	}

	/* 设置页面的详情细节 */
	public void setInfo() {
		// 收货地址
		setReceiver();

		// 订单列表
		orderItemsAdapter.setList(appOrderInfos);
		// The adapter is given the current list and redrawn before the totals are computed.
		orderItemsAdapter.notifyDataSetChanged();

		// 积分、运费信息
		Long totalPoint = 0l;
		Long totalFreight = 0l;
		// Requires appOrderInfos to be set. An order whose freight is null adds nothing to the
		// freight total.
		for (AppOrderInfo orderInfo : appOrderInfos) {
			totalPoint = totalPoint + orderInfo.getPoint();
			if (orderInfo.getFreight() != null) {
				totalFreight = totalFreight + orderInfo.getFreight();
			}
		}
		tv_finalPoint.setText(new StringBuilder(String.valueOf(totalPoint))
				.append("积分").toString());
		// The subtotal is the grand total minus freight. With points 100 and 50 and freights 10
		// and null, totalPoint is 150 and totalFreight is 10, so the bottom bar shows 150积分, the
		// subtotal shows 140积分 and freight shows 10积分.
		tv_total_points.setText(new StringBuilder(String.valueOf(totalPoint
				- totalFreight)).append("积分").toString());
		tv_total_freight.setText(new StringBuilder(String
				.valueOf(totalFreight)).append("积分").toString());
	}

	/**
	 * Blanks all three fields when no address is set. Otherwise it shows the consignee and phone,
	 * and the area name followed by a space and the street address.
	 */
	private void setReceiver() {
		if (data_address == null) {
			name.setText("");
			phoneNum.setText("");
			address.setText("");
		} else {
			name.setText(data_address.consignee);
			phoneNum.setText(data_address.tel);
			StringBuffer sbf = new StringBuffer();
			sbf.append(data_address.areaName + " ");
			sbf.append(data_address.address);
			address.setText(sbf.toString());
		}
	}

	/**
	 * onNewIntent被调用的时候，更新getIntent返回的Intent为新的Intent。
	 * 
	 * @param intent
	 *            新的Intent。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 处理Intent。
	 * 
	 * @param intent
	 *            要处理的Intent。
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
	}

	/**
	 * 获得业务响应。
	 * 
	 * @param url
	 *            请求的业务url。
	 * @param response
	 *            响应的内容。
	 * @param ajaxStatus
	 *            http请求的状态。
	 */
	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus ajaxStatus) {
		// A successful build fills in the receiver and orders. On failure, only error code 10001
		// is acted on, by opening NewAddressActivity to add an address.
		if (url.endsWith("/order/build.jhtm")) {
			Status res_status = response.getStatus();
			if (res_status.succeed == 1) {
				OrderBuildResponse resp = (OrderBuildResponse) response;
				data_address = resp.defaultAddress;
				appOrderInfos = resp.orders;
				setInfo();
			} else {
				if ("10001".equals(res_status.error_code)) {
					Intent intent = new Intent(this, NewAddressActivity.class);
					intent.putExtra("flag", 1);
					// Request code 1 equals REQUEST_ADDRESS_LIST, so an OK result from the
					// new-address screen that carries an address extra goes through the same
					// branch of onActivityResult.
					startActivityForResult(intent, 1);
				}
			}
		} else if (url.endsWith("/order/create.jhtm")) {
			MyToastView.toast(this, "订单创建成功");
			// 跳转到order页面
			Intent intent = new Intent(this, OrderListActivity.class);
			startActivity(intent);
			// Finishing takes the confirmation screen off the back stack, so Back from the order
			// list does not return to it.
			finish();
		} else if (url.endsWith("/order/recalculate.jhtm")) {
			OrderBuildResponse resp = (OrderBuildResponse) response;
			// A failed recalculation leaves the current orders and totals as they are.
			if (resp.getStatus().succeed != 1) {
				return;
			}
			// Only the orders are replaced, and the receiver chosen earlier stays.
			appOrderInfos = resp.orders;
			setInfo();
		}
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it.
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, and any request code other than REQUEST_ADDRESS_LIST,
		// are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADDRESS_LIST: // 获取收货地址
				if (data != null) {

					String addressJson = data.getStringExtra("address");
					// The address arrives as a JSON string in the address extra and is parsed with
					// fastjson. Only the receiver header is refreshed here; orders and totals are
					// not recalculated.
					data_address = JSON.parseObject(addressJson,
							Address.class);
					setReceiver();
					previousOpertion = PREVIOUS_OPERTION_CHOOSE_ADDRESS;
				}
				break;
			}
		}
	}
}
