/*
 * Shows knowledge articles grouped by tag, as a horizontal tag strip above a ViewPager that holds
 * one pull-to-refresh list page per tag. Tags come from TagService's cache when it has any,
 * otherwise from a tag list request that is answered in OnMessageResponse. In both cases
 * displayTags builds the pages and maps each page position to a KnowledgeListHandler. A tap on a
 * tag moves the pager, and a page change highlights the matching tag and loads that page's first
 * batch if it has not loaded yet. This keeps the strip selection and the pager position in step.
 * Each handler has its own KnowledgeService, adapter and Pagination, so every tag pages on its
 * own.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.KnowledgeListAdapter;
import com.zendenex.star.adapter.KnowledgeTagAdapter;
import com.zendenex.star.component.HorizontalListView;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.protocol.AppTag;
import com.zendenex.star.protocol.CountResponse;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.KnowledgeService;
import com.zendenex.star.service.TagService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeListActivity extends BaseActivity implements
		BizResponse, View.OnClickListener {
	private TextView tv_msg_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_list);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		findViewById(R.id.ll_search_container).setOnClickListener(this);
		findViewById(R.id.fl_msg).setOnClickListener(this);
		tv_msg_num = (TextView) findViewById(R.id.tv_msg_num);
		// The unread badge stays hidden until an unread-count response reports a positive count.
		tv_msg_num.setVisibility(View.GONE);
		list_tags = (HorizontalListView) findViewById(R.id.list_tags);
		list_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The strip position can be used as the pager index because the tag adapter list
				// and the pages are built from the same tag list, in the same order.
				AppTag tag = knowledgeTagAdapter.list.get(position);
				curTagId = tag.getId();
				knowledgeTagAdapter.selectedPosition = position;
				knowledgeTagAdapter.notifyDataSetChanged();
				vpViewPager.setCurrentItem(position);
			}
		});
		tagService = new TagService(this);
		tagService.addBizResponseListener(KnowledgeListActivity.this);
		knowledgeService = new KnowledgeService(this);
		knowledgeService.addBizResponseListener(this);
		knowledgeTagAdapter = new KnowledgeTagAdapter(this);
		list_tags.setAdapter(knowledgeTagAdapter);
		List<AppTag> tags = TagService.getCachedKnowledgeList();
		// With cached tags, the pages are built at once and no tag request is sent.
		if (tags.size() > 0) {
			knowledgeTagAdapter.list = tags;
			curTagId = tags.get(0).getId();
			knowledgeTagAdapter.notifyDataSetChanged();
			displayTags(tags);
		} else {
			tagService.list(AppTag.Type.knowledge);
		}
	}

	/**
	 * Inflates one list page per tag and registers a handler for it under that tag's index, so the
	 * pager position, the tag position and the mpHandler key are all the same number. Each call
	 * appends to views and mpHandler, which assumes it runs once per activity.
	 */
	public void displayTags(List<AppTag> tags) {

		int i = 0;
		for (AppTag t : tags) {
			View dynageView = LayoutInflater.from(this).inflate(
					R.layout.knowledge_list_list, null);
			views.add(dynageView);
			XListView xlv = (XListView) dynageView
					.findViewById(R.id.list_knowledge);
			KnowledgeListHandler handler = new KnowledgeListHandler(xlv, t);
			mpHandler.put(i++, handler);
		}
		vpViewPager = (ViewPager) findViewById(R.id.vpViewPager1);
		vpViewPager.setAdapter(new MyPagerAdapter(views));
		vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Calling setCurrentItem(0) on a pager that is already on page 0 does not raise
		// onPageSelected, so page 0 is loaded directly here. Any other selected position is
		// reached through the page-change listener, which then loads that page.
		if (knowledgeTagAdapter.selectedPosition == 0) {
			KnowledgeListHandler handler = mpHandler
					.get(knowledgeTagAdapter.selectedPosition);
			if (handler != null) {
				handler.loadData();
			}
		} else {
			vpViewPager.setCurrentItem(knowledgeTagAdapter.selectedPosition);
		}
	}

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		// Responses are routed by URL suffix. The tag list fills the strip and builds the pages,
		// and the first tag becomes the current one.
		if (url.endsWith("/tag/list.jhtm")) {
			ListResponse<AppTag> resp = (ListResponse<AppTag>) response;
			List<AppTag> tags = resp.data;
			knowledgeTagAdapter.list = tags;
			if (tags.size() > 0)
				curTagId = tags.get(0).getId();
			knowledgeTagAdapter.notifyDataSetChanged();
			displayTags(tags);
		} else if (url
				.endsWith("/notification/unread_notifications_num.jhtm")) {
			CountResponse resp = (CountResponse) response;
			// For example, a count of 3 shows "3", a count of 12 shows fixed marker text instead
			// of the digits, and a count of 0 or null hides the badge.
			if (resp.getCount() != null && resp.getCount() > 0) {
				if (resp.getCount() > 9) {
					tv_msg_num.setText("••");
				} else {
					tv_msg_num.setText(resp.getCount().toString());
				}
				tv_msg_num.setVisibility(View.VISIBLE);
			} else {
				tv_msg_num.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.fl_msg:
			Intent it = new Intent(this, NotificationMenuActivity.class);
			startActivity(it);
			break;
		case R.id.ll_search_container:
			Intent intent = new Intent(this, ArticleSearchActivity.class);
			intent.putExtra("type", "knowledge");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Drives one tag's page. It wires the XListView's refresh and scroll-end callbacks to paged
	 * KnowledgeService requests and appends each response to its own adapter. dataHasLoad becomes
	 * true after the first list response, and onPageSelected checks it so that the first request
	 * is sent only once per page.
	 */
	class KnowledgeListHandler implements XListView.IXListViewListener, BizResponse {
		public boolean dataHasLoad = false;
		public XListView list = null;
		private KnowledgeListAdapter knowledgeListAdapter = null;
		private AppTag tag = null;
		private KnowledgeService knowledgeService = null;
		private Pagination pagination = new Pagination();

		public KnowledgeListHandler(XListView list, AppTag tag) {
			this.list = list;
			this.tag = tag;
			// Load-more starts off and is switched on only after a response reports that more
			// pages exist.
			this.list.setPullLoadEnable(false);
			this.list.setPullRefreshEnable(true);
			this.list.setRefreshTime();
			// The id 1 is handed back to onRefresh and onLoadMore, which ignore it.
			this.list.setXListViewListener(this, 1);
			this.list.setScrollEndLoadEnable(true);
			this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long position) {
					// The row is looked up with the long id argument, converted to int, as the
					// index into the adapter list.
					AppKnowledge knowledge = knowledgeListAdapter.list
							.get(Long.valueOf(position).intValue());
					Intent intent = new Intent(KnowledgeListActivity.this,
							KnowledgeActivity.class);
					intent.putExtra("knowledgeId", knowledge.getId());
					intent.putExtra("analyseType", "readFromList");
					startActivity(intent);
				}
			});
			knowledgeListAdapter = new KnowledgeListAdapter(
					KnowledgeListActivity.this);
			knowledgeListAdapter.hideTagName = true;
			this.list.setAdapter(knowledgeListAdapter);
			knowledgeService = new KnowledgeService(KnowledgeListActivity.this);
			knowledgeService.addBizResponseListener(this);
		}

		@Override
		public void onRefresh(int id) {
			// Refresh clears the rows and restarts at page 1, because responses always append.
			// Without the clear, a refresh would duplicate the rows.
			knowledgeListAdapter.list.clear();
			knowledgeListAdapter.notifyDataSetChanged();
			pagination.page = 1;
			loadData();
		}

		@Override
		public void onLoadMore(int id) {
			// Moves to the next page. Its rows are appended to the existing ones in
			// OnMessageResponse.
			pagination.page++;
			loadData();
		}

		@Override
		public void OnMessageResponse(String url, Response response,
				AjaxStatus status) {
			if (url.endsWith("/knowledge/list.jhtm")) {
				dataHasLoad = true;
				list.stopRefresh();
				ListResponse<AppKnowledge> resp = (ListResponse<AppKnowledge>) response;
				knowledgeListAdapter.list.addAll(resp.data);
				knowledgeListAdapter.notifyDataSetChanged();
				// hasMore decides whether the pull-up footer can request another page.
				if (resp.paginated.hasMore()) {
					list.setPullLoadEnable(true);
				} else {
					list.setPullLoadEnable(false);
				}
			}
		}

		public void loadData() {
			knowledgeService.list(AppKnowledge.Type.article, tag.getId(),
					pagination);

		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Pages are selected lazily, so a tag's first request is sent when its page is first
			// shown, unless displayTags already loaded it.
			KnowledgeListHandler handler = mpHandler.get(arg0);
			if (!handler.dataHasLoad) {
				handler.loadData();
			}
			knowledgeTagAdapter.selectedPosition = arg0;
			knowledgeTagAdapter.notifyDataSetChanged();
		}
	}

	class MyPagerAdapter extends PagerAdapter {
		private List<View> views;

		public MyPagerAdapter(List<View> views) {
			this.views = views;
		}

		public int getCount() {
			return views.size();
		}

		/**
		 * instantiateItem returns the page view itself, so an identity check is enough to match a
		 * page with its object.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Detaches the view from the pager but keeps it in views. When the page is instantiated
		 * again, the same view with its loaded rows is re-added.
		 */
		@Override
		public void destroyItem(View container, int position,
				Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		/*
		 * 获得viewPager指定位置的View
		 */
		public View getItemAtPosition(int position) {
			return views.get(position);
		}
	}

	private Long curTagId = null;
	private TagService tagService;
	private HorizontalListView list_tags;
	private KnowledgeService knowledgeService;
	private KnowledgeTagAdapter knowledgeTagAdapter;
	private ViewPager vpViewPager = null;
	private Handler handler;

	private List<View> views = new ArrayList<View>();

	/**
	 * Key is the page position, from 0 up to the tag count minus 1, as filled by displayTags.
	 */
	private Map<Integer, KnowledgeListHandler> mpHandler = new HashMap<Integer, KnowledgeListHandler>();
}
