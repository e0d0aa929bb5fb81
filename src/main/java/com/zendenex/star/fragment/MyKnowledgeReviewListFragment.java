/*
 * Lists the knowledge reviews returned by KnowledgeReviewService.mylist in a pull-to-refresh list,
 * loaded page by page and drawn by MyKnowledgeReviewListAdapter. onCreateView builds the view,
 * attaches the tap, long-press and handler-based delete paths, creates the service and adapter,
 * and then asks for the first page. Replies come back asynchronously to OnMessageResponse, which
 * separates list replies from delete replies by URL suffix. List replies append rows. A delete
 * records the review's own id in deleteReviewID, and the delete reply removes the row with that
 * id.
 */
package com.zendenex.star.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.activity.KnowledgeActivity;
import com.zendenex.star.adapter.MyKnowledgeReviewListAdapter;
import com.zendenex.star.popup.PopupMenu;
import com.zendenex.star.popup.PopupMenuClickListener;
import com.zendenex.star.protocol.AppKnowledgeReview;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.KnowledgeReviewService;

/**
 * 我的水电资讯回复列表
 *
 */
public class MyKnowledgeReviewListFragment extends Fragment implements BizResponse, XListView.IXListViewListener {

    /**
     * Pull-to-refresh list of reviews. After a list reply it swaps places with null_paView
     * depending on whether any rows exist.
     */
    private XListView list_review;
    private View null_paView;

    private MyKnowledgeReviewListAdapter reviewListAdapter;

    private KnowledgeReviewService knowledgeReviewService;

    /**
     * Page cursor shared by every mylist request. Refresh sets page back to 1 and load-more
     * increments it.
     */
    private Pagination pagination = new Pagination();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getResources();
        View v = inflater.inflate(R.layout.myreview_list, null);

        null_paView = v.findViewById(R.id.null_pager);
        ((TextView)null_paView.findViewById(R.id.tv_noresult)).setText("您还没有咨询过问题");


        list_review = (XListView) v.findViewById(R.id.list_review);
        // Load-more stays off until a list reply reports that more pages exist.
        list_review.setPullLoadEnable(false);
        list_review.setPullRefreshEnable(true);
        list_review.setRefreshTime();
        // The id passed here comes back to onRefresh and onLoadMore, which ignore it.
        list_review.setXListViewListener(this, 1);

        list_review.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // The row id, converted to int, indexes the adapter's list. The review's knowledge
                // id, not the review id, is what KnowledgeActivity receives.
                final AppKnowledgeReview review = reviewListAdapter.list.get(Long.valueOf(arg3).intValue());

                Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
                intent.putExtra("knowledgeId", review.getKnowledge().getId());
                intent.putExtra("analyseType", "readFromMyReview");
                getActivity().startActivity(intent);
            }
        });

        list_review.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                final PopupMenu menu = new PopupMenu(getActivity(), new String[]{"查看水电资讯", "删除咨询"});
                // Read once and captured as final for the menu callback. Returning true consumes
                // the long press so the tap listener does not run as well.
                final AppKnowledgeReview review = reviewListAdapter.list.get(Long.valueOf(id).intValue());
                menu.setPopupMenuClickListener(new PopupMenuClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // Option 0 opens the related knowledge item. Option 1 deletes the review
                        // itself.
                        if (pos == 0) {
                            Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
                            intent.putExtra("knowledgeId", review.getKnowledge().getId());
                            intent.putExtra("analyseType", "readFromMyReview");
                            startActivity(intent);
                            menu.dismiss();
                        } else if (pos == 1) {
                            // The review id, not the knowledge id, is stored, because the delete
                            // reply matches rows by review id through this field.
                            deleteReviewID = review.getId();
                            knowledgeReviewService.delete(deleteReviewID);
                            menu.dismiss();
                        }
                    }
                });
                menu.show();
                return true;
            }
        });

        // Given to the adapter as parentHandler. A message with what 1 that carries a Long review
        // id in obj triggers the same delete as the menu.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    deleteReviewID = (Long)msg.obj;
                    knowledgeReviewService.delete(deleteReviewID);
                }
            }
        };

        // The service has to be created before loadData at the end of this method. Adding this
        // fragment as a listener routes mylist and delete replies into OnMessageResponse.
        knowledgeReviewService = new KnowledgeReviewService(this.getActivity());
        knowledgeReviewService.addBizResponseListener(this);

        reviewListAdapter = new MyKnowledgeReviewListAdapter(this.getActivity());
        reviewListAdapter.parentHandler = handler;
        list_review.setAdapter(reviewListAdapter);

        loadData();

        return v;
    }

    public void loadData() {
        knowledgeReviewService.mylist(pagination);
    }
    private Handler handler;
    /**
     * Review id of the latest delete request, -1 before any is sent. It is read when the delete
     * reply arrives.
     */
    private Long deleteReviewID = -1L;
    @Override
    public void OnMessageResponse(String url, Response ajaxResponse, AjaxStatus status) {
        if(url.endsWith("/knowledge_review/mylist.jhtm")){
            list_review.stopRefresh();

            // New rows are added after the existing ones. Only onRefresh clears the list, so
            // paging builds up pages 1, 2 and so on in one list.
            ListResponse<AppKnowledgeReview> response = (ListResponse<AppKnowledgeReview>) ajaxResponse;
            reviewListAdapter.list.addAll(response.data);
            reviewListAdapter.notifyDataSetChanged();

            // Enables or disables the load-more footer from the reply's pagination, so the last
            // page turns it off.
            if (response.paginated.hasMore()) {
                list_review.setPullLoadEnable(true);
            } else {
                list_review.setPullLoadEnable(false);
            }

            if (reviewListAdapter.list.size() == 0) {
                null_paView.setVisibility(View.VISIBLE);
                list_review.setVisibility(View.GONE);
            } else {
                null_paView.setVisibility(View.GONE);
                list_review.setVisibility(View.VISIBLE);
            }
        }else if(url.endsWith("/knowledge_review/delete.jhtm")){
            // Drops the first review whose id equals deleteReviewID. For example, ids [3, 8] with
            // 8 stored leave [3]. Without a match nothing is removed.
            for(int i=0;i<reviewListAdapter.list.size();i++){
                if(reviewListAdapter.list.get(i).getId().compareTo(deleteReviewID) == 0){
                    reviewListAdapter.list.remove(i);
                    break;
                }
            }
            // The list view is only hidden here, never re-shown, because deleting cannot make an
            // empty list non-empty.
            if (reviewListAdapter.list.size() == 0) {
                null_paView.setVisibility(View.VISIBLE);
                list_review.setVisibility(View.GONE);
            }
            reviewListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(int id) {
        // Resets to page 1 and empties the rows before the request, so the reply replaces the
        // whole list instead of appending.
        pagination.page = 1;
        reviewListAdapter.list.clear();
        reviewListAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onLoadMore(int id) {
        // For example, moving from page 1 to 2 requests the second page, and its rows are appended
        // by OnMessageResponse.
        pagination.page++;
        loadData();
    }
}
