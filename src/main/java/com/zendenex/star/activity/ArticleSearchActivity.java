/*
 * Lets the user search either knowledge items or topics, from typed text, six hot keywords or past
 * searches, and shows the results in a second list that replaces the history list. onCreate wires
 * the views, builds the three services with this activity as their response listener, and requests
 * the hot words and the history together. Each search path resets pagination to page 1, clears the
 * matching result adapter and calls the matching service. Replies arrive in OnMessageResponse,
 * which dispatches on the request URL suffix and appends results, so the clear before each search
 * keeps old rows from mixing with new ones.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.ArticleSearchAdapter;
import com.zendenex.star.adapter.KnowledgeListAdapter;
import com.zendenex.star.adapter.TopicListAdapter;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.KnowledgeService;
import com.zendenex.star.service.SearchHistoryService;
import com.zendenex.star.service.TopicService;
import com.zendenex.star.util.CommonUtils;

public class ArticleSearchActivity extends BaseActivity implements BizResponse,
		View.OnClickListener {

	private KnowledgeService knowledgeService;
	private TopicService topicService;
	private SearchHistoryService searchHistoryService;
	/**
	 * Shared by all search paths. Each new search sets page back to 1, and nothing here advances
	 * it, since pull-to-load is off on both lists.
	 */
	private Pagination pagination = new Pagination();
	private ArticleSearchAdapter articleSearchAdapter;
	private KnowledgeListAdapter knowledgeListAdapter;
	private TopicListAdapter topicListAdapter;
	private TextView hot1, hot2, hot3, hot4, hot5, hot6;
	private TextView tv_delete, tv_searchhisttitle;
	private EditText tv_keyword;
	private XListView list_hist;
	private XListView list_article;
	/**
	 * Read once from the launching intent. Only the exact value "knowledge" selects knowledge
	 * search; any other value, or null, falls to topic search. It is also passed to every history
	 * request.
	 */
	private String type;
	private View null_pager;

	public Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_search);


		findViewById(R.id.top_view_back).setOnClickListener(this);
		tv_keyword = (EditText) findViewById(R.id.tv_keyword);
		type = getIntent().getStringExtra("type");

		null_pager = findViewById(R.id.null_pager);
		TextView tv_noresult = (TextView) null_pager
				.findViewById(R.id.tv_noresult);
		tv_noresult.setText("抱歉，没有搜索结果");

		list_hist = (XListView) findViewById(R.id.list_hist);
		// The history list never pages or refreshes; it only holds the hot-word header, the
		// history rows and the delete footer.
		list_hist.setPullLoadEnable(false);
		list_hist.setPullRefreshEnable(false);
		// History starts visible and results hidden. A search reply swaps them, and nothing here
		// swaps them back.
		list_hist.setVisibility(View.VISIBLE);
		list_hist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// Header and footer rows report id -1 through the list's header wrapper, so this
				// check skips them. Other ids index the adapter's keyword list.
				if (id >= 0) {
					String keyword = articleSearchAdapter.list
							.get(Long.valueOf(id).intValue());

					// The keyword is copied into the box so the user sees what was searched.
					// Results are cleared first because the reply handlers append.
					pagination.page = 1;
					tv_keyword.setText(keyword);
					if ("knowledge".equals(type)) {
						knowledgeListAdapter.list.clear();
						knowledgeService.search(keyword, pagination);
					} else {
						topicListAdapter.list.clear();
						topicService.search(keyword, pagination);
					}

				}
			}
		});

		tv_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Accepts both the IME search action and a hardware Enter key. For soft-keyboard
				// actions event can be null, hence the null check. Unlike the search button, this
				// path does not skip an empty keyword.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER 
								)) {
					String keyword = tv_keyword.getText().toString();

					pagination.page = 1;
					tv_keyword.setText(keyword);
					if ("knowledge".equals(type)) {
						knowledgeListAdapter.list.clear();
						knowledgeService.search(keyword, pagination);
					} else {
						topicListAdapter.list.clear();
						topicService.search(keyword, pagination);
					}

					// Returning true consumes the action so the editor does not handle it again.
					handled = true;
				}
				return handled;
			}
		});

		list_article = (XListView) findViewById(R.id.list_article);
		list_article.setPullLoadEnable(false);
		list_article.setPullRefreshEnable(false);
		list_article.setVisibility(View.GONE);
		list_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// The row id indexes whichever adapter matches type, which is the same adapter the
				// reply handler attached to this list.
				if ("knowledge".equals(type)) {
					AppKnowledge knowledge = knowledgeListAdapter.list
							.get(Long.valueOf(id).intValue());
					Intent intent = new Intent(ArticleSearchActivity.this,
							KnowledgeActivity.class);
					intent.putExtra("knowledgeId", knowledge.getId());
					intent.putExtra("analyseType", "readFromList");
					ArticleSearchActivity.this.startActivity(intent);
				} else {
					AppTopic topic = topicListAdapter.list
							.get(Long.valueOf(id).intValue());
					Intent intent = new Intent(ArticleSearchActivity.this,
							TopicActivity.class);
					intent.putExtra("topicId", topic.getId());
					ArticleSearchActivity.this.startActivity(intent);
				}

			}
		});

		findViewById(R.id.tv_search).setOnClickListener(this);

		// Hot words and the history title live in a header row of the history list, so they scroll
		// with it and vanish when it is hidden.
		View headview = LayoutInflater.from(this).inflate(
				R.layout.article_search_head, null);
		hot1 = (TextView) headview.findViewById(R.id.hot1);
		hot2 = (TextView) headview.findViewById(R.id.hot2);
		hot3 = (TextView) headview.findViewById(R.id.hot3);
		hot4 = (TextView) headview.findViewById(R.id.hot4);
		hot5 = (TextView) headview.findViewById(R.id.hot5);
		hot6 = (TextView) headview.findViewById(R.id.hot6);
		hot1.setOnClickListener(this);
		hot2.setOnClickListener(this);
		hot3.setOnClickListener(this);
		hot4.setOnClickListener(this);
		hot5.setOnClickListener(this);
		hot6.setOnClickListener(this);
		tv_searchhisttitle = (TextView) headview
				.findViewById(R.id.tv_searchhisttitle);

		// Header and footer are added before setAdapter, which older ListView versions require.
		list_hist.addHeaderView(headview);

		View footview = LayoutInflater.from(this).inflate(
				R.layout.article_search_foot, null);
		tv_delete = (TextView) footview.findViewById(R.id.tv_delete);
		footview.findViewById(R.id.tv_delete).setOnClickListener(this);
		list_hist.addFooterView(footview);

		articleSearchAdapter = new ArticleSearchAdapter(ArticleSearchActivity.this);
		list_hist.setAdapter(articleSearchAdapter);
		knowledgeListAdapter = new KnowledgeListAdapter(ArticleSearchActivity.this);
		topicListAdapter = new TopicListAdapter(ArticleSearchActivity.this);

		knowledgeService = new KnowledgeService(ArticleSearchActivity.this);
		knowledgeService.addBizResponseListener(this);

		topicService = new TopicService(ArticleSearchActivity.this);
		topicService.addBizResponseListener(this);

		searchHistoryService = new SearchHistoryService(
				ArticleSearchActivity.this);
		searchHistoryService.addBizResponseListener(this);
		// Both requests go out together. Their replies are routed by URL, so the order they arrive
		// in does not matter.
		searchHistoryService.hotlist(type);
		searchHistoryService.list(type);

	}

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		// Each reply is routed by the suffix of its request URL; a URL matching none is ignored.
		if (url.endsWith("/search_history/hot_list.jhtm")) {

			ListResponse<String> resp = (ListResponse<String>) response;
			// pad with empty entries so all six hot words can be filled
			for (int i = (resp.data.size() - 1); i <= 6; i++) {
				resp.data.add("");
			}
			hot1.setText(resp.data.get(0));
			hot2.setText(resp.data.get(1));
			hot3.setText(resp.data.get(2));
			hot4.setText(resp.data.get(3));
			hot5.setText(resp.data.get(4));
			hot6.setText(resp.data.get(5));
		} else if (url.endsWith("/search_history/list.jhtm")) {
			ListResponse<String> resp = (ListResponse<String>) response;
			// History is replaced rather than appended. The title and delete footer are hidden
			// when it is empty.
			articleSearchAdapter.list.clear();
			articleSearchAdapter.list.addAll(resp.data);
			articleSearchAdapter.notifyDataSetChanged();
			
			if(articleSearchAdapter.list.size() == 0) {
				tv_searchhisttitle.setVisibility(View.GONE);
				tv_delete.setVisibility(View.GONE);
			}else {
				tv_searchhisttitle.setVisibility(View.VISIBLE);
				tv_delete.setVisibility(View.VISIBLE);
			}
			
		} else if (url.endsWith("/knowledge/search.jhtm")) {
			list_hist.setVisibility(View.GONE);
			list_article.setVisibility(View.VISIBLE);
			ListResponse<AppKnowledge> resp = (ListResponse<AppKnowledge>) response;
			// Appends to the list the search caller cleared. setAdapter is called on every reply,
			// attaching this adapter to the shared result list.
			knowledgeListAdapter.list.addAll(resp.data);
			list_article.setAdapter(knowledgeListAdapter);
			knowledgeListAdapter.notifyDataSetChanged();
			// An empty result shows the no-result page in place of the list.
			if(knowledgeListAdapter.list.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
				list_article.setVisibility(View.GONE);
			}else {
				null_pager.setVisibility(View.GONE);
				list_article.setVisibility(View.VISIBLE);
			}

		} else if (url.endsWith("/topic/search.jhtm")) {
			list_hist.setVisibility(View.GONE);
			list_article.setVisibility(View.VISIBLE);
			ListResponse<AppTopic> resp = (ListResponse<AppTopic>) response;
			topicListAdapter.list.addAll(resp.data);
			list_article.setAdapter(topicListAdapter);
			topicListAdapter.notifyDataSetChanged();
			if(topicListAdapter.list.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
				list_article.setVisibility(View.GONE);
			}else {
				null_pager.setVisibility(View.GONE);
				list_article.setVisibility(View.VISIBLE);
			}

		} else if (url.endsWith("/search_history/delete.jhtm")) {
			// The local list is cleared only when the server's delete reply arrives.
			articleSearchAdapter.list.clear();
			articleSearchAdapter.notifyDataSetChanged();
			tv_searchhisttitle.setVisibility(View.GONE);
			tv_delete.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// All six hot-word views share this branch. A label left blank by padding does nothing.
		if (v.getId() == R.id.hot1 || v.getId() == R.id.hot2
				|| v.getId() == R.id.hot3 || v.getId() == R.id.hot4
				|| v.getId() == R.id.hot5 || v.getId() == R.id.hot6) {
			String keyword = ((TextView) v).getText().toString();
			if (keyword.length() != 0) {
				pagination.page = 1;
				tv_keyword.setText(keyword);
				if ("knowledge".equals(type)) {
					knowledgeListAdapter.list.clear();
					knowledgeService.search(keyword, pagination);
				} else {
					topicListAdapter.list.clear();
					topicService.search(keyword, pagination);
				}
			}
		} else {
			switch (v.getId()) {
			case R.id.top_view_back:
				// The keyboard is closed before finishing so it does not linger over the previous
				// screen.
				CommonUtils.closeKeyboard(tv_keyword, this);
				finish();
				break;
			case R.id.tv_search:
				// The search button skips empty input and, unlike the other paths, leaves the box
				// text unchanged.
				String keyword = tv_keyword.getText().toString();
				if (keyword.length() != 0) {
					pagination.page = 1;
					if ("knowledge".equals(type)) {
						knowledgeListAdapter.list.clear();
						knowledgeService.search(keyword, pagination);

					} else {
						topicListAdapter.list.clear();
						topicService.search(keyword, pagination);
					}
				}
				break;

			case R.id.tv_delete:
				// Deletes history for the current type; the delete reply then empties the list and
				// hides its title and footer.
				searchHistoryService.delete(type);
				break;

			default:
				break;
			}
		}

	}

}
