package com.zendenex.star.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.fragment.BaseFragment;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.view.RoundedWebImageView;
import com.zendenex.star.R;
import com.zendenex.star.activity.AppointListActivity;
import com.zendenex.star.activity.CordovaWebActivity;
import com.zendenex.star.activity.DownloadCodeActivity;
import com.zendenex.star.activity.FakeQueryActivity;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.MemberInfoActivity;
import com.zendenex.star.activity.MyBillActivity;
import com.zendenex.star.activity.MyFavoriteActivity;
import com.zendenex.star.activity.MyPointsActivity;
import com.zendenex.star.activity.MyTopicsActivity;
import com.zendenex.star.activity.NotificationMenuActivity;
import com.zendenex.star.activity.OrderListActivity;
import com.zendenex.star.activity.RegisteActivity;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.popup.MemberIdentityPopup;
import com.zendenex.star.protocol.CountResponse;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.MemberService;
import com.zendenex.star.service.MenuAnalyseService;
import com.zendenex.star.service.NotificationService;
import com.zendenex.star.util.ImageUtils;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * *我->我界面 fragment
 */
public class ProfileFragment extends BaseFragment implements BizResponse,View.OnClickListener{
	private Button btnLogin;
	private Button btnReg;
	private Handler msgHandler;
	private TextView tv_userName;
	private LoginConfirmPopup loginConfirmPopup = null;
	private RoundedWebImageView profile_head_photo = null;
	private MemberService memberService = null;
	private NotificationService notificationService = null;
	private MenuAnalyseService menuAnalyseService = null;
	private TextView tv_unreadnum;
	private LinearLayout ll_xingbiinfo;
	private TextView tv_memberexpvalue = null;
	private TextView tv_checkinlabel1 = null;
	private TextView tv_checkinlabel2 = null;
	private TextView tv_expvalue = null;
	private Button btn_checkin = null;
	private String checkinurl = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getResources();

		View view = inflater.inflate(R.layout.profile, null);

		view.findViewById(R.id.btn_login).setOnClickListener(this);
		view.findViewById(R.id.btn_reg).setOnClickListener(this);
		view.findViewById(R.id.ll_order).setOnClickListener(this);
		view.findViewById(R.id.ll_appoint).setOnClickListener(this);
		view.findViewById(R.id.ll_sample).setOnClickListener(this);
		view.findViewById(R.id.ll_setting).setOnClickListener(this);
		view.findViewById(R.id.ll_notification).setOnClickListener(this);
		view.findViewById(R.id.ll_favorite).setOnClickListener(this);
		view.findViewById(R.id.ll_topic).setOnClickListener(this);
		view.findViewById(R.id.ll_point).setOnClickListener(this);
		view.findViewById(R.id.ll_fake).setOnClickListener(this);
		view.findViewById(R.id.ll_downloadcode).setOnClickListener(this);
		view.findViewById(R.id.ll_topbg).setOnClickListener(this);
		

		tv_memberexpvalue = (TextView) view.findViewById(R.id.tv_memberexpvalue);
		tv_checkinlabel1 = (TextView) view.findViewById(R.id.tv_checkinlabel1);
		tv_checkinlabel2 = (TextView) view.findViewById(R.id.tv_checkinlabel2);
		tv_expvalue = (TextView) view.findViewById(R.id.tv_expvalue);
		btn_checkin = (Button) view.findViewById(R.id.btn_checkin);
		btn_checkin.setOnClickListener(this);
		tv_unreadnum = (TextView) view.findViewById(R.id.tv_unreadnum);
		ll_xingbiinfo = (LinearLayout) view.findViewById(R.id.ll_xingbiinfo);

