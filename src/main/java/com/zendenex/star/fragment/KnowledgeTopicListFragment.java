/*
 * One XListView shows either forum topics or knowledge articles, depending on the selected tag.
 * The tag strip is the topic tags with a synthetic id -1 tag put first and a synthetic id -2 tag
 * put last. loadData sends -2 to KnowledgeService for articles with no tag filter, and sends every
 * other id, -1 included, to TopicService. OnMessageResponse dispatches on the URL suffix, and on
 * page 1 it attaches whichever adapter matches the response; this is how the list switches between
 * topic and knowledge rows. The new-post button opens TopicAddActivity only for a logged-in member
 * and otherwise shows a login popup.
 */
package com.zendenex.star.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.fragment.BaseFragment;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.activity.ArticleSearchActivity;
import com.zendenex.star.activity.KnowledgeActivity;
import com.zendenex.star.activity.TopicActivity;
import com.zendenex.star.activity.TopicAddActivity;
import com.zendenex.star.adapter.KnowledgeListAdapter;
import com.zendenex.star.adapter.KnowledgeTagAdapter;
import com.zendenex.star.adapter.TopicListAdapter;
import com.zendenex.star.component.HorizontalListView;
import com.zendenex.star.component.Util;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.protocol.AppTag;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.service.KnowledgeService;
import com.zendenex.star.service.TagService;
import com.zendenex.star.service.TopicService;

import java.util.List;

/*
 * topic_list.xml
 */
public class KnowledgeTopicListFragment extends BaseFragment implements BizResponse, XListView.IXListViewListener, View.OnClickListener {

    /**
     * Shared by topic and knowledge requests: reset to 1 on tag change and refresh, incremented on
     * load-more.
     */
    private Pagination pagination = new Pagination();
    /**
     * Selected tag id: null until tags load, -1 for the leading synthetic tag, -2 for the trailing
     * one that switches to knowledge articles.
     */
    private Long curTagId = null;
    /**
     * Passed to both the no-network view and the login popup; only what 1 is handled, and it
     * rebuilds the tab.
     */
    private Handler msgHandler;

    private TagService tagService;
    private TopicService topicService;
    private KnowledgeService knowledgeService;

    private TopicListAdapter topicListAdapter;
    private KnowledgeListAdapter knowledgeListAdapter;
    private KnowledgeTagAdapter knowledgeTagAdapter;

    private XListView list_topic;
    private HorizontalListView list_tags;

