/*
 * Wraps the member endpoints: listing, ranking, search, detail view, reviews with save and delete,
 * praise and unpraise, and a fourth list (advs). Each method builds a BeeCallback, adds its
 * parameters, and sends it through AQuery. The reply is parsed into the type that endpoint returns
 * and passed to OnMessageResponse only when the base-class callback returns true. Most methods add
 * the current session as a JSON string. Some show a progress dialog, while search, delReview,
 * praise and unpraise run without one.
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
import com.zendenex.star.protocol.AppMemberReview;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;

public class GoodMemberService extends BaseService {
	
	public GoodMemberService(Context context) {
		super(context);
	}
	
	/**
	 * Sends companyId as is, and session and pagination as JSON strings. The reply is parsed into
	 * a list of Member.
	 */
	public void list(Long companyId, Pagination pagination) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				// A parse exception is printed and swallowed, so the caller gets no response at
				// all for a malformed body. The same holds in every method of this class.
				try {
					ListResponse<Member> response = JSON.parseObject(jo, 
							new TypeReference<ListResponse<Member>>() {});
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/good_member/list.jhtm")
				.type(String.class)
				.param("companyId", companyId)
				.param("session", JSON.toJSONString(Session.getInstance()))
				.param("pagination", JSON.toJSONString(pagination));
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
	/**
	 * Same request as list plus a type string passed through unchanged. The reply is parsed into
	 * the same ListResponse of Member.
	 */
	public void ranking(Long companyId, String type, Pagination pagination) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<Member> response = JSON.parseObject(jo, 
							new TypeReference<ListResponse<Member>>() {});
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/good_member/ranking.jhtm")
				.type(String.class)
				.param("companyId", companyId)
				.param("type", type)
				.param("session", JSON.toJSONString(Session.getInstance()))
				.param("pagination", JSON.toJSONString(pagination));
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
	/**
	 * The reply is kept as a generic JSONObjectResponse rather than a typed list, so listeners
	 * must pull fields out themselves.
	 */
	public void search(String keyword, Pagination pagination) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					JSONObjectResponse response = new JSONObjectResponse(JSON.parseObject(jo));
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};		
		callback.url("/good_member/search.jhtm")
				.type(String.class)
				.param("keyword", keyword)
				.param("session", JSON.toJSONString(Session.getInstance()))
				.param("pagination", JSON.toJSONString(pagination));
				
		
		// No progress dialog here, so the search runs without blocking the screen.
		aq.ajax(callback);
	}
	
	/**
	 * Fetches one member by id and parses the reply as a single-item SignalDataResponse of Member.
	 */
	public void view(Long memberId) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<Member> response = JSON.parseObject(jo, 
							new TypeReference<SignalDataResponse<Member>>() {});
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/good_member/view.jhtm")
				.type(String.class)
				.param("memberId", memberId)
				.param("session", JSON.toJSONString(Session.getInstance()));
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
	/**
	 * Unlike the other calls in this class, reviews sends no session parameter, only memberId and
	 * pagination.
	 */
	public void reviews(Long memberId, Pagination pagination) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<AppMemberReview> response = JSON.parseObject(jo, 
							new TypeReference<ListResponse<AppMemberReview>>() {});
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/good_member/reviews.jhtm")
				.type(String.class)
				.param("memberId", memberId)
				.param("pagination", JSON.toJSONString(pagination));
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
	/**
	 * Posts review text for a member. The reply is parsed as the saved AppMemberReview wrapped in
	 * a single-item response.
	 */
	public void saveReview(Long memberId, String content) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppMemberReview> response = JSON.parseObject(jo, 
							new TypeReference<SignalDataResponse<AppMemberReview>>() {});
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/good_member/save.jhtm")
				.type(String.class)
				.param("memberId", memberId)
				.param("session", JSON.toJSONString(Session.getInstance()))
				.param("content", content);
		
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
	
	/**
	 * The reply carries only a status, so listeners learn success or failure but get no data back.
	 */
	public void delReview(Long reviewId) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(jo, 
							StatusResponse.class);
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/good_member/delreview.jhtm")
				.type(String.class)
				.param("reviewId", reviewId)
				.param("session", JSON.toJSONString(Session.getInstance()));
		
		aq.ajax(callback);
	}

	/**
	 * The reply is parsed as a single AppMemberReview response, as in saveReview. No dialog is
	 * shown for this call.
	 */
	public void praise(Long praisedMemberId) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppMemberReview> response = JSON.parseObject(jo, 
							new TypeReference<SignalDataResponse<AppMemberReview>>() {});
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/good_member/praise.jhtm")
				.type(String.class)
				.param("praisedMemberId", praisedMemberId)
				.param("session", JSON.toJSONString(Session.getInstance()));
		
		aq.ajax(callback);
	}
	
	/**
	 * Mirrors praise against the unpraise endpoint, with the same parameters and the same reply
	 * type.
	 */
	public void unpraise(Long praisedMemberId) {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppMemberReview> response = JSON.parseObject(jo, 
							new TypeReference<SignalDataResponse<AppMemberReview>>() {});
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/good_member/unpraise.jhtm")
				.type(String.class)
				.param("praisedMemberId", praisedMemberId)
				.param("session", JSON.toJSONString(Session.getInstance()));
		
		aq.ajax(callback);
	}

	/**
	 * The reply is delivered as a generic JSONObjectResponse. The constant "1" parameter is sent
	 * as the integer 1, unlike CompanyService, which sends the string "1".
	 */
	public void advs() {
		BeeCallback<String> callback = new BeeCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					JSONObjectResponse response = new JSONObjectResponse(JSON.parseObject(jo));
					if (GoodMemberService.this.callback(url, response, status)) {	
						OnMessageResponse(url, response, status);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		callback.url("/good_member/advs.jhtm")
				.type(String.class)
				.param("1", 1)
				.param("session", JSON.toJSONString(Session.getInstance()));
	
		MyProgressDialog dialog = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(dialog.mDialog).ajax(callback);
	}
}
