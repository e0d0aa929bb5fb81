/*
 * Sends member-account requests to the server, one public method per endpoint, and delivers each
 * reply asynchronously. Every method builds a BeeCallback and sends the current Session serialized
 * as JSON along with its own parameters. When the reply arrives, the callback parses the JSON into
 * a response type and runs it past the inherited callback check. Only if that check returns true
 * is the response handed to OnMessageResponse. Methods that change data or load the points list
 * attach a progress dialog, while the info, identity and check-in lookups run silently.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;

import java.util.Map;

/**
 * 会员：会员信息、修改用户名/手机号/资料、身份、签到信息、积分明细
 */
public class MemberService extends BaseService {

	/**
	 * The context goes to BaseService; mContext and aq, used below, are not declared here and so
	 * come from it.
	 */
	public MemberService(Context context) {
		super(context);
	}

	/**
	 * 会员信息
	 * @param withPoints 是否带上各公司的积分（companys）
	 * @param allCompanys 是否列出所有公司（否则只列出有积分记录的公司）
	 */
	public void getUserInfo(boolean withPoints, boolean allCompanys) {
		// The reply is requested as a String (see type(String.class)) and parsed by hand. The
		// TypeReference keeps the generic argument, so fastjson fills data as a Member instead of
		// a map.
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					SignalDataResponse<Member> response = JSON.parseObject(json, new TypeReference<SignalDataResponse<Member>>(){});
					// The outer qualifier is required. Inside the anonymous class, an unqualified
					// callback resolves to BeeCallback's own method, so the service-level check
					// would be hidden. A false result drops the response without notifying anyone.
					if (MemberService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					// A malformed or non-JSON reply ends here: the stack trace is printed and no
					// response reaches OnMessageResponse.
					e.printStackTrace();
				}
			}
		};
		// Session.getInstance() is read when the request is built, so the request carries whatever
		// that singleton holds at that moment.
		cb.url("/member/info.jhtm").type(String.class)
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("withPoints", withPoints)
		.param("allCompanys", allCompanys);
		// No progress dialog is attached, so this lookup runs in the background without blocking
		// the screen.
		aq.ajax(cb);
	}

	/**
	 * 修改用户名（只能修改一次）
	 */
	public void changeUserName(String username) {
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// Only a status comes back; no member data is parsed for this call.
					StatusResponse response = JSON.parseObject(json, StatusResponse.class);
					if (MemberService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/member/change_username.jhtm").type(String.class)
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("username", username);

		// aq.progress ties the dialog, showing the hold_on text, to this one request, so it is
		// visible only while the request is running.
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	/**
	 * 修改绑定手机（新手机号须先通过短信校验）
	 * @param mobileNo 新手机号
	 * @param oldMobileNo 原手机号
	 */
	public void changeMobileNo(String mobileNo, String oldMobileNo) {
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(json, StatusResponse.class);
					if (MemberService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The old and new numbers are both sent as given; nothing is checked on this side.
		cb.url("/member/changemobileno.jhtm").type(String.class)
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("mobileNo", mobileNo)
		.param("oldMobileNo", oldMobileNo);

		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	/**
	 * 修改会员资料的一项
	 * @param field identity|gender|birthday(yyyy-MM-dd)|headImage
	 */
	public void changeUserField(String field, String value) {
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// Unlike the other two change methods, the reply is parsed into the same
					// Member-carrying type as getUserInfo, not a bare status.
					SignalDataResponse<Member> response = JSON.parseObject(json, new TypeReference<SignalDataResponse<Member>>(){});
					if (MemberService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// field and value are sent unchecked. A birthday must already be a yyyy-MM-dd string,
		// which is what CommonUtils.formatDate(year, month, day) produces.
		cb.url("/member/change_field.jhtm").type(String.class)
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("field", field)
		.param("value", value);

		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	/**
	 * 会员身份列表：{status, data:[{code, name}]}
	 */
	public void getMemberIdentities() {
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// The reply stays untyped: the parsed JSONObject is wrapped as is, so
					// listeners read status and data by key.
					JSONObjectResponse response = new JSONObjectResponse(JSON.parseObject(json));
					if (MemberService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/member/member_identities.jhtm").type(String.class)
		.param("session", JSON.toJSONString(Session.getInstance()));
		aq.ajax(cb);
	}

	/**
	 * 签到信息：{status, expTotalValue, todayCheckined, lastingDays, todayExpValue, tomorrowExpValue, checkinurl}
	 */
	public void getCheckinInfo() {
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// Parsed the same untyped way as the identity list, so each check-in field is
					// looked up by its key.
					JSONObjectResponse response = new JSONObjectResponse(JSON.parseObject(json));
					if (MemberService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/member/checkininfo.jhtm").type(String.class)
		.param("session", JSON.toJSONString(Session.getInstance()));
		aq.ajax(cb);
	}

	/**
	 * 积分明细
	 * @param companyId 公司（小于等于0为全部）
	 */
	public void getPointsList(Long companyId, Pagination pagination) {
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				try {
					// Each list item is kept as a map from string keys to string values, so
					// numbers in the reply arrive as text.
					ListResponse<Map<String, String>> response = JSON.parseObject(json, new TypeReference<ListResponse<Map<String, String>>>(){});
					if (MemberService.this.callback(url, response, status)) {
						OnMessageResponse(url, response, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// companyId is a boxed Long and is passed through unchanged, including null; pagination is
		// serialized to JSON as one parameter.
		cb.url("/member/member_point_list.jhtm").type(String.class)
		.param("session", JSON.toJSONString(Session.getInstance()))
		.param("companyId", companyId)
		.param("pagination", JSON.toJSONString(pagination));

		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
}
