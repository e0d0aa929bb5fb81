/*
 * Drives the lottery flow against the server: fetching an appointment and a lucky draw not yet
 * drawn, submitting a draw, and submitting the prize receiver's details. Each callback parses a
 * single-object response. It forwards that response through OnMessageResponse only when the
 * inherited callback check passes and status.succeed equals 1, so failed replies reach no
 * listener. Any exception, including one from a null status, ends the callback silently with
 * nothing printed. Every request carries the serialized session.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.protocol.AppLottery;
import com.zendenex.star.protocol.AppLuckyDraw;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;

public class LotteryService extends BaseService {

	public String productDesc, productParam;

	public LotteryService(Context context) {
		super(context);
	}

	/**
	 * Shows a hold-on dialog while asking for the user's appointment that has not yet had a draw.
	 */
	public void getUnlotteredAppoint() {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppAppoint> appoints = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppAppoint>>(){});
					if (LotteryService.this.callback(url, appoints, status)) {
						// Succeed is checked after the callback check, so a reply the base class
						// accepts but that reports failure is dropped here.
						if(appoints.status.succeed == 1){
							OnMessageResponse(url, appoints, status);
						}
					}
				} catch(Exception e){ }
			}
		};
		cb.url("/lottery/get_unlotteryed_appoint.jhtm").type(String.class)
				.param("session", JSON.toJSONString(Session.getInstance()));

		MyProgressDialog myDialog = new MyProgressDialog(mContext,
				mContext.getResources().getString(R.string.hold_on));

		aq.progress(myDialog.mDialog).ajax(cb);
	}

	/**
	 * Runs the same kind of query as the appointment request, but sends it without a progress
	 * dialog.
	 */
	public void getUnlotteredLuckyDraw() {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppLuckyDraw> luckyDraw = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppLuckyDraw>>(){});
					if (LotteryService.this.callback(url, luckyDraw, status)) {
						if(luckyDraw.status.succeed == 1){
							OnMessageResponse(url, luckyDraw, status);
						}
					}

				} catch(Exception e){ }
			}
		};

		cb.url("/lottery/get_unlotteryed_luckydraw.jhtm").type(String.class)
				.param("session", JSON.toJSONString(Session.getInstance()));

		aq.ajax(cb);
	}
	
	/**
	 * Submits a draw for the given lucky draw and reference id; a successful reply is parsed as an
	 * AppLottery record.
	 */
	public void submitLottery(Long luckyDrawId,Long refId) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppLottery> lottery = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppLottery>>(){});
					
					if (LotteryService.this.callback(url, lottery, status)) {
						if(lottery.status.succeed == 1){
							OnMessageResponse(url, lottery, status);
						}
					}

				} catch(Exception e){ }

			}

		};

		cb.url("/lottery/submitLottery1.jhtm").type(String.class)
				.param("luckyDrawId", luckyDrawId)
				.param("refId", refId)
				.param("session",
						JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext,
				mContext.getResources().getString(R.string.hold_on));

		aq.progress(myDialog.mDialog).ajax(cb);
	}
	
	/**
	 * Sends delivery details for an existing lottery id. Each string goes as its own parameter,
	 * and the reply is parsed the same way as the reply to submitLottery.
	 */
	public void submitreceiver(Long lotteryId,String receiverPhone,String recieverConsignee,String receiverAddress){
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppLottery> lottery = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppLottery>>(){});
					
					if (LotteryService.this.callback(url, lottery, status)) {
						if(lottery.status.succeed == 1){
							OnMessageResponse(url, lottery, status);
						}
					}

				} catch (Exception e) { }

			}

		};

		cb.url("/lottery/submitreceiver.jhtm").type(String.class)
				.param("lotteryId", lotteryId)
				.param("receiverPhone",
						receiverPhone)
				.param("recieverConsignee",
						recieverConsignee)
				.param("receiverAddress",
						receiverAddress)
				.param("session",
						JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog myDialog = new MyProgressDialog(mContext,
				mContext.getResources().getString(R.string.hold_on));

		aq.progress(myDialog.mDialog).ajax(cb);
		
	}

}
