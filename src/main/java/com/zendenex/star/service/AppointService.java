/*
 * Sends appointment requests to the server: list, sample list, view, save, set sample, submit
 * review and cancel. Each method builds a callback that parses the JSON reply into a response type
 * and, in most of them, forwards it through OnMessageResponse only when the base class callback
 * check returns true. Each request carries the Session singleton as JSON and shows a "hold on"
 * progress dialog while it runs. Parse exceptions inside a callback are printed and swallowed, so
 * listeners get no call for that request.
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
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;
import com.zendenex.star.util.GPSLocation;

public class AppointService extends BaseService {
	
	public AppointService(Context context){
		super(context);
	}
	
	/**
	 * Loads one page of appointments, filtered by the given appointment status string, as a
	 * ListResponse of AppAppoint.
	 */
	public void list(Pagination pagination, String appointStatus){
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {

					ListResponse<AppAppoint> response = JSON.parseObject(json, new TypeReference<ListResponse<AppAppoint>>(){});
					
					if (AppointService.this.callback(url, response, status)) {
						
						OnMessageResponse(url, response, status);
	
					}
	
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/appoint/list.jhtm").type(String.class)
		.param("pagination", JSON.toJSONString(pagination))
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("appointStatus", appointStatus);
		
		// aq.progress shows this dialog while the request runs and closes it when the request
		// completes.
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Uses the same list endpoint as list but sends isSample true and no appointStatus, so the
	 * server's sample filter picks the rows.
	 */
	public void samplelist(Pagination pagination){
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {

					ListResponse<AppAppoint> response = JSON.parseObject(json, new TypeReference<ListResponse<AppAppoint>>(){});
					
					if (AppointService.this.callback(url, response, status)) {
						
						OnMessageResponse(url, response, status);
	
					}
	
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/appoint/list.jhtm").type(String.class)
		.param("pagination", JSON.toJSONString(pagination))
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("isSample", true);
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Fetches a single appointment by id; the reply carries one AppAppoint in a
	 * SignalDataResponse.
	 */
	public void view(Long id){
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {

					SignalDataResponse<AppAppoint> response = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppAppoint>>(){});
					
					if (AppointService.this.callback(url, response, status)) {
						
						OnMessageResponse(url, response, status);
	
					}
	
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/appoint/view.jhtm").type(String.class)
		.param("id", id)
		.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Posts the whole appointment as JSON, with the city code and city name read from the
	 * GPSLocation singleton when the request is built.
	 */
	public void save(AppAppoint appAppoint){
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				try {

					SignalDataResponse<AppAppoint> response = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppAppoint>>(){});
					// This callback passes every parsed reply straight to OnMessageResponse, with
					// no base class callback check first.
					OnMessageResponse(url, response, status);


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/appoint/save.jhtm").type(String.class).param("appoint", JSON.toJSONString(appAppoint))
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("cityCode", GPSLocation.getInstance().getCityCode())
		.param("cityName", GPSLocation.getInstance().getCityName());
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Marks or unmarks appointment id as a sample; the reply holds the updated AppAppoint.
	 */
	public void setSample(Long id, boolean isSample){
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<AppAppoint> response = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppAppoint>>(){});
					
					if (AppointService.this.callback(url, response, status)) {
						
						OnMessageResponse(url, response, status);

					}


				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		cb.url("/appoint/set_sample.jhtm").type(String.class)
		.param("id", id)
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("isSample", isSample);
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Submits the appointment as JSON for review; the reply is parsed only as a StatusResponse, so
	 * no appointment data comes back.
	 */
	public void submitReview(AppAppoint appoint){
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(json,
							StatusResponse.class);

					if (AppointService.this.callback(url, response, status)) {
						
						OnMessageResponse(url, response, status);
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/appoint/submit_review.jhtm").type(String.class).param("appoint", JSON.toJSONString(appoint))
		.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);

	}
	
	/**
	 * Cancels appointment appointId for the given CancelReason; the reply holds the appointment
	 * after the change.
	 */
	public void cancel(Long appointId, AppAppoint.CancelReason cancelReason){
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					
					SignalDataResponse<AppAppoint> response = JSON.parseObject(json, new TypeReference<SignalDataResponse<AppAppoint>>(){});

					if (AppointService.this.callback(url, response, status)) {
						
						OnMessageResponse(url, response, status);
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/appoint/cancel.jhtm").type(String.class).param("cancelReason", cancelReason).param("appointId", appointId).param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
