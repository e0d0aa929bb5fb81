/*
 * Shows one appointment, fetched by id, in two tabs: details and status logs. From here the user
 * can cancel it, review it, toggle its sample-house state, call the specialist or open its images.
 * onCreate binds the views and calls AppointService.view. Each reply is routed by URL in
 * OnMessageResponse, and showAppoint redraws every field and button from the stored appointment,
 * which stays null until the first view reply. Popups report back through myHandler. After a
 * successful cancel, the back button returns the updated appointment to the caller as JSON.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.adapter.AppointInfoLogAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.popup.AppointCancelReasonPopup;
import com.zendenex.star.popup.AppointReviewPopup;
import com.zendenex.star.popup.AppointSubmitAlertLotteryPopup;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.protocol.AppAppointImage;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.AppointService;
import com.zendenex.star.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AppointInfoActivity extends BaseActivity implements BizResponse, OnClickListener {
	private AppointService appointService;

	/**
	 * Taken from the "appointId" extra, or -1 when it is absent. Even -1 is still sent to view.
	 */
	private Long appointId = null;
	private AppAppoint appoint;

	private TextView tv_createTime;
	private TextView tv_createDate;
	private TextView tv_appointTime;
	private TextView tv_statusName;
	private TextView tv_statusDesc;
	private TextView tv_appointType;
	private TextView tv_street;
	private TextView tv_community;
	private TextView tv_building;
	private TextView tv_specialist;
	private TextView tv_imagenum;

	private TextView tv_homeowner;
	private TextView tv_homeownerPhone;
	private TextView tv_hasBackfill;
	private TextView tv_memo;

	private Button btn_setsample;
	private Button btn_review;
	private Button btn_cancelsample;

	private Button btn_cancel;
	private ImageView imgTel;
	/**
	 * When the launching intent sets alertLottery, the lottery popup opens after every view reply,
	 * including the reload from onActivityResult.
	 */
	private Boolean alertLottery = false;
	/**
	 * Replaced in onCreate by the "alertLotteryPic" extra, which is null when the intent does not
	 * carry it.
	 */
	private String alertLotteryPic = "";

	private TextView tv_info;
	private TextView tv_logs;
	private ScrollView sl_info;
	private XListView list_logs;
	private AppointInfoLogAdapter appointInfoLogAdapter;
	private Handler myHandler;

	private List<TextView> allTextViews = new ArrayList<TextView>();

	// get cancel dialog
	private AppointCancelReasonPopup appointCancelReasonPopup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_info);
		Intent intent = getIntent();
		this.appointId = intent.getLongExtra("appointId", -1);
		alertLottery = intent.getBooleanExtra("alertLottery", false);
		alertLotteryPic = intent.getStringExtra("alertLotteryPic");
		// 绑定事件
		findViewById(R.id.btn_back).setOnClickListener(this);
		tv_logs = (TextView) findViewById(R.id.tv_logs);
		tv_info = (TextView) findViewById(R.id.tv_info);
		sl_info = (ScrollView) findViewById(R.id.sl_info);
		this.imgTel = (ImageView) findViewById(R.id.imgTel);
		imgTel.setOnClickListener(this);
		tv_logs.setOnClickListener(this);
		tv_info.setOnClickListener(this);
		this.tv_createDate = (TextView) findViewById(R.id.tv_createDate);
		this.tv_createTime = (TextView) findViewById(R.id.tv_createTime);
		this.tv_appointTime = (TextView) findViewById(R.id.tv_appointTime);
		this.tv_statusName = (TextView) findViewById(R.id.tv_statusName);
		this.tv_statusDesc = (TextView) findViewById(R.id.tv_statusDesc);
		this.tv_appointType = (TextView) findViewById(R.id.tv_appointType);
		this.tv_street = (TextView) findViewById(R.id.tv_street);
		this.tv_community = (TextView) findViewById(R.id.tv_community);
		this.tv_building = (TextView) findViewById(R.id.tv_building);
		this.tv_specialist = (TextView) findViewById(R.id.tv_specialist);
		this.tv_imagenum = (TextView) findViewById(R.id.tv_imagenum);

		this.tv_homeowner = (TextView) findViewById(R.id.tv_homeowner);
		this.tv_homeownerPhone = (TextView) findViewById(R.id.tv_homeownerPhone);
		this.tv_hasBackfill = (TextView) findViewById(R.id.tv_hasBackfill);
		this.tv_memo = (TextView) findViewById(R.id.tv_memo);

		allTextViews.add(tv_createDate);
		allTextViews.add(tv_appointTime);
		allTextViews.add(tv_statusDesc);
		allTextViews.add(tv_appointType);
		allTextViews.add(tv_street);
		allTextViews.add(tv_community);
		allTextViews.add(tv_building);
		allTextViews.add(tv_specialist);
		allTextViews.add(tv_homeowner);
		allTextViews.add(tv_homeownerPhone);
		allTextViews.add(tv_hasBackfill);
		allTextViews.add(tv_memo);
		allTextViews.add((TextView) findViewById(R.id.tv_images));
		findViewById(R.id.ll_images).setOnClickListener(this);

		// 1: cancel with the chosen reason, 2: review submitted
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					AppAppoint.CancelReason cancelReason = (AppAppoint.CancelReason) msg.obj;
					// appoint is non-null here only because btn_cancel, which opens the popup, is
					// turned visible by showAppoint after a view reply.
					appointService.cancel(appoint.getId(), cancelReason);
				} else if (msg.what == 2) {
					btn_review.setVisibility(View.GONE);
				}
			}
		};

		// show appoint status logs
		list_logs = (XListView) findViewById(R.id.list_logs);
		// Both pull gestures are off, because the log entries come whole from the appointment and
		// are not paged.
		list_logs.setPullLoadEnable(false);
		list_logs.setPullRefreshEnable(false);
		appointInfoLogAdapter = new AppointInfoLogAdapter(this);
		list_logs.setAdapter(appointInfoLogAdapter);

		this.btn_setsample = (Button) findViewById(R.id.btn_setsample);
		this.btn_review = (Button) findViewById(R.id.btn_review);
		this.btn_cancelsample = (Button) findViewById(R.id.btn_cancelsample);
		this.btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_setsample.setOnClickListener(this);
		btn_review.setOnClickListener(this);
		btn_cancelsample.setOnClickListener(this);

		this.appointService = new AppointService(this);
		this.appointService.addBizResponseListener(this);
		// The appointment is requested only here and in onActivityResult. The screen stays mostly
		// empty until the reply arrives.
		this.appointService.view(this.appointId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is stored, but appointId and the lottery extras were read in onCreate, so
		// the shown appointment does not change.
		this.setIntent(intent);
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		if (url.endsWith("/appoint/view.jhtm")) {
			// The cast assumes the service parses this URL's reply into
			// SignalDataResponse<AppAppoint>.
			final SignalDataResponse<AppAppoint> resp = (SignalDataResponse<AppAppoint>) response;
			this.appoint = resp.data;
			this.showAppoint();
			if (this.alertLottery) {
				AppointSubmitAlertLotteryPopup appointSubmitAlertLotteryPopup = new AppointSubmitAlertLotteryPopup(
						AppointInfoActivity.this, myHandler, alertLotteryPic);
				appointSubmitAlertLotteryPopup.showAsDropDown(this.btn_cancel);
			}
		} else if (url.endsWith("/appoint/set_sample.jhtm")) {
			// The set_sample reply is kept in a local variable and is not stored in this.appoint,
			// so the other fields keep their earlier values.
			final SignalDataResponse<AppAppoint> resp = (SignalDataResponse<AppAppoint>) response;
			AppAppoint appoint = resp.data;
			// The toast follows the flags in the reply. If set-sample is still enabled, the sample
			// was just cancelled; if cancel-sample is enabled, it was just set. The set-sample
			// button is hidden either way.
			if (appoint.getIsSetSampleEnable()) {
				MyToastView.toast(this, "成功取消样板房");
				this.btn_setsample.setVisibility(View.GONE);
			} else {
				this.btn_setsample.setVisibility(View.GONE);
			}

			if (appoint.getIsReviewEnable()) {
				this.btn_review.setVisibility(View.VISIBLE);
			} else {
				this.btn_review.setVisibility(View.GONE);
			}

			if (appoint.getIsCancelSampleEnable()) {
				MyToastView.toast(this, "成功设置为样板房");
				this.btn_cancelsample.setVisibility(View.VISIBLE);
			} else {
				this.btn_cancelsample.setVisibility(View.GONE);
			}
		} else if (url.endsWith("/appoint/cancel.jhtm")) {
			final SignalDataResponse<AppAppoint> resp = (SignalDataResponse<AppAppoint>) response;
			// Storing the cancelled appointment before redrawing means the new status, the logs
			// and the hidden cancel button all come from the cancel reply.
			this.appoint = resp.data;
			MyToastView.toast(this, "取消成功");
			this.showAppoint();
			// Only a successful cancel arms this flag, so the back button returns a result only
			// after a cancel.
			needActivityResult = true;
		}
	}

	private boolean needActivityResult = false;

	private void showAppoint() {
		// The adapter's list is replaced by the appointment's own log list on each redraw.
		this.appointInfoLogAdapter.list = this.appoint.getAppointStatusLogs();
		this.appointInfoLogAdapter.notifyDataSetChanged();

		this.tv_createDate.setText(CommonUtils.formatDate(this.appoint.getCreateDate(), "yyyy-MM-dd"));
		this.tv_createTime.setText(CommonUtils.formatDate(this.appoint.getCreateDate(), "HH:mm:ss"));
		// Each part that is present adds its suffix. For example, building 3, unit 2, room 101
		// gives "3幢2单元101号"; null parts are skipped, and all null gives an empty string.
		String buildingNo = "";
		if (this.appoint.getBuildingNo() != null)
			buildingNo += this.appoint.getBuildingNo() + "幢";
		if (this.appoint.getBuildingSubNo() != null)
			buildingNo += this.appoint.getBuildingSubNo() + "单元";
		if (this.appoint.getRoomNo() != null)
			buildingNo += this.appoint.getRoomNo() + "号";
		this.tv_building.setText(buildingNo);

		this.tv_appointTime.setText(CommonUtils.formatDate(this.appoint.getAppointTime()));
		this.tv_appointType.setText(this.appoint.getTypeName());
		this.tv_community.setText(this.appoint.getCommunityName());
		// These nullable text fields are shown as empty strings instead of null.
		this.tv_street.setText(this.appoint.getStreet() == null ? "" : this.appoint.getStreet());
		
		this.tv_statusName.setText(this.appoint.getStatusName());
		this.tv_statusDesc.setText(this.appoint.getStatusDesc());

		this.tv_homeowner.setText(this.appoint.getHomeOwner() == null ? "" : this.appoint.getHomeOwner());
		this.tv_homeownerPhone.setText(this.appoint.getHomeOwnerPhone() == null ? "" : this.appoint.getHomeOwnerPhone());
		this.tv_memo.setText(this.appoint.getMemo() == null ? "" : this.appoint.getMemo());

		// Shows "有" when the appointment has backfill and "无" otherwise.
		if (this.appoint.getHasBackfill()) {
			this.tv_hasBackfill.setText("有");
		} else {
			this.tv_hasBackfill.setText("无");
		}

		// The phone icon is shown only when the specialist has a phone. This keeps the call action
		// in onClick from building a tel: URI without a number. Example: name Li with phone 123
		// shows "Li (123)".
		if (this.appoint.getSpecialist() != null) {
			if (this.appoint.getSpecialist().getPhone() != null) {
				this.tv_specialist.setText(this.appoint.getSpecialist().getName() + " (" + this.appoint.getSpecialist().getPhone() + ")");
				this.imgTel.setVisibility(View.VISIBLE);
			} else {
				this.tv_specialist.setText(this.appoint.getSpecialist().getName());
				this.imgTel.setVisibility(View.GONE);
			}
		} else {
			this.tv_specialist.setText("");
			this.imgTel.setVisibility(View.GONE);
		}

		// Both branches hide the set-sample button, so of the two sample buttons only
		// cancel-sample can appear on a redraw.
		if (this.appoint.getIsSetSampleEnable()) {
			this.btn_setsample.setVisibility(View.GONE);
		} else {
			this.btn_setsample.setVisibility(View.GONE);
		}

		if (this.appoint.getIsReviewEnable()) {
			this.btn_review.setVisibility(View.VISIBLE);
		} else {
			this.btn_review.setVisibility(View.GONE);
		}

		if (this.appoint.getIsCancelSampleEnable()) {
			this.btn_cancelsample.setVisibility(View.VISIBLE);
		} else {
			this.btn_cancelsample.setVisibility(View.GONE);
		}
		// cancel button or delete button
		if (this.appoint.getIsCancelEnable()) {
			this.btn_cancel.setVisibility(View.VISIBLE);
		} else {
			this.btn_cancel.setVisibility(View.GONE);
		}

		// show pictures
		if (this.appoint.getAppointImages().size() == 0) {
			tv_imagenum.setText("暂无图片");
		} else {
			tv_imagenum.setText("(共" + this.appoint.getAppointImages().size() + "张" + ")");
		}
		if ("已取消".equals(this.appoint.getStatusName())) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel: {
			// The cancel-reason popup is created on the first tap and reused afterwards, anchored
			// under the appointment time.
			if (appointCancelReasonPopup == null) {
				appointCancelReasonPopup = new AppointCancelReasonPopup(AppointInfoActivity.this, myHandler, 1);
			}
			appointCancelReasonPopup.showAsDropDown(this.tv_appointTime);
			break;
		}
		case R.id.btn_back: {
			// Without a cancel, the activity finishes with no setResult call, so the caller
			// receives RESULT_CANCELED.
			if (needActivityResult) {
				Intent data = new Intent();
				data.putExtra("appoint", JSON.toJSONString(this.appoint));
				this.setResult(RESULT_OK, data);
			}
			this.finish();
			break;
		}
		case R.id.tv_logs: {
			segementChange(R.id.tv_logs);
			break;
		}
		case R.id.tv_info: {
			segementChange(R.id.tv_info);
			break;
		}
		case R.id.imgTel: {
			final String title = "提醒";
			final String message = "确定拨打服务专员电话?";
			// The user must confirm in a dialog first, because ACTION_CALL places the call
			// directly instead of opening the dialer.
			final MyDialog myDialog = new MyDialog(this, title, message);
			myDialog.show();
			myDialog.positive.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:" + appoint.getSpecialist().getPhone());
					intent.setData(data);
					startActivity(intent);
				}
			});

			myDialog.negative.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			break;
		}
		case R.id.ll_images: {
			// With no images, a tap on the images row does nothing.
			if (AppointInfoActivity.this.appoint.getAppointImages().size() == 0) {
				return;
			} else {
				List<String> images = new ArrayList<String>();
				for (AppAppointImage image : AppointInfoActivity.this.appoint.getAppointImages()) {
					images.add(image.getLarge());
				}
				// The large image URLs are handed over through a static field on
				// PhotoGalleryActivity, which must be set before the activity starts.
				PhotoGalleryActivity.images = images;
				Intent intent = new Intent(this, PhotoGalleryActivity.class);
				this.startActivity(intent);
			}
			break;
		}
		case R.id.btn_review: {
			// The review popup gets myHandler; when the review is submitted, a what 2 message
			// there hides btn_review.
			AppointReviewPopup appointReviewPopup = new AppointReviewPopup(this, appoint, -1, 2, myHandler);
			appointReviewPopup.showAsDropDown(btn_review);
			break;
		}
		case R.id.btn_cancelsample: {
			// Both sample buttons send the stored appointId. The reply is handled in the
			// set_sample branch of OnMessageResponse.
			this.appointService.setSample(this.appointId, false);
			break;
		}
		case R.id.btn_setsample: {
			this.appointService.setSample(this.appointId, true);
			break;
		}
		}
	}

	/**
	 * The chosen tab gets the app's main color and the other gets the tab color, and only the
	 * matching pane stays visible.
	 */
	private void segementChange(int id) {
		if (id == R.id.tv_logs) {
			this.tv_logs.setTextColor(CommonUtils.getAppMainColor());
			this.tv_info.setTextColor(CommonUtils.getTabColor());
			this.list_logs.setVisibility(View.VISIBLE);
			this.sl_info.setVisibility(View.GONE);
		} else {
			this.tv_info.setTextColor(CommonUtils.getAppMainColor());
			this.tv_logs.setTextColor(CommonUtils.getTabColor());
			this.sl_info.setVisibility(View.VISIBLE);
			this.list_logs.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request code 1 fetches the appointment again, and the view reply then
		// redraws the screen through showAppoint.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			this.appointService.view(this.appointId);
		}
	}
}
