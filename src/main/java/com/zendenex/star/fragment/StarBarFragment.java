package com.zendenex.star.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.fragment.BaseFragment;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.component.BGABanner.BGABanner;
import com.zendenex.component.marqueeview.MarqueeView;
import com.zendenex.star.R;
import com.zendenex.star.activity.ArticleSearchActivity;
import com.zendenex.star.activity.KnowledgeActivity;
import com.zendenex.star.activity.NotificationMenuActivity;
import com.zendenex.star.activity.TopicActivity;
import com.zendenex.star.activity.TopicAddActivity;
import com.zendenex.star.adapter.KnowledgeListAdapter;
import com.zendenex.star.adapter.StarBarItemsAdapter;
import com.zendenex.star.adapter.TopicListAdapter;
import com.zendenex.star.component.Util;
import com.zendenex.star.listener.AdvClickListener;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.protocol.AppAdvPosInfo;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.CountResponse;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.StarBarResponse;
import com.zendenex.star.service.KnowledgeService;
import com.zendenex.star.service.MenuAnalyseService;
import com.zendenex.star.service.NotificationService;
import com.zendenex.star.service.StarBarService;
import com.zendenex.star.service.TopicService;
import com.zendenex.star.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 星吧页面
 */
public class StarBarFragment extends BaseFragment implements BizResponse, XListView.IXListViewListener, View.OnClickListener {
    /**
     * 话题列表adapter
     */
    private TopicListAdapter topicListAdapter;

    private LinearLayout ll_search;
    private LinearLayout ll_search_container;
    private LinearLayout ll_top_bg;
    private ImageView img_search;
    private ImageView img_msg;
    private ImageView img_logo;
    private TextView tv_msg_num;
    private TextView tv_search;
    /**
     * 星吧列表项
     */
    private GridView starbarItems;
    private StarBarItemsAdapter starBarItemsAdapter;
    /**
     * 焦点广告页
     */
    private BGABanner bgaBanner;
    /**
     * 轮播头条
     */
    private MarqueeView marqueeView;
    private LinearLayout ll_headline;
    /**
     * 分页
     */
    private Pagination pagination = new Pagination();
    /**
     * 星吧Service
     */
    private StarBarService starbarService;
    /**
     * 话题Service
     */
    private TopicService topicService;
    /**
     * 知识列表Service
     */
    private KnowledgeService knowledgeService;
    /**
     * 知识列表adapter
     */
    private KnowledgeListAdapter knowledgeListAdapter;
    /**
     * 菜单统计Service
     */
    private MenuAnalyseService menuAnalyseService;
    /**
     * 通知Service
     */
    private NotificationService notificationService;

    private Handler msgHandler;
    private LoginConfirmPopup loginConfirmPopup = null;

    private List<AppAdvPosInfo> topAdvs;
    private List<AppAdvPosInfo> headLineAdvs;

    private AppAdvPosInfo curAdvPosInfo = null;

