/*
 * Notification center that switches one screen between two states: the list of notification groups
 * and the messages of one opened group. NotificationService sends every request and answers
 * through OnMessageResponse, which tells replies apart by address ending. openGroup picks the
 * topic-review adapter or the plain notification adapter by curType, resets paging and loads page
 * one; pull refresh and load more reuse loadList with the same type. closeGroup, from the back key
 * or back button, returns to the groups and fetches them again.
 */
package com.zendenex.star.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.NotificationTopicReviewListAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppNotification;
import com.zendenex.star.protocol.AppNotificationGroup;
import com.zendenex.star.protocol.AppTopicReview;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.NotificationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：消息分组列表；点开一组后在同一页显示该类消息（星吧回复用 NotificationTopicReviewListAdapter），可全部标为已读
 */
public class NotificationMenuActivity extends BaseActivity implements BizResponse, XListView.IXListViewListener, View.OnClickListener {
	private NotificationService notificationService;

	private TextView top_view_text;
	private TextView tv_readall;
	private ListView list_groups;
	private XListView list_notifications;
	private View null_pager;

	private GroupAdapter groupAdapter;
	private NotificationAdapter notificationAdapter;
	private NotificationTopicReviewListAdapter topicReviewAdapter;

	/**
	 * Type of the opened group; a null type is passed to the service as is and named 系统消息 by
	 * groupName.
	 */
	private AppNotification.Type curType = null;
	/**
	 * One Pagination shared by both message lists; openGroup and onRefresh set page 1, onLoadMore
	 * adds one.
	 */
	private Pagination pagination = new Pagination();
	private Handler msgHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_menu);

		findViewById(R.id.top_view_back).setOnClickListener(this);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		tv_readall = (TextView) findViewById(R.id.tv_readall);
		tv_readall.setOnClickListener(this);
		null_pager = findViewById(R.id.null_pager);

		list_groups = (ListView) findViewById(R.id.list_groups);
		groupAdapter = new GroupAdapter(this);
		list_groups.setAdapter(groupAdapter);
		list_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped group is looked up by position in groupAdapter.list.
				openGroup(groupAdapter.list.get(position));
			}
		});

		list_notifications = (XListView) findViewById(R.id.list_notifications);
		// Load more starts off; showList turns it on only when the reply says more pages exist.
		list_notifications.setPullLoadEnable(false);
		list_notifications.setPullRefreshEnable(true);
		list_notifications.setRefreshTime();
		// The id given here returns as the argument of onRefresh and onLoadMore, which ignore it
		// because this screen has one pulled list.
		list_notifications.setXListViewListener(this, R.id.list_notifications);
		list_notifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 系统消息 -> 打开消息
				if (curType == AppNotification.Type.sysMessage) {
					Intent intent = new Intent(NotificationMenuActivity.this, SysMessageActivity.class);
					// Uses id, which NotificationAdapter sets to the row index in its own list,
					// rather than the raw list position.
					intent.putExtra("sysMessageId", notificationAdapter.list.get((int) id).getRefId());
					startActivity(intent);
				}
			}
		});

		// what: 3 星吧回复 -> 打开帖子
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					AppTopicReview review = (AppTopicReview) msg.obj;
					Intent intent = new Intent(NotificationMenuActivity.this, TopicActivity.class);
					// Prefers the id of the embedded topic and falls back to the review's topicId
					// when no topic object came with it.
					intent.putExtra("topicId", review.getTopic() != null ? review.getTopic().getId() : review.getTopicId());
					startActivity(intent);
				}
			}
		};
		notificationAdapter = new NotificationAdapter(this);
		topicReviewAdapter = new NotificationTopicReviewListAdapter(this);
		// Gives the topic-review adapter this handler so its messages reach msgHandler.
		topicReviewAdapter.parentHandler = msgHandler;

		notificationService = new NotificationService(this);
		notificationService.addBizResponseListener(this);
		// The group list is requested at once; the reply fills groupAdapter.
		notificationService.notificationGroups();
	}

	/**
	 * Maps a type to its display name; null and any type not listed, such as sysMessage, read
	 * 系统消息.
	 */
	static String groupName(AppNotification.Type type) {
		if (type == null) {
			return "系统消息";
		}
		switch (type) {
		case appoint:
			return "预约消息";
		case order:
			return "订单消息";
		case topicReview:
			return "星吧回复";
		default:
			return "系统消息";
		}
	}

	private void openGroup(AppNotificationGroup group) {
		curType = group.getType();
		top_view_text.setText(groupName(curType));
		list_groups.setVisibility(View.GONE);
		null_pager.setVisibility(View.GONE);
		list_notifications.setVisibility(View.VISIBLE);
		tv_readall.setVisibility(View.VISIBLE);
		// Both lists are emptied so a newly opened group never shows rows of the last one,
		// whichever adapter it uses.
		notificationAdapter.list.clear();
		topicReviewAdapter.list.clear();
		// Topic reviews have their own adapter and endpoint; every other type, including null,
		// uses the plain notification list.
		if (curType == AppNotification.Type.topicReview) {
			list_notifications.setAdapter(topicReviewAdapter);
		} else {
			list_notifications.setAdapter(notificationAdapter);
		}
		pagination.page = 1;
		loadList();
	}

	private void loadList() {
		if (curType == AppNotification.Type.topicReview) {
			notificationService.topic_review_list(pagination);
		} else {
			notificationService.list(curType, pagination);
		}
	}

	private boolean closeGroup() {
		// Returns false when the group list is already showing, so callers fall back to leaving
		// the activity.
		if (list_notifications.getVisibility() != View.VISIBLE) {
			return false;
		}
		top_view_text.setText("消息中心");
		list_notifications.setVisibility(View.GONE);
		tv_readall.setVisibility(View.GONE);
		null_pager.setVisibility(View.GONE);
		list_groups.setVisibility(View.VISIBLE);
		// Groups are fetched again so unread counts changed inside the group show up.
		notificationService.notificationGroups();
		return true;
	}

	@Override
	public void onBackPressed() {
		if (!closeGroup()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			if (!closeGroup()) {
				finish();
			}
			break;
		case R.id.tv_readall:
			// Marks every message of curType read; the list changes only when read_all.jhtm
			// answers.
			notificationService.readall(curType);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		// One listener serves every request, so replies are told apart by address ending.
		if (url.endsWith("/notification/notification_group.jhtm")) {
			ListResponse<AppNotificationGroup> resp = (ListResponse<AppNotificationGroup>) response;
			// Groups are replaced rather than appended, since the group list has no paging.
			groupAdapter.list.clear();
			groupAdapter.list.addAll(resp.data);
			groupAdapter.notifyDataSetChanged();
		} else if (url.endsWith("/notification/list.jhtm")) {
			ListResponse<AppNotification> resp = (ListResponse<AppNotification>) response;
			// Pages are appended; openGroup and onRefresh clear the list before page 1, so page 2
			// lands after page 1.
			notificationAdapter.list.addAll(resp.data);
			notificationAdapter.notifyDataSetChanged();
			// showList gets the row count after appending, so the empty page shows only when
			// nothing at all has loaded.
			showList(notificationAdapter.list.size(), resp);
		} else if (url.endsWith("/notification/topic_review_list.jhtm")) {
			ListResponse<AppTopicReview> resp = (ListResponse<AppTopicReview>) response;
			topicReviewAdapter.list.addAll(resp.data);
			topicReviewAdapter.notifyDataSetChanged();
			showList(topicReviewAdapter.list.size(), resp);
		} else if (url.endsWith("/notification/read_all.jhtm")) {
			// Only plain notification rows are marked read locally; rows in topicReviewAdapter are
			// not changed here.
			for (AppNotification notification : notificationAdapter.list) {
				notification.setIsRead(true);
			}
			notificationAdapter.notifyDataSetChanged();
			MyToastView.toast(this, "已全部标为已读");
			// 刷新未读数，底部标签的小红点随之显示或隐藏
			notificationService.unreadNums();
		}
	}

	private void showList(int size, ListResponse<?> resp) {
		// Both are stopped because the reply may end either a refresh or a load more.
		list_notifications.stopRefresh();
		list_notifications.stopLoadMore();
		// A reply without paginated, or whose hasMore is false, turns load more off; page 3 of 3,
		// for example, hides it.
		list_notifications.setPullLoadEnable(resp.paginated != null && resp.paginated.hasMore());
		null_pager.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRefresh(int id) {
		// Restarts from page 1 with both lists cleared, so refreshed rows replace rather than
		// follow the old ones.
		pagination.page = 1;
		notificationAdapter.list.clear();
		topicReviewAdapter.list.clear();
		loadList();
	}

	@Override
	public void onLoadMore(int id) {
		// The page is raised before loading, so loadList asks for the next page of the same
		// curType.
		pagination.page++;
		loadList();
	}

	/** 消息分组 */
	static class GroupAdapter extends BaseAdapter {
		/**
		 * Replaced wholly by OnMessageResponse on each group reply; public so the activity edits
		 * it directly.
		 */
		public List<AppNotificationGroup> list = new ArrayList<AppNotificationGroup>();
		private LayoutInflater inflater;

		public GroupAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused; every field is set on each call so a recycled row shows no data
			// from another group.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.notification_group_cell, null);
			}
			// A group with no title shows 暂无消息 in place of it.
			AppNotificationGroup group = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_groupname)).setText(groupName(group.getType()));
			((TextView) convertView.findViewById(R.id.tv_title)).setText(group.getTitle() == null ? "暂无消息" : group.getTitle());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(group.getSimpleCreateDate());
			TextView tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			Long unread = group.getUnreadNum();
			// The badge shows only for a positive count, and anything above 99 shows as 99+: 150
			// gives 99+, 7 gives 7.
			if (unread != null && unread > 0) {
				tv_unread.setText(unread > 99 ? "99+" : unread.toString());
				tv_unread.setVisibility(View.VISIBLE);
			} else {
				tv_unread.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/** 一类消息的列表 */
	static class NotificationAdapter extends BaseAdapter {
		/**
		 * Appended page by page by the activity and cleared on open and refresh.
		 */
		public List<AppNotification> list = new ArrayList<AppNotification>();
		private LayoutInflater inflater;

		public NotificationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.notification_list_cell, null);
			}
			AppNotification notification = list.get(position);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_title.setText(notification.getTitle());
			// Read rows are gray (150) and unread ones dark (50); a null isRead counts as unread.
			tv_title.setTextColor(Boolean.TRUE.equals(notification.getIsRead()) ? Color.rgb(150, 150, 150) : Color.rgb(50, 50, 50));
			((TextView) convertView.findViewById(R.id.tv_content)).setText(notification.getContent());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(notification.getSimpleCreateDate());
			return convertView;
		}
	}
}
