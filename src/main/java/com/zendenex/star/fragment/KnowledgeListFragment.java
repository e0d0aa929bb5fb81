/*
 * Shows a horizontal strip of tags above a paged, pull-to-refresh list of knowledge items, loading
 * one page at a time through KnowledgeService for the selected tag. Tags come from TagService's
 * cache when it is non-empty; otherwise they are requested, and the response gets an extra video
 * tag with id -1 appended before the first tag is selected and loaded. Both services report back
 * through OnMessageResponse, which dispatches on the URL suffix. List responses are appended to
 * the adapter, so every path that restarts at page 1 clears the list first. With no network at
 * view creation only a placeholder view is returned, and no list, service or adapter is created.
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
import com.zendenex.star.adapter.KnowledgeListAdapter;
import com.zendenex.star.adapter.KnowledgeTagAdapter;
import com.zendenex.star.component.HorizontalListView;
import com.zendenex.star.component.Util;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.protocol.AppTag;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.KnowledgeService;
import com.zendenex.star.service.TagService;

import java.util.List;

/*
 * knowledge_list.xml
 */
public class KnowledgeListFragment extends BaseFragment implements BizResponse, XListView.IXListViewListener, View.OnClickListener {

    /**
     * Single paging cursor for every knowledge request: reset to 1 on tag change and refresh,
     * incremented by onLoadMore.
     */
    private Pagination pagination = new Pagination();
    /**
     * Selected tag id. It is null until tags are known, which makes loadData a no-op; -1 is the
     * appended video tag and switches the request to video items with no tag filter.
     */
    private Long curTagId = null;

    private TagService tagService;
    private KnowledgeService knowledgeService;

    private KnowledgeListAdapter knowledgeListAdapter;
    private KnowledgeTagAdapter knowledgeTagAdapter;

    private XListView list_knowledge;
    private HorizontalListView list_tags;

