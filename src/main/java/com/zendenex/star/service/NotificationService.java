/*
 * Wraps the notification endpoints. Each public method builds a BeeCallback with an endpoint path
 * and form parameters, then hands it to aq. On reply, the callback parses the returned string with
 * fastjson into that endpoint's response type. If the inherited callback check accepts it, the
 * response goes on to OnMessageResponse, where listeners receive it. Most requests carry the
 * current Session serialized as JSON. The list-style calls show a hold-on progress dialog;
 * notification, unreadNums and readall run without one, and unreadNums also toggles the tab badge
 * on the shared TabsFragment.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.fragment.TabsFragment;
import com.zendenex.star.protocol.AppNotification;
import com.zendenex.star.protocol.AppNotificationGroup;
import com.zendenex.star.protocol.AppTopicReview;
import com.zendenex.star.protocol.CountResponse;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;

public class NotificationService extends BaseService {

	public NotificationService(Context context) {
		super(context);
	}

	/**
	 * Fetches one page of topic reviews; the pagination object is sent as one JSON string, not as
	 * separate fields.
	 */
	public void topic_review_list(Pagination pagination) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					// The anonymous TypeReference keeps the generic element type, so fastjson
					// builds AppTopicReview items rather than plain maps.
					ListResponse<AppTopicReview> response = JSON.parseObject(jo, new TypeReference<ListResponse<AppTopicReview>>() {});
					// A false result from the inherited check stops here, so listeners never see a
					// rejected response; parse errors land in the catch and are only printed.
					if (!NotificationService.this.callback(url, response, status)) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/notification/topic_review_list.jhtm").type(String.class)
		  .param("pagination", JSON.toJSONString(pagination))
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		// aq.progress attaches the dialog to this request so it is shown while the request runs.
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Same flow as topic_review_list, filtered by notification type; the enum itself is passed as
	 * the param value.
	 */
	public void list(AppNotification.Type type, Pagination pagination) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<AppNotification> response = JSON.parseObject(jo, new TypeReference<ListResponse<AppNotification>>() {});
					if (!NotificationService.this.callback(url, response, status)) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/notification/list.jhtm").type(String.class)
		  .param("pagination", JSON.toJSONString(pagination))
		  .param("session", JSON.toJSONString(Session.getInstance()))
		  .param("type", type);
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	public void notificationGroups() {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					ListResponse<AppNotificationGroup> response = JSON.parseObject(jo, new TypeReference<ListResponse<AppNotificationGroup>>() {});
					if (!NotificationService.this.callback(url, response, status)) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/notification/notification_group.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	/**
	 * Asks for a single notification relative to lastTime, parsed as SignalDataResponse; no dialog
	 * is attached.
	 */
	public void notification(String lastTime) {
		
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					SignalDataResponse<AppNotification> response = JSON.parseObject(jo, new TypeReference<SignalDataResponse<AppNotification>>() {});
					if (!NotificationService.this.callback(url, response, status)) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/notification/notification.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(Session.getInstance()))
		  .param("lastTime", lastTime);
		aq.ajax(cb);
	}
	
	/**
	 * Reads the unread count and mirrors it on the tab badge: a count of 3 shows the red button, 0
	 * hides it.
	 */
	public void unreadNums() {
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					CountResponse response = JSON.parseObject(jo, CountResponse.class);
					// This method skips the inherited callback check and tests the status flag
					// directly; anything but 1 returns before listeners or the badge are touched,
					// and a missing status throws into the catch.
					if (response.getStatus().succeed != 1) {
						return;
					}
					OnMessageResponse(url, response, status);
					if (response.getCount() > 0) {
						// Listeners are notified before the badge changes; if
						// TabsFragment.tabsFragment is null the call throws and is caught.
						TabsFragment.tabsFragment.displayRedButton();
					} else {
						TabsFragment.tabsFragment.hideRedButton();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/notification/unread_notifications_num.jhtm").type(String.class)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		aq.ajax(cb);
	}
	
	/**
	 * Marks all notifications of the given type as read; only a status comes back.
	 */
	public void readall(AppNotification.Type type) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				try {
					StatusResponse response = JSON.parseObject(jo, StatusResponse.class);
					if (!NotificationService.this.callback(url, response, status)) {
						return;
					}
					OnMessageResponse(url, response, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url("/notification/read_all.jhtm").type(String.class)
		  .param("type", type)
		  .param("session", JSON.toJSONString(Session.getInstance()));
		aq.ajax(cb);
	}
}