    /**
     * Built on the first new-post tap without a member login, then reused.
     */
    private LoginConfirmPopup loginConfirmPopup = null;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    TabsFragment.tabsFragment.recreateTab("tab_two");
                }
            }
        };
        
        View view;
        if(!Util.isNetworkAvailable(getActivity()))
        {
            view = getNoWifiView(inflater,msgHandler, 1);
        }
        else
        {
            getResources();
    
            view = inflater.inflate(R.layout.topic_list, null);
            
            // 搜索按钮
            view.findViewById(R.id.img_search).setOnClickListener(this);
            view.findViewById(R.id.btn_new).setOnClickListener(this);
            
            list_topic = (XListView) view.findViewById(R.id.list_topic);
            list_tags = (HorizontalListView) view.findViewById(R.id.list_tags);
    
            list_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tap position indexes the tag adapter's list directly.
                    AppTag tag = knowledgeTagAdapter.list.get(position);
                    curTagId = tag.getId();
                    pagination.page = 1;
                    // Both adapters are cleared because a tag change can move the list from topics
                    // to knowledge items or back, and both responses append.
                    topicListAdapter.list.clear();
                    knowledgeListAdapter.list.clear();
                    topicListAdapter.notifyDataSetChanged();
                    knowledgeListAdapter.notifyDataSetChanged();
                    loadData();
                    knowledgeTagAdapter.selectedPosition = position;
                    knowledgeTagAdapter.notifyDataSetChanged();
                }
            });
    
            // Load-more stays off until a response reports more pages.
            list_topic.setPullLoadEnable(false);
            list_topic.setPullRefreshEnable(true);
            list_topic.setRefreshTime();
            list_topic.setXListViewListener(this, 1);
            list_topic.setScrollEndLoadEnable(true);
            
            list_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long position) {
                    // The row type follows the selected tag: -2 reads from the knowledge adapter,
                    // any other id from the topic adapter. In both cases the long argument is used
                    // as the list index.
                    if(curTagId==-2)
                    {
                        AppKnowledge knowledge = knowledgeListAdapter.list.get((int)position);
                        Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
                        intent.putExtra("knowledgeId", knowledge.getId());
                        intent.putExtra("analyseType", "readFromList");
                        getActivity().startActivity(intent);
                    }
                    else
                    {
                        AppTopic topic = topicListAdapter.list.get((int)position);
                        Intent intent = new Intent(getActivity(), TopicActivity.class);
                        intent.putExtra("topicId", topic.getId());
                        getActivity().startActivity(intent);
                    }
                }
            });
    
            tagService = new TagService(getActivity());
            tagService.addBizResponseListener(this);
    
            topicService = new TopicService(getActivity());
            topicService.addBizResponseListener(this);
    
            knowledgeService = new KnowledgeService(getActivity());
            knowledgeService.addBizResponseListener(this);
    
            // The knowledge adapter is created but not attached here; the first knowledge page
            // attaches it in OnMessageResponse.
            knowledgeListAdapter = new KnowledgeListAdapter(getActivity());
            topicListAdapter = new TopicListAdapter(getActivity());
            list_topic.setAdapter(topicListAdapter);
            
            knowledgeTagAdapter = new KnowledgeTagAdapter(getActivity());
            list_tags.setAdapter(knowledgeTagAdapter);
            
            // Cached tags are decorated just as the response path does. For example, cached [A, B]
            // becomes [-1, A, B, -2] and the -1 tag is selected, so the first load is a topic list
            // sent with tag id -1.
            List<AppTag> tags = TagService.getCachedTopicList();
            if(tags.size()>0)
            {
                AppTag allTag = new AppTag();
                allTag.setId(-1l);
                allTag.setName("全部");
                tags.add(0, allTag);
                
                AppTag knowledgeTag = new AppTag();
                knowledgeTag.setId(-2l);
                knowledgeTag.setName("水电知识");
                tags.add(knowledgeTag);
                
                knowledgeTagAdapter.list = tags;
                curTagId = tags.get(0).getId();
                knowledgeTagAdapter.notifyDataSetChanged();
                loadData();
            }
            else
            {
                // The tag branch of OnMessageResponse then adds the synthetic tags and starts the
                // first load.
                tagService.list(AppTag.Type.topic);
                
            }
            
        }
        return view;
    }
    
    public void loadData() {
        if(curTagId==null)
        {
            return; // 标签还没取到，取到后会加载
        }
        // Only -2 goes to KnowledgeService, as articles with a null tag. Every other id, including
        // -1, is passed unchanged as the topic tag filter.
        if(curTagId==-2)
        {
            knowledgeService.list(AppKnowledge.Type.article, null, pagination);
        }
        else
        {
            topicService.list(curTagId, pagination);
        }
    }
    
    @Override
    public void OnMessageResponse(String url, Response response, AjaxStatus status) {
        // Three request kinds share this callback, so the URL suffix decides how the response is
        // cast and which adapter receives it.
        if(url.endsWith("/topic/list.jhtm"))
        {
            // Only the refresh indicator is stopped here.
            list_topic.stopRefresh();
            ListResponse<AppTopic> resp = (ListResponse<AppTopic>)response;
            
            topicListAdapter.list.addAll(resp.data);
            // On the first page the topic adapter is attached again, which replaces the knowledge
            // adapter if it was showing. Later pages only append and notify.
            if(pagination.page == 1)
            {
                list_topic.setAdapter(topicListAdapter);
            }
            topicListAdapter.notifyDataSetChanged();
            
            if(resp.paginated.hasMore())
            {
                list_topic.setPullLoadEnable(true);
            }
            else
            {
                list_topic.setPullLoadEnable(false);
            }
        }
        else if(url.endsWith("/tag/list.jhtm"))
        {
            ListResponse<AppTag> resp = (ListResponse<AppTag>)response;
            List<AppTag> tags = resp.data;
            
            // With an empty server list the result is [-1, -2]; index 0 is always the -1 tag, so
            // the first selection is always that tag.
            AppTag allTag = new AppTag();
            allTag.setId(-1l);
            allTag.setName("全部");
            tags.add(0, allTag);
            
            AppTag knowledgeTag = new AppTag();
            knowledgeTag.setId(-2l);
            knowledgeTag.setName("水电知识");
            tags.add(knowledgeTag);
            
            knowledgeTagAdapter.list = tags;
            curTagId = tags.get(0).getId();
            knowledgeTagAdapter.notifyDataSetChanged();
            loadData();
        }
        else if(url.endsWith("/knowledge/list.jhtm"))
        {
            list_topic.stopRefresh();
            ListResponse<AppKnowledge> resp = (ListResponse<AppKnowledge>)response;
            
            knowledgeListAdapter.list.addAll(resp.data);
            // On the first page the knowledge adapter replaces the topic adapter on the shared
            // list.
            if(pagination.page == 1)
            {
                list_topic.setAdapter(knowledgeListAdapter);
            }
            knowledgeListAdapter.notifyDataSetChanged();
            
            if(resp.paginated.hasMore())
            {
                list_topic.setPullLoadEnable(true);
            }
            else
            {
                list_topic.setPullLoadEnable(false);
            }
        }
    }
    
    @Override
    public void onRefresh(int id) {
        // Both adapters are cleared because either one may be attached to the list.
        pagination.page = 1;
        topicListAdapter.list.clear();
        knowledgeListAdapter.list.clear();
        topicListAdapter.notifyDataSetChanged();
        knowledgeListAdapter.notifyDataSetChanged();
        loadData();
    }
    
    @Override
    public void onLoadMore(int id) {
        pagination.page ++;
        loadData();
    }

    //onClick
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.img_search:
            {
                Intent intent = new Intent(getActivity(), ArticleSearchActivity.class);
                // The null check covers taps before tags have loaded; the search type follows the
                // current mode.
                if(curTagId!=null&&curTagId==-2)
                {
                    intent.putExtra("type", "knowledge");
                }
                else
                {
                    intent.putExtra("type", "topic");
                }
                getActivity().startActivity(intent);
                break;
            }
            case R.id.btn_new:
            {
                // Without a member login the popup is shown below the tag strip, and the early
                // return skips opening the editor.
                if (!Session.chkIsMemberLogin()) {
                    if (loginConfirmPopup == null) {
                        loginConfirmPopup = new LoginConfirmPopup(getActivity(), msgHandler);
                    }
                    loginConfirmPopup.setMessage("请先登录后再发表帖子");
                    loginConfirmPopup.showAsDropDown(list_tags);
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), TopicAddActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            }
        }
    }
}