    /**
     * Given to the no-network view, which can send what 1 to rebuild this tab.
     */
    private Handler handler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    TabsFragment.tabsFragment.recreateTab("tab_one");
                }
            }
        };
        
        View view;
        // In the offline branch none of the fields below are assigned; the view only offers the
        // retry that rebuilds the tab through the handler.
        if(!Util.isNetworkAvailable(getActivity()))
        {
            view = getNoWifiView(inflater,handler, 1);
        }
        else
        {
            getResources();
    
            view = inflater.inflate(R.layout.knowledge_list,null);
            
            list_knowledge = (XListView)view.findViewById(R.id.list_knowledge);
            list_tags = (HorizontalListView)view.findViewById(R.id.list_tags);
            
            list_tags.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tap position indexes the tag adapter's list directly.
                    AppTag tag = knowledgeTagAdapter.list.get(position);
                    curTagId = tag.getId();
                    // Page and items are reset before loading because OnMessageResponse appends;
                    // without the clear the previous tag's items would stay above the new ones.
                    pagination.page = 1;
                    knowledgeListAdapter.list.clear();
                    knowledgeListAdapter.notifyDataSetChanged();
                    loadData();
                    // Moving the highlight to the tapped tag is independent of the request just
                    // issued.
                    knowledgeTagAdapter.selectedPosition = position;
                    knowledgeTagAdapter.notifyDataSetChanged();
                }
                
            });
            
            // 搜索按钮
            view.findViewById(R.id.ll_search).setOnClickListener(this);
    
            // Load-more starts off and is switched on only when a response reports more pages.
            list_knowledge.setPullLoadEnable(false);
            list_knowledge.setPullRefreshEnable(true);
            list_knowledge.setRefreshTime();
            list_knowledge.setXListViewListener(this, 1);
            list_knowledge.setScrollEndLoadEnable(true);
            
            list_knowledge.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index,long position) {
                    // The long argument, not the int index, is used as the list index, so the
                    // lookup relies on the adapter's item id matching the item's list position.
                    AppKnowledge knowledge = knowledgeListAdapter.list.get((int) position);
                    // Video items do nothing on tap; only articles open KnowledgeActivity.
                    if(knowledge.getType()==AppKnowledge.Type.video)
                    {
                        return;
                    }
                    
                    Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
                    intent.putExtra("knowledgeId", knowledge.getId());
                    intent.putExtra("analyseType", "readFromList");
                    getActivity().startActivity(intent);
                    
                }
            });
            
            tagService = new TagService(getActivity());
            tagService.addBizResponseListener(this);
    
            knowledgeService = new KnowledgeService(getActivity());
            knowledgeService.addBizResponseListener(this);
    
            knowledgeListAdapter = new KnowledgeListAdapter(getActivity());
            list_knowledge.setAdapter(knowledgeListAdapter);
            
            knowledgeTagAdapter = new KnowledgeTagAdapter(getActivity());
            list_tags.setAdapter(knowledgeTagAdapter);
            
            // A non-empty cache skips the tag request. Unlike the response path, no video tag is
            // appended here.
            List<AppTag> tags = TagService.getCachedKnowledgeList();
            if(tags.size()>0)
            {
                knowledgeTagAdapter.list = tags;
                curTagId = tags.get(0).getId();
                knowledgeTagAdapter.notifyDataSetChanged();
                loadData();
            }
            else
            {
                // The tag branch of OnMessageResponse then selects the first tag and calls
                // loadData.
                tagService.list(AppTag.Type.knowledge);
            }
            
        }
        return view;
    }
    
    public void loadData() {
        if(curTagId==null)
        {
            return; // 标签还没取到，取到后会加载
        }
        if(curTagId==-1)
        {
            knowledgeService.list(AppKnowledge.Type.video, null, pagination);
        }
        else
        {
            knowledgeService.list(AppKnowledge.Type.article, curTagId, pagination);
        }
    }
    
    @Override
    public void OnMessageResponse(String url, Response response, AjaxStatus status) {
        // Tag and knowledge requests share this callback, so the request URL decides how the
        // response is cast and used.
        if(url.endsWith("/knowledge/list.jhtm"))
        {
            // Both the refresh and load-more indicators are stopped, whichever one started this
            // request.
            list_knowledge.stopRefresh();
            list_knowledge.stopLoadMore();

            ListResponse<AppKnowledge> resp = (ListResponse<AppKnowledge>)response;
            
            // Pages accumulate: a first page of 10 items followed by a second of 10 leaves 20
            // rows.
            knowledgeListAdapter.list.addAll(resp.data);
            knowledgeListAdapter.notifyDataSetChanged();
            
            if(resp.paginated.hasMore())
            {
                list_knowledge.setPullLoadEnable(true);
            }
            else
            {
                list_knowledge.setPullLoadEnable(false);
            }
        }
        else if(url.endsWith("/tag/list.jhtm"))
        {
            ListResponse<AppTag> resp = (ListResponse<AppTag>)response;
            List<AppTag> tags = resp.data;
            
            // The video tag always goes last. With three server tags it sits at index 3 and index
            // 0 is selected; with an empty server list it is the only tag, so curTagId becomes -1
            // and video items load.
            AppTag videoTag = new AppTag();
            videoTag.setId(-1l);
            videoTag.setName("视频");
            tags.add(videoTag);
            
            knowledgeTagAdapter.list = tags;
            curTagId = tags.get(0).getId();
            knowledgeTagAdapter.notifyDataSetChanged();
            loadData();
        }
    }
    
    @Override
    public void onRefresh(int id) {
        // Clearing before the request keeps the appending response from duplicating rows.
        pagination.page = 1;
        knowledgeListAdapter.list.clear();
        knowledgeListAdapter.notifyDataSetChanged();
        loadData();
    }
    
    @Override
    public void onLoadMore(int id) {
        // The next page is requested with the same tag; its items are appended below the current
        // ones.
        pagination.page ++;
        loadData();
    }

    //onClick
    @Override
    public void onClick(View v) {
        // Only the search view is registered with this listener.
        switch(v.getId())
        {
            case R.id.ll_search:
            {
                Intent intent = new Intent(getActivity(), ArticleSearchActivity.class);
                intent.putExtra("type", "knowledge");
                getActivity().startActivity(intent);
                break;
            }
        }
    }
}
