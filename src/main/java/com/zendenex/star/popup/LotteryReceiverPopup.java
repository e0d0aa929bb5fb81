/*
 * Collects a lottery winner's delivery details in a full-screen popup and submits them through
 * LotteryService. The constructor registers this popup as the service's response listener and then
 * builds the view, so the reply to submitreceiver comes back through OnMessageResponse. Confirming
 * checks the three fields in order. The editor actions step focus from name to phone to address,
 * and a success reply shows a toast and dismisses the popup.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppLottery;
import com.zendenex.star.service.LotteryService;
import com.zendenex.star.util.CommonUtils;

public class LotteryReceiverPopup extends BasePopup implements BizResponse {

	private LotteryService lotteryService;
	private Handler parentHandler;
	private int msgwhat;
	private AppLottery lottery;
	private EditText tv_consignee, tv_phone, tv_address;

	public LotteryReceiverPopup(Activity context, Handler parentHandler,
			int msgwhat, AppLottery lottery) {
		super(context, parentHandler, true);
		this.msgwhat = msgwhat;
		this.parentHandler = parentHandler;
		this.lottery = lottery;
		lotteryService = new LotteryService(context);
		// Registered before init wires the confirm button, so the reply to a submit from this
		// popup reaches OnMessageResponse below.
		lotteryService.addBizResponseListener(this);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.lottery_receiver_popup, null);
		((TextView)view.findViewById(R.id.tv_prizeName)).setText("恭喜您抽中"+lottery.getPrizeName());
		
		tv_consignee = (EditText) view.findViewById(R.id.tv_consignee);
		tv_phone = (EditText) view.findViewById(R.id.tv_phone);
		tv_address = (EditText) view.findViewById(R.id.tv_address);
		view.findViewById(R.id.btnOk).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the first empty field is reported, checked as name, then phone,
						// then address; a field holding only spaces has nonzero length and passes.
						if (tv_consignee.getText().length() == 0) {
							MyToastView.toast(context, "请输入姓名");
						} else if (tv_phone.getText().length() == 0) {
							MyToastView.toast(context, "请输入手机号");
						} else if (tv_address.getText().length() == 0) {
							MyToastView.toast(context, "请输入收货地址");
						} else {
							// Argument order is lottery id, phone, consignee, address, which
							// differs from the on-screen order of the fields.
							lotteryService.submitreceiver(lottery.getId(),
									tv_phone.getText().toString(), tv_consignee
											.getText().toString(), tv_address
											.getText().toString());
						}
					}
				});
		tv_consignee.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Send IME action or a hardware Enter key moves focus on to the phone field;
				// returning true consumes the event so the default editor action does not also
				// run.
				if(actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					tv_phone.requestFocus();
					return true;
				} else {
					return false;
				}
			}
		});
		tv_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					tv_address.requestFocus();
					return true;
				} else {
					return false;
				}
			}
		});
		tv_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// In the last field the keyboard is closed instead of moving focus, and the
					// user still has to tap confirm to submit.
					CommonUtils.closeKeyboard(tv_address, context);
					return true;
				} else {
					return false;
				}
			}
		});
		// Tapping the root view, the area around the form, dismisses the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The empty listeners make these panels clickable, so taps on them are consumed and do not
		// fall through to the root view's dismiss listener.
		view.findViewById(R.id.frm_btm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		view.findViewById(R.id.frm_top).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void showAsDropDown(View parent) {
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);

	}

	@Override
	public void OnMessageResponse(String url, Response jo, AjaxStatus status) {
		// Any reply whose URL ends with the submit path is treated as success; the response body
		// and status are not read here.
		if (url.endsWith("/lottery/submitreceiver.jhtm")) {
			MyToastView.toast(context, "提交成功");
			dismiss();
		}
	}

}
