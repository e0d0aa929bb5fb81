/*
 * Shows one member's profile with a praise toggle, the member's posts and a paged list of reviews
 * with posting and deleting. onCreate wires both lists, then sends three requests (profile, first
 * review page, first post page) through two services that report back to this activity.
 * OnMessageResponse routes each reply by URL suffix and updates the matching views. Popups and the
 * review adapter talk back through msgHandler by message code. The members, reviewTotal and
 * curDeletedReview hold the screen's state between a request and its reply.
 */
package com.zendenex.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.TopicListAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.component.emotion.FaceConversionUtil;
import com.zendenex.star.popup.GoodMemberReviewSubmitPopup;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.protocol.AppMemberReview;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.GoodMemberService;
import com.zendenex.star.service.TopicService;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好工长详情：资料、点赞/取消点赞、TA的帖子、评价列表（加载更多）、发表评价、删除自己的评价
 */
public class GoodMemberActivity extends BaseActivity implements BizResponse, XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Sends profile, review, praise and review save/delete requests; this activity is its response
	 * listener.
	 */
	private GoodMemberService goodMemberService;
	/**
	 * From the "memberId" extra, or -1 when it is absent; passed unchanged to every request.
	 */
	private Long memberId;
	/**
	 * Null until the profile reply arrives; praise taps are ignored while it is null.
	 */
	private Member member;
	/**
	 * Review paging: reset to page 1 on refresh and advanced by one on each load-more.
	 */
	private Pagination pagination = new Pagination();

	private ImageView img_member_head;
	private TextView tv_membername;
	private ImageView img_praise;
	private TextView tv_praisenum;
	private TextView tv_reviewcount;
	/**
	 * Set from the server total on each review page, then moved by one locally on each save or
	 * delete reply.
	 */
	private int reviewTotal = 0;
	private LinearLayout ll_reply;
	private XListView list_reviews;
	private ReviewAdapter reviewAdapter;
	private TopicService topicService;
	/**
	 * Post paging, advanced only by load-more on the post list.
	 */
	private Pagination topicPagination = new Pagination();
	private XListView list_topic;
	private TopicListAdapter topicListAdapter;

	private Handler msgHandler;
	private GoodMemberReviewSubmitPopup submitPopup = null;
	private LoginConfirmPopup loginConfirmPopup = null;
	/**
	 * The review whose delete request is in flight; it holds one review at a time and is cleared
	 * once the delete reply removes that review.
	 */
	private AppMemberReview curDeletedReview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_member);
		// Default -1 keeps the request path working when the extra is missing.
		memberId = getIntent().getLongExtra("memberId", -1);

		findViewById(R.id.top_view_back).setOnClickListener(this);
		findViewById(R.id.ll_praise).setOnClickListener(this);
		img_member_head = (ImageView) findViewById(R.id.img_member_head);
		tv_membername = (TextView) findViewById(R.id.tv_membername);
		img_praise = (ImageView) findViewById(R.id.img_praise);
		tv_praisenum = (TextView) findViewById(R.id.tv_praisenum);
		tv_reviewcount = (TextView) findViewById(R.id.tv_reviewcount);
		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
		ll_reply.setOnClickListener(this);

		list_reviews = (XListView) findViewById(R.id.list_reviews);
		// Load-more stays off until a review reply reports further pages.
		list_reviews.setPullLoadEnable(false);
		list_reviews.setPullRefreshEnable(true);
		list_reviews.setRefreshTime();
		// The list id passed here comes back in onLoadMore, which is how the two lists are told
		// apart.
		list_reviews.setXListViewListener(this, R.id.list_reviews);
		reviewAdapter = new ReviewAdapter(this);
		list_reviews.setAdapter(reviewAdapter);

		// TA的帖子：点一行打开帖子
		list_topic = (XListView) findViewById(R.id.list_topic);
		// Both gestures start off; load-more is turned on only by a post reply that reports more
		// pages.
		list_topic.setPullLoadEnable(false);
		list_topic.setPullRefreshEnable(false);
		list_topic.setXListViewListener(this, R.id.list_topic);
		topicListAdapter = new TopicListAdapter(this);
		list_topic.setAdapter(topicListAdapter);
		list_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GoodMemberActivity.this, TopicActivity.class);
				intent.putExtra("topicId", topicListAdapter.list.get((int) id).getId());
				startActivity(intent);
			}
		});

		// what: 1 提交评价, 2 去登录, 3 删除评价
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 1 carries the review text in msg.obj; the popup is dismissed before the
				// save request goes out.
				if (msg.what == 1) {
					submitPopup.dismiss();
					goodMemberService.saveReview(memberId, (String) msg.obj);
				} else if (msg.what == 2) {
					if (submitPopup != null) {
						submitPopup.dismiss();
					}
				} else if (msg.what == 3) {
					// Code 3 carries the review from the adapter's delete button; it is remembered
					// so the reply knows what to remove.
					curDeletedReview = (AppMemberReview) msg.obj;
					goodMemberService.delReview(curDeletedReview.getId());
				}
			}
		};
		// Gives every delete button in the review list a route back to this handler.
		reviewAdapter.parentHandler = msgHandler;

		goodMemberService = new GoodMemberService(this);
		goodMemberService.addBizResponseListener(this);
		// The three requests are independent; replies may come back in any order and are sorted
		// out by URL.
		goodMemberService.view(memberId);
		goodMemberService.reviews(memberId, pagination);
		topicService = new TopicService(this);
		topicService.addBizResponseListener(this);
		topicService.hislist(memberId, topicPagination);
	}

	/**
	 * The popup is built once and reused, with only its message changed, and shown below the
	 * review list.
	 */
	private void showLoginConfirm(String message) {
		if (loginConfirmPopup == null) {
			loginConfirmPopup = new LoginConfirmPopup(this, msgHandler);
		}
		loginConfirmPopup.setMessage(message);
		loginConfirmPopup.showAsDropDown(list_reviews);
	}

	/**
	 * A null praise count shows as 0, and a null isPraised counts as not praised.
	 */
	private void bindPraise() {
		tv_praisenum.setText(String.valueOf(member.praise == null ? 0 : member.praise));
		if (member.isPraised != null && member.isPraised) {
			img_praise.setImageResource(R.drawable.collect_active);
		} else {
			img_praise.setImageResource(R.drawable.collect);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.ll_praise:
			if (member == null) {
				break;
			}
			if (!Session.chkIsMemberLogin()) {
				showLoginConfirm("请先登录再点赞");
				break;
			}
			// The change is made locally before the request. For example, praise 5 with isPraised
			// true becomes 4 and false; null and null become 1 and true; Math.max keeps 0 from
			// going to -1.
			int praise = member.praise == null ? 0 : member.praise;
			if (member.isPraised != null && member.isPraised) {
				member.isPraised = false;
				member.praise = Math.max(praise - 1, 0);
				goodMemberService.unpraise(memberId);
			} else {
				member.isPraised = true;
				member.praise = praise + 1;
				goodMemberService.praise(memberId);
			}
			bindPraise();
			break;
		case R.id.ll_reply:
			if (!Session.chkIsMemberLogin()) {
				showLoginConfirm("请先登录后再评价");
				break;
			}
			if (submitPopup == null) {
				submitPopup = new GoodMemberReviewSubmitPopup(this, msgHandler);
			}
			submitPopup.clearContent();
			submitPopup.setContentHint("说说对TA的评价");
			submitPopup.showAsDropDown(ll_reply);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		// Replies are matched by path suffix. Each branch casts the response to the type that
		// endpoint returns.
		if (url.endsWith("/good_member/view.jhtm")) {
			member = ((SignalDataResponse<Member>) response).data;
			if (member == null) {
				return;
			}
			tv_membername.setText(member.name);
			if (member.headImage != null) {
				ImageUtils.delayLoadImage(this, member.headImage, img_member_head);
			} else {
				img_member_head.setImageResource(R.drawable.profile_head_cat);
			}
			bindPraise();
		} else if (url.endsWith("/good_member/reviews.jhtm")) {
			// Both indicators are stopped because this reply may come from either a refresh or a
			// load-more.
			list_reviews.stopRefresh();
			list_reviews.stopLoadMore();
			ListResponse<AppMemberReview> resp = (ListResponse<AppMemberReview>) response;
			// Pages are appended; a refresh has already cleared the list, so page 1 then replaces
			// the old rows.
			reviewAdapter.list.addAll(resp.data);
			reviewAdapter.notifyDataSetChanged();
			// Without paging data the count label and load-more state keep their previous values.
			if (resp.paginated != null) {
				reviewTotal = resp.paginated.total;
				tv_reviewcount.setText("共" + reviewTotal + "条评价");
				list_reviews.setPullLoadEnable(resp.paginated.hasMore());
			}
		} else if (url.endsWith("/topic/hislist.jhtm")) {
			list_topic.stopLoadMore();
			ListResponse<AppTopic> resp = (ListResponse<AppTopic>) response;
			topicListAdapter.list.addAll(resp.data);
			topicListAdapter.notifyDataSetChanged();
			list_topic.setPullLoadEnable(resp.paginated != null && resp.paginated.hasMore());
		} else if (url.endsWith("/good_member/save.jhtm")) {
			AppMemberReview review = ((SignalDataResponse<AppMemberReview>) response).data;
			if (review != null) {
				// The new review goes to the top, and the count label rises by one without
				// refetching.
				reviewAdapter.list.add(0, review);
				reviewAdapter.notifyDataSetChanged();
				tv_reviewcount.setText("共" + (++reviewTotal) + "条评价");
			}
			// The toast appears even when the reply holds no review.
			MyToastView.toast(this, "评价成功");
		} else if (url.endsWith("/good_member/delreview.jhtm") && curDeletedReview != null) {
			reviewAdapter.list.remove(curDeletedReview);
			reviewAdapter.notifyDataSetChanged();
			tv_reviewcount.setText("共" + (--reviewTotal) + "条评价");
			curDeletedReview = null;
			MyToastView.toast(this, "删除成功");
		}
	}

	@Override
	public void onRefresh(int id) {
		// The page is reset and the rows are cleared before the request, so the reply rebuilds the
		// list from page 1.
		pagination.page = 1;
		reviewAdapter.list.clear();
		reviewAdapter.notifyDataSetChanged();
		goodMemberService.reviews(memberId, pagination);
	}

	@Override
	public void onLoadMore(int id) {
		// Load-more on the post list pages posts; every other id pages the reviews.
		if (id == R.id.list_topic) {
			topicPagination.page++;
			topicService.hislist(memberId, topicPagination);
			return;
		}
		pagination.page++;
		goodMemberService.reviews(memberId, pagination);
	}

	/** 评价列表：自己的评价可删除 */
	static class ReviewAdapter extends BaseAdapter {
		public List<AppMemberReview> list = new ArrayList<AppMemberReview>();
		public Handler parentHandler;
		private Context context;
		private LayoutInflater inflater;

		public ReviewAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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
			// Rows are reused without a holder, so every view is looked up again on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.good_member_review_cell, null);
			}
			ImageView img_head = (ImageView) convertView.findViewById(R.id.img_member_head);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_membername);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_reviewTime);
			TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);

			final AppMemberReview review = list.get(position);
			Member reviewer = review.getMember();
			// Reset to the default head first, so a reused row doesn't keep the previous
			// reviewer's picture while the new one loads.
			img_head.setImageResource(R.drawable.profile_head_cat);
			tv_name.setText(reviewer == null ? "" : reviewer.name);
			if (reviewer != null && reviewer.headImage != null) {
				ImageUtils.delayLoadImage(context, reviewer.headImage, img_head);
			}
			tv_content.setText(FaceConversionUtil.getInstace().getExpressionString(context, review.getContent()));
			tv_time.setText(review.getSimpleCreateDate());
			// Delete shows only when the reviewer's id equals the session uid; a missing reviewer
			// or id hides it.
			if (reviewer != null && reviewer.id != null && reviewer.id.equals(Session.getInstance().uid)) {
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = review;
						parentHandler.sendMessage(msg);
					}
				});
			} else {
				tv_delete.setVisibility(View.GONE);
				// The listener is cleared as well, so a reused row that once held the user's own
				// review can't delete someone else's.
				tv_delete.setOnClickListener(null);
			}
			return convertView;
		}
	}
}
