/*
 * Shows topics grouped by tag. Each tag gets a ViewPager page, and the tag strip and pager stay in
 * step: a tap on a tag moves the pager and a swipe moves the strip highlight. Every page has its
 * own TopicListHandler with its own list view, adapter, TopicService and pagination. A page loads
 * its first data only when it is first selected. The activity also shows an unread-notification
 * badge for logged-in users and opens search, notifications or the topic editor. New topics need a
 * login.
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
import com.zendenex.star.adapter.KnowledgeTagAdapter;
import com.zendenex.star.adapter.TopicListAdapter;
import com.zendenex.star.component.HorizontalListView;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.protocol.AppTag;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.CountResponse;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.service.NotificationService;
import com.zendenex.star.service.TagService;
import com.zendenex.star.service.TopicService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListActivity extends BaseActivity implements BizResponse, XListView.IXListViewListener, View.OnClickListener {

    private NotificationService notificationService;

    private TextView tv_msg_num;

    private LoginConfirmPopup loginConfirmPopup = null;

    private KnowledgeTagAdapter knowledgeTagAdapter;

    private HorizontalListView list_tags;

    private TagService tagService;

    private Handler msgHandler;

    /**
     * Id of the selected tag; it comes from the requested default tag if one matches, else from
     * the first tag.
     */
    private Long curTagId = null;

    private ViewPager vpViewPager = null;

    private List<View> views = null;

    /**
     * Keys run 0 to n-1 in tag order, the same positions as the pager pages and the tag strip
     * cells.
     */
    private Map<Integer, TopicListHandler> mpHandler = new HashMap<Integer, TopicListHandler>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list);

        findViewById(R.id.ll_search_container).setOnClickListener(this);
        findViewById(R.id.top_view_back).setOnClickListener(this);
        findViewById(R.id.fl_msg).setOnClickListener(this);
        findViewById(R.id.btn_new).setOnClickListener(this);

        views = new ArrayList<View>();

        tv_msg_num = (TextView) findViewById(R.id.tv_msg_num);
        tv_msg_num.setVisibility(View.GONE);

        list_tags = (HorizontalListView) findViewById(R.id.list_tags);
        list_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击标签，切换到对应页
                AppTag appTag = knowledgeTagAdapter.list.get(position);

                curTagId = appTag.getId();

                knowledgeTagAdapter.selectedPosition = position;
                knowledgeTagAdapter.notifyDataSetChanged();

                // Changing the page fires onPageSelected, which loads that page's data if it has
                // none yet.
                vpViewPager.setCurrentItem(position);
            }
        });

        // -1 means no default tag was requested; only non-negative ids are searched for.
        long defaultTagId = getIntent().getLongExtra("defaultTagId", -1);

        tagService = new TagService(this);
        tagService.addBizResponseListener(this);

        knowledgeTagAdapter = new KnowledgeTagAdapter(this);
        list_tags.setAdapter(knowledgeTagAdapter);

        List<AppTag> tags = TagService.getCachedTopicList();
        if (tags.size() > 0) {
            knowledgeTagAdapter.list = tags;

            if (defaultTagId >= 0) {
                // 已指定分类
                for (int i = 0; i < tags.size(); i++) {
                    if (tags.get(i).getId() == defaultTagId) {
                        curTagId = tags.get(i).getId();
                        knowledgeTagAdapter.selectedPosition = i;
                        break;
                    }
                }
            }

            if (curTagId == null) {
                curTagId = tags.get(0).getId();
            }


            knowledgeTagAdapter.notifyDataSetChanged();

            displayTags(tags);
        } else {
            tagService.list(AppTag.Type.topic);
        }

        notificationService = new NotificationService(this);
        notificationService.addBizResponseListener(this);

        // The unread count is requested only when a user id is set.
        if (Session.getInstance().uid > 0) {
            notificationService.unreadNums();
        }

    }

    /**
     * Builds every page and its handler before the adapter is attached. For position 0 the pager
     * is already on that page, so setCurrentItem would not fire onPageSelected; the first page is
     * loaded directly instead. Any other position is reached with setCurrentItem, and the listener
     * loads it.
     */
    public void displayTags(List<AppTag> tags) {
        int i = 0;
        for (AppTag tag : tags) {
            View view = LayoutInflater.from(this).inflate(R.layout.topic_list_list, null);
            views.add(view);

            XListView listTopic = (XListView) view.findViewById(R.id.list_topic);

            TopicListHandler handler = new TopicListHandler(listTopic, tag);
            mpHandler.put(i++, handler);
        }

        vpViewPager = (ViewPager) findViewById(R.id.vpViewPager1);
        vpViewPager.setAdapter(new MyPagerAdapter(views));
        vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        if (knowledgeTagAdapter.selectedPosition == 0) {
            TopicListHandler handler = mpHandler.get(knowledgeTagAdapter.selectedPosition);
            if (handler != null) {
                handler.loadData();
            }
        } else {
            vpViewPager.setCurrentItem(knowledgeTagAdapter.selectedPosition);
        }
    }

    public void loadData() {
    }

    @Override
    public void OnMessageResponse(String url, Response response, AjaxStatus status) {
        if (url.endsWith("/topic/list.jhtm")) {
            // 看帖查询
            ListResponse<AppTopic> resp = (ListResponse<AppTopic>) response;

        } else if (url.endsWith("/tag/list.jhtm")) {
            // 标签查询
            ListResponse<AppTag> resp = (ListResponse<AppTag>) response;

            List<AppTag> tags = resp.data;

            knowledgeTagAdapter.list = tags;
            // First tag by default; a tag whose id matches the requested default replaces it and
            // sets the strip position.
            if (tags.size() > 0) {
                curTagId = tags.get(0).getId();
            }
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getId() == getIntent().getLongExtra("defaultTagId", -1)) {
                    curTagId = tags.get(i).getId();
                    knowledgeTagAdapter.selectedPosition = i;
                }
            }

            knowledgeTagAdapter.notifyDataSetChanged();

            displayTags(tags);
        } else if (url.endsWith("/notification/unread_notifications_num.jhtm")) {
            CountResponse resp = (CountResponse) response;

            // A null or zero count hides the badge. Counts from 1 to 9 are shown as digits; larger
            // ones show a fixed marker, e.g. 12 shows "••".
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
    public void onRefresh(int id) {
        loadData();
    }

    @Override
    public void onLoadMore(int id) {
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
                Intent searchIntent = new Intent(TopicListActivity.this, ArticleSearchActivity.class);
                searchIntent.putExtra("type", "topic");
                startActivity(searchIntent);
                break;

            case R.id.btn_new:
                // Guests get a login prompt anchored below the tag strip. It is created once and
                // reused.
                if (Session.chkIsMemberLogin()) {
                    // 发帖
                    Intent intent = new Intent(this, TopicAddActivity.class);
                    startActivity(intent);
                } else {
                    if (loginConfirmPopup == null) {
                        loginConfirmPopup = new LoginConfirmPopup(this, new Handler());
                    }

                    loginConfirmPopup.setMessage("请先登录后再发表帖子");
                    loginConfirmPopup.showAsDropDown(list_tags);
                }
                break;
        }
    }

    /**
     * Keeps the strip highlight on the shown page, and loads a page only until its first reply
     * sets dataHasLoad.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int index) {
            TopicListHandler handler = mpHandler.get(index);

            if (!handler.dataHasLoad) {
                handler.loadData();
            }

            knowledgeTagAdapter.selectedPosition = index;
            knowledgeTagAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Pages are the prebuilt views. instantiateItem returns the view itself as the page key, which
     * makes the identity check in isViewFromObject work.
     */
    class MyPagerAdapter extends PagerAdapter {
        private List<View> views;

        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        public View getItemAtPosition(int position) {
            return views.get(position);
        }
    }

    /**
     * Holds the state for one tag's page: its list view, adapter, paging and the service whose
     * replies only it receives.
     */
    class TopicListHandler implements XListView.IXListViewListener, BizResponse {
        public boolean dataHasLoad = false;

        public XListView list = null;

        private TopicListAdapter topicListAdapter = null;

        private AppTag tag = null;

        private TopicService topicService = null;

        private Pagination pagination = new Pagination();

        public TopicListHandler(XListView list, AppTag tag) {
            this.list = list;
            this.tag = tag;

            // Load-more starts off and is turned on only when a reply reports more pages.
            this.list.setPullLoadEnable(false);
            this.list.setPullRefreshEnable(true);
            this.list.setRefreshTime();
            this.list.setXListViewListener(this, 1);
            this.list.setScrollEndLoadEnable(true);

            this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item id, not the click position, indexes the adapter list. This assumes
                    // the adapter's ids equal list indexes.
                    AppTopic topic = topicListAdapter.list.get(Long.valueOf(id).intValue());

                    Intent intent = new Intent(TopicListActivity.this, TopicActivity.class);
                    intent.putExtra("topicId", topic.getId());
                    startActivity(intent);
                }
            });

            topicListAdapter = new TopicListAdapter(TopicListActivity.this);
            topicListAdapter.hideTagName = true;
            this.list.setAdapter(topicListAdapter);

            topicService = new TopicService(TopicListActivity.this);
            topicService.addBizResponseListener(this);
        }

        @Override
        public void onRefresh(int id) {
            // A refresh clears the list and restarts at page 1. Load-more moves to the next page.
            // Both append in OnMessageResponse.
            topicListAdapter.list.clear();
            pagination.page = 1;

            loadData();
        }

        @Override
        public void onLoadMore(int id) {
            pagination.page++;

            loadData();
        }

        @Override
        public void OnMessageResponse(String url, Response response, AjaxStatus status) {
            if (url.endsWith("/topic/list.jhtm")) {
                // 看帖查询
                dataHasLoad = true;

                list.stopRefresh();

                ListResponse<AppTopic> resp = (ListResponse<AppTopic>) response;

                // Appends rows; a refresh has already cleared the list, so page 1 replaces the old
                // rows.
                topicListAdapter.list.addAll(resp.data);
                topicListAdapter.notifyDataSetChanged();

                if (resp.paginated.hasMore()) {
                    list.setPullLoadEnable(true);
                } else {
                    list.setPullLoadEnable(false);
                }
            }
        }

        public void loadData() {
            // Asks for this page's tag with the shared pagination object, so the page number is
            // whatever refresh or load-more last set.
            topicService.list(tag.getId(), pagination);
        }
    }
}