		memberService = new MemberService(getActivity());
		memberService.addBizResponseListener(this);
		profile_head_photo = (RoundedWebImageView) view.findViewById(R.id.profile_head_photo);
		msgHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// what == 1: an identity was picked in the identity popup
				if (msg.what == 1) {
					Map<String, String> retMap = (Map<String, String>) msg.obj;
					String code = retMap.get("code");
					memberService.changeUserField("identity", code);
				}
			}
		};
		notificationService = new NotificationService(getActivity());
		notificationService.addBizResponseListener(this);
		menuAnalyseService = new MenuAnalyseService(getActivity());
		menuAnalyseService.addBizResponseListener(this);

		btnLogin = (Button) view.findViewById(R.id.btn_login);
		btnReg = (Button) view.findViewById(R.id.btn_reg);

		tv_userName = (TextView) view.findViewById(R.id.tv_userName);

		profile_head_photo.setOnClickListener(this);
		tv_userName.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Session.getInstance().uid > 0) {
			memberService.getUserInfo(false, false);
			memberService.getCheckinInfo();
		} else {
			tv_userName.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
			btnReg.setVisibility(View.VISIBLE);
			ll_xingbiinfo.setVisibility(View.GONE);
		}
		reload();
	}

	public void reload() {
		if (Session.getInstance().uid > 0) {
			notificationService.unreadNums();
		}
	}

	private boolean isIdentityPopuped = false;

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		if (url.endsWith("/member/info.jhtm")) {
			SignalDataResponse<Member> resp = (SignalDataResponse<Member>) response;
			Member member = resp.data;
			tv_userName.setText(member.name);
			if (member.headImage != null) ImageUtils.delayLoadImage(getActivity(), member.headImage, profile_head_photo);
			btnLogin.setVisibility(View.GONE);
			btnReg.setVisibility(View.GONE);
			ll_xingbiinfo.setVisibility(View.VISIBLE);
			tv_userName.setVisibility(View.VISIBLE);
			if (!isIdentityPopuped && StringUtils.isBlank(member.identity)) {
				memberService.getMemberIdentities();
				isIdentityPopuped = true;
			}
		} else if (url.endsWith("/member/member_identities.jhtm")) {
			JSONObjectResponse resp = (JSONObjectResponse) response;
			JSONArray identities = resp.getJsobObj().getJSONArray("data");
			MemberIdentityPopup popup = new MemberIdentityPopup(getActivity(), msgHandler, identities, 1);
			popup.showAsDropDown(btnLogin);
		} else if (url.endsWith("/notification/unread_notifications_num.jhtm")) {
			CountResponse resp = (CountResponse) response;
			if (resp.getCount() != null && resp.getCount() > 0) {
				if (resp.getCount() > 99) {
					tv_unreadnum.setText("••");
				} else {
					tv_unreadnum.setText(resp.getCount().toString());
				}
				tv_unreadnum.setVisibility(View.VISIBLE);
			} else {
				tv_unreadnum.setVisibility(View.GONE);
			}
		} else if (url.endsWith("/member/checkininfo.jhtm")) {
			JSONObjectResponse resp = (JSONObjectResponse) response;
			JSONObject obj = resp.getJsobObj();
			tv_memberexpvalue.setText(obj.getString("expTotalValue"));
			if (obj.getBoolean("todayCheckined")) {
				tv_checkinlabel1.setText("已连续签到" + obj.getString("lastingDays") + "天");
				tv_checkinlabel2.setText("明天继续签到可得");
				tv_expvalue.setText(obj.getString("tomorrowExpValue"));
				btn_checkin.setText("已签到");
			} else {
				tv_checkinlabel1.setText("今日未签到");
				tv_checkinlabel2.setText("今日签到可得");
				tv_expvalue.setText(obj.getString("todayExpValue"));
				btn_checkin.setText("立即签到");
			}
			checkinurl = obj.getString("checkinurl");
		}

	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
			case R.id.ll_topic:
				menuAnalyseService.saveAnalyse("我的-我的帖子");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), MyTopicsActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.btn_login:
				it = new Intent(getActivity(), LoginActivity.class);
				startActivity(it);
				break;
			case R.id.ll_point:
				menuAnalyseService.saveAnalyse("我的-积分");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), MyPointsActivity.class);
					startActivityForResult(it, 1);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.profile_head_photo:
				menuAnalyseService.saveAnalyse("我的-设置");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), MemberInfoActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.tv_userName:
				menuAnalyseService.saveAnalyse("我的-设置");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), MemberInfoActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.btn_reg:
				it = new Intent(getActivity(), RegisteActivity.class);
				startActivity(it);
				break;
			case R.id.btn_checkin:
				it = new Intent(getActivity(), CordovaWebActivity.class);
				it.putExtra("title", "签到");
				it.putExtra("url", checkinurl);
				startActivity(it);
				break;
			case R.id.ll_setting:
				menuAnalyseService.saveAnalyse("我的-设置");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), MemberInfoActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.ll_favorite:
				menuAnalyseService.saveAnalyse("我的-收藏");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), MyFavoriteActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.ll_notification:
				menuAnalyseService.saveAnalyse("我的-消息");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), NotificationMenuActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.ll_appoint:
				menuAnalyseService.saveAnalyse("我的-我的预约");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), AppointListActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.ll_sample:
				menuAnalyseService.saveAnalyse("我的-材料清单");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), MyBillActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.ll_order:
				menuAnalyseService.saveAnalyse("我的-我的兑换");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), OrderListActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
			case R.id.ll_downloadcode:
				menuAnalyseService.saveAnalyse("我的-邀请同伴");
				it = new Intent(getActivity(), DownloadCodeActivity.class);
				startActivity(it);
				break;
			case R.id.ll_fake:
				menuAnalyseService.saveAnalyse("我的-查询真伪");  
				if(Session.chkIsMemberLogin()) {		
					it = new Intent(getActivity(), FakeQueryActivity.class);
					startActivity(it);
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再操作");
					loginConfirmPopup.showAsDropDown(btnLogin);
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the points screen with OK switches to another tab
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			TabsFragment.tabsFragment.OnTabSelected("tab_four");
		}
	}

}