    private int initAlpha = 100;//滚动到顶端时候的透明度初始值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Session.getInstance().uid > 0 && notificationService != null) {
            notificationService.unreadNums();
        }
    }

    /**
     * 内容显示区域
     */
    private XListView list_starbar;

    /**
     * 列表头部View
     */
    private View head;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    TabsFragment.tabsFragment.recreateTab("tab_one");
                }
            }
        };

        View view;
        if (!Util.isNetworkAvailable(getActivity())) {
            view = getNoWifiView(inflater, msgHandler, 1);
        } else {
            getResources();
            view = inflater.inflate(R.layout.starbar, null);

            view.findViewById(R.id.btn_new).setOnClickListener(this);
            list_starbar = (XListView) view.findViewById(R.id.list_starbar);
            ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
            ll_search_container = (LinearLayout) view.findViewById(R.id.ll_search_container);
            ll_top_bg = (LinearLayout) view.findViewById(R.id.ll_top_bg);
            img_search = (ImageView) view.findViewById(R.id.img_search);
            img_msg = (ImageView) view.findViewById(R.id.img_msg);
            img_logo = (ImageView) view.findViewById(R.id.img_logo);
            tv_msg_num = (TextView) view.findViewById(R.id.tv_msg_num);
            tv_msg_num.setVisibility(View.GONE);
            ll_search.getBackground().setAlpha(initAlpha);
            img_search.setAlpha(initAlpha);
            img_msg.setAlpha(initAlpha);
            img_logo.setAlpha(initAlpha);
            tv_msg_num.setAlpha(initAlpha);
            tv_msg_num.getBackground().setAlpha(initAlpha);
            ll_search_container.getBackground().setAlpha(initAlpha);
            tv_search = (TextView) view.findViewById(R.id.tv_search);
            tv_search.setAlpha(initAlpha);
            tv_search.setHintTextColor(Color.argb(50, 150, 150, 150));

            // 显示列表信息
            head = inflater.inflate(R.layout.starbar_head, null);
            list_starbar.addHeaderView(head);
            list_starbar.setOnScrollChangedListener(new XListView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(XListView who, int l, int t, int oldl, int oldt) {
                    // 按列表头部滚出的距离调整顶部栏透明度，范围为initAlpha到255
                    int aph = Math.abs(head.getTop());
                    if (aph > 255) {
                        aph = 255;
                    }
                    if (aph < initAlpha) {
                        aph = initAlpha;
                    }
                    ll_search.getBackground().setAlpha(aph);
                    ll_search_container.getBackground().setAlpha(aph);
                    img_search.setAlpha(aph);
                    img_msg.setAlpha(aph);
                    img_logo.setAlpha(aph);
                    tv_msg_num.setAlpha(aph);
                    tv_msg_num.getBackground().setAlpha(aph);
                    tv_search.setHintTextColor(Color.argb(aph, 255, 255, 255));
                    tv_search.setTextColor(Color.argb(aph, 255, 255, 255));
                    if (aph == 255) {
                        ll_top_bg.setBackgroundColor(Color.rgb(51, 205, 114));
                        img_search.setImageResource(R.drawable.starbar_search);
                        tv_search.setTextColor(Color.rgb(100, 100, 100));
                        tv_search.setHintTextColor(Color.rgb(100, 100, 100));
                    } else {
                        ll_top_bg.setBackgroundColor(Color.TRANSPARENT);
                        img_search.setImageResource(R.drawable.starbar_search_white);
                    }
                }
            });

            ll_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StarBarFragment.this.getActivity(), ArticleSearchActivity.class);
                    if (curAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.knowledgeList) {
                        intent.putExtra("type", "knowledge");
                    } else {
                        intent.putExtra("type", "topic");
                    }
                    StarBarFragment.this.getActivity().startActivity(intent);
                }
            });

            /**
             * headerview
             */
            ll_headline = (LinearLayout) head.findViewById(R.id.ll_headline);
            marqueeView = (MarqueeView) head.findViewById(R.id.marqueeView);
            starbarItems = (GridView) head.findViewById(R.id.starbarItems);
            bgaBanner = (BGABanner) head.findViewById(R.id.banner_guide_content);

            starBarItemsAdapter = new StarBarItemsAdapter(this.getActivity());
            starbarItems.setAdapter(starBarItemsAdapter);
            starbarItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppAdvPosInfo advPosInfo = starBarItemsAdapter.list.get(position);
                    AdvClickListener listener = new AdvClickListener(StarBarFragment.this.getActivity(), advPosInfo, "readFromList");
                    listener.onClick(null);
                    menuAnalyseService.saveAnalyse("星吧-" + advPosInfo.getTitle());
                }
            });
            /**
             * headerview end
             */

            list_starbar.setPullLoadEnable(false);
            list_starbar.setPullRefreshEnable(true);
            list_starbar.setRefreshTime();
            list_starbar.setXListViewListener(this, 1);
            list_starbar.setScrollEndLoadEnable(true);

            /**
             * 列表项绑定事件
             */
            list_starbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                    if (id < 0) {
                        return; // 点的是列表头部
                    }

                    if (curAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.knowledgeList) {
                        // 列表绑定事件
                        AppKnowledge knowledge = knowledgeListAdapter.list.get(Long.valueOf(id).intValue());
                        // 点击以后跳转到详细文章页面
                        Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
                        intent.putExtra("knowledgeId", knowledge.getId());
                        intent.putExtra("analyseType", "readFromList");
                        getActivity().startActivity(intent);
                    } else {
                        AppTopic topic = topicListAdapter.list.get(Long.valueOf(id).intValue());
                        Intent intent = new Intent(getActivity(), TopicActivity.class);
                        intent.putExtra("topicId", topic.getId());
                        getActivity().startActivity(intent);
                    }
                }
            });
            topicService = new TopicService(getActivity());
            topicService.addBizResponseListener(this);
            knowledgeService = new KnowledgeService(getActivity());
            knowledgeService.addBizResponseListener(this);
            knowledgeListAdapter = new KnowledgeListAdapter(getActivity());
            topicListAdapter = new TopicListAdapter(this.getActivity());

            list_starbar.setAdapter(topicListAdapter);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CommonUtils.getWidth(getActivity()) / 2);
            bgaBanner.setLayoutParams(layoutParams);

            view.findViewById(R.id.fl_msg).setOnClickListener(this);

            curAdvPosInfo = new AppAdvPosInfo();
            curAdvPosInfo.setTargetType(AppAdvPosInfo.TargetType.topicList);
            curAdvPosInfo.setTargetId(0L);
            loadData();
            starbarService = new StarBarService(getActivity());
            starbarService.addBizResponseListener(this);
            starbarService.advs();
            notificationService = new NotificationService(getActivity());
            notificationService.addBizResponseListener(this);
            menuAnalyseService = new MenuAnalyseService(this.getActivity());
            menuAnalyseService.addBizResponseListener(this);
        }
        return view;
    }

    public void loadData() {
        if (curAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.knowledgeList) {
            knowledgeService.list(AppKnowledge.Type.article, null, pagination);
        } else {
            topicService.list(curAdvPosInfo.getTargetId(), pagination);
        }
    }

    @Override
    public void OnMessageResponse(String url, Response response, AjaxStatus status) {
        if (url.endsWith("/topic/list.jhtm")) {
            list_starbar.stopRefresh();
            ListResponse<AppTopic> resp = (ListResponse<AppTopic>) response;
            topicListAdapter.list.addAll(resp.data);
            if (pagination.page == 1) {
                list_starbar.setAdapter(topicListAdapter);
            }
            topicListAdapter.notifyDataSetChanged();

            if (resp.paginated.hasMore()) {
                list_starbar.setPullLoadEnable(true);
            } else {
                list_starbar.setPullLoadEnable(false);
            }
        } else if (url.endsWith("/knowledge/list.jhtm")) {
            list_starbar.stopRefresh();
            ListResponse<AppKnowledge> resp = (ListResponse<AppKnowledge>) response;
            knowledgeListAdapter.list.addAll(resp.data);
            if (pagination.page == 1) {
                list_starbar.setAdapter(knowledgeListAdapter);
            }
            knowledgeListAdapter.notifyDataSetChanged();

            if (resp.paginated.hasMore()) {
                list_starbar.setPullLoadEnable(true);
            } else {
                list_starbar.setPullLoadEnable(false);
            }
        } else if (url.endsWith("/star_bar/advs.jhtm")) {
            StarBarResponse resp = (StarBarResponse) response;
            topAdvs = resp.getStarBarScrollAdv();
            List<String> imageUrls = new ArrayList<>();
            List<String> tips = new ArrayList<>();
            for (AppAdvPosInfo topAdv : topAdvs) {
                imageUrls.add(topAdv.getImage());
                tips.add("");
            }
            bgaBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                @Override
                public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                    try {
                        Glide.with(StarBarFragment.this.getActivity())
                                .load(model)
                                .placeholder(R.drawable.default_image)
                                .error(R.drawable.default_image)
                                .centerCrop()
                                .dontAnimate()
                                .into(itemView);
                    } catch (Exception e) {
                    }
                }
            });
            bgaBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
                @Override
                public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                    //添加广告点击事件
                    AdvClickListener listener = new AdvClickListener(StarBarFragment.this.getActivity(), topAdvs.get(position), "readFromList");
                    listener.onClick(itemView);
                }
            });
            bgaBanner.setData(imageUrls, tips);
            starBarItemsAdapter.list.clear();
            starBarItemsAdapter.list.addAll(resp.getStarBarItems());
            starBarItemsAdapter.notifyDataSetChanged();
            if (resp.getStarBarHeadLine() != null && resp.getStarBarHeadLine().size() > 0) {
                List<String> headLines = new ArrayList<String>();
                headLineAdvs = resp.getStarBarHeadLine();
                for (AppAdvPosInfo advPosInfo : headLineAdvs) {
                    headLines.add(advPosInfo.getTxt());
                }
                ll_headline.setVisibility(View.VISIBLE);
                marqueeView.startWithList(headLines);
                marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, TextView textView) {
                        //添加广告点击事件
                        AdvClickListener listener = new AdvClickListener(StarBarFragment.this.getActivity(), headLineAdvs.get(position), "readFromHeadLine");
                        listener.onClick(textView);
                    }
                });
            } else {
                ll_headline.setVisibility(View.GONE);
            }
        } else if (url.endsWith("/notification/unread_notifications_num.jhtm")) {
            CountResponse resp = (CountResponse) response;
            if (resp.getCount() != null && resp.getCount() > 0) {
                if (resp.getCount() > 99) {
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
        pagination.page = 1;

        topicListAdapter.list.clear();
        knowledgeListAdapter.list.clear();
        topicListAdapter.notifyDataSetChanged();
        knowledgeListAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onLoadMore(int id) {
        pagination.page++;
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_msg:
                if (Session.chkIsMemberLogin()) {
                    Intent it = new Intent(this.getActivity(), NotificationMenuActivity.class);
                    startActivity(it);
                } else {
                    if (loginConfirmPopup == null) {
                        loginConfirmPopup = new LoginConfirmPopup(this.getActivity(), msgHandler, 999);
                    }
                    loginConfirmPopup.setMessage("请先登录再操作");
                    loginConfirmPopup.showAsDropDown(list_starbar);
                }
                break;
            case R.id.img_search:
                Intent intent = new Intent(this.getActivity(), ArticleSearchActivity.class);
                if (curAdvPosInfo.getTargetType() == AppAdvPosInfo.TargetType.knowledge) {
                    intent.putExtra("type", "knowledge");
                } else {
                    intent.putExtra("type", "topic");
                }
                getActivity().startActivity(intent);
                break;
            case R.id.btn_new:
                if (!Session.chkIsMemberLogin()) {
                    if (loginConfirmPopup == null) {
                        loginConfirmPopup = new LoginConfirmPopup(this.getActivity(), msgHandler);
                    }
                    loginConfirmPopup.setMessage("请先登录后再发表帖子");
                    loginConfirmPopup.showAsDropDown(list_starbar);
                    break;
                }
                Intent it = new Intent(this.getActivity(), TopicAddActivity.class);
                getActivity().startActivity(it);
                break;
        }
    }


}
