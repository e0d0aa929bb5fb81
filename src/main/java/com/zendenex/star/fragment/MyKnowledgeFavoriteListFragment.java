/*
 * Shows the user's favorited knowledge items in a pull-to-refresh list that is filled page by page
 * through KnowledgeFavoriteService and drawn by MyKnowledgeFavoriteListAdapter. onCreateView wires
 * the list, its tap and long-press listeners, a delete handler, the service and the adapter, and
 * then requests the first page. Results arrive asynchronously in OnMessageResponse, which tells
 * list replies and delete replies apart by URL suffix. List replies append rows. A delete, started
 * from the long-press menu or from a handler message, stores the knowledge id in
 * deleteKnowledgeID, and the delete reply removes the row whose knowledge id matches it.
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
import com.zendenex.star.adapter.MyKnowledgeFavoriteListAdapter;
import com.zendenex.star.popup.PopupMenu;
import com.zendenex.star.popup.PopupMenuClickListener;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.protocol.AppKnowledgeFavorite;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.KnowledgeFavoriteService;

/**
 * 我的水电资讯收藏列表
 *
 */
public class MyKnowledgeFavoriteListFragment extends Fragment implements BizResponse, XListView.IXListViewListener {

    /**
     * Pull-to-refresh list of favorites. After a list reply it is hidden and null_paView is shown
     * when the adapter's list is empty.
     */
    private XListView list_favorite;
    private View null_paView;

    private MyKnowledgeFavoriteListAdapter knowledgeFavoriteListAdapter;

    private KnowledgeFavoriteService knowledgeFavoriteService;

    /**
     * Page cursor sent with every list request. onRefresh resets page to 1 and onLoadMore
     * increments it, so rows are appended in the order their replies arrive.
     */
    private Pagination pagination = new Pagination();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getResources();
        View v = inflater.inflate(R.layout.myknowledge_favorite_list, null);

        null_paView = v.findViewById(R.id.null_pager);
        // Hides the placeholder image so the empty view shows only the text.
        null_paView.findViewById(R.id.img_noresult).setVisibility(View.GONE);
        ((TextView)null_paView.findViewById(R.id.tv_noresult)).setText("您还没有收藏水电资讯~");

        list_favorite = (XListView) v.findViewById(R.id.list_favorite);
        // Load-more starts off and is switched on only by a list reply that reports more pages.
        list_favorite.setPullLoadEnable(false);
        list_favorite.setPullRefreshEnable(true);
        list_favorite.setRefreshTime();
        // onRefresh and onLoadMore receive this id but do not use it.
        list_favorite.setXListViewListener(this, 1);

        list_favorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // The row id, converted to int, indexes the adapter's list, and the favorite's
                // nested knowledge supplies the id passed to KnowledgeActivity.
                final AppKnowledge knowledge = knowledgeFavoriteListAdapter.list.get(Long.valueOf(arg3).intValue()).getKnowledge();

                Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
                intent.putExtra("knowledgeId", knowledge.getId());
                intent.putExtra("analyseType", "readFromMyFavorite");
                getActivity().startActivity(intent);
            }
        });

        list_favorite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Captured as final so the menu callback can read it after this method returns.
                // Returning true below consumes the long press, so the tap listener does not also
                // fire.
                final AppKnowledge knowledge = knowledgeFavoriteListAdapter.list.get(Long.valueOf(id).intValue()).getKnowledge();
                final PopupMenu menu = new PopupMenu(getActivity(), new String[]{"查看水电资讯", "取消收藏"});
                menu.setPopupMenuClickListener(new PopupMenuClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // Option 0 opens the item the same way as a tap does. Option 1 asks the
                        // server to remove the favorite.
                        if (pos == 0) {
                            Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
                            intent.putExtra("knowledgeId", knowledge.getId());
                            intent.putExtra("analyseType", "readFromMyFavorite");
                            startActivity(intent);
                            menu.dismiss();
                        } else if (pos == 1) {
                            // The id is stored before the request because the delete reply is
                            // matched back to a row only through this field.
                            deleteKnowledgeID = knowledge.getId();
                            knowledgeFavoriteService.delete(deleteKnowledgeID);
                            menu.dismiss();
                        }
                    }
                });
                menu.show();
                return true;
            }
        });

        // The adapter receives this handler as parentHandler. A message with what 1 that carries a
        // Long in obj starts the same delete as the menu does.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    deleteKnowledgeID = (Long)msg.obj;
                    knowledgeFavoriteService.delete(deleteKnowledgeID);
                }
            }
        };

        // The service must exist before loadData runs below. Registering this fragment as a
        // listener is what brings list and delete results to OnMessageResponse.
        knowledgeFavoriteService = new KnowledgeFavoriteService(this.getActivity());
        knowledgeFavoriteService.addBizResponseListener(this);

        knowledgeFavoriteListAdapter = new MyKnowledgeFavoriteListAdapter(this.getActivity());
        knowledgeFavoriteListAdapter.parentHandler = handler;
        list_favorite.setAdapter(knowledgeFavoriteListAdapter);

        loadData();

        return v;
    }

    public void loadData() {
        knowledgeFavoriteService.list(pagination);
    }
    private Handler handler;
    /**
     * Knowledge id of the most recent delete request, -1 until one is made. The delete reply reads
     * it to find the row to drop.
     */
    private Long deleteKnowledgeID = -1L;
    @Override
    public void OnMessageResponse(String url, Response ajaxResponse, AjaxStatus status) {
        // Replies are told apart by URL suffix, and any other URL is ignored.
        if(url.endsWith("/knowledge_favorite/list.jhtm")){
            list_favorite.stopRefresh();

            // Rows are appended, not replaced. onRefresh clears the list first, so a refresh that
            // starts again from page 1 does not duplicate rows.
            ListResponse<AppKnowledgeFavorite> response = (ListResponse<AppKnowledgeFavorite>) ajaxResponse;
            knowledgeFavoriteListAdapter.list.addAll(response.data);
            knowledgeFavoriteListAdapter.notifyDataSetChanged();

            if (response.paginated.hasMore()) {
                list_favorite.setPullLoadEnable(true);
            } else {
                list_favorite.setPullLoadEnable(false);
            }

            if (knowledgeFavoriteListAdapter.list.size() == 0) {
                null_paView.setVisibility(View.VISIBLE);
                list_favorite.setVisibility(View.GONE);
            } else {
                null_paView.setVisibility(View.GONE);
                list_favorite.setVisibility(View.VISIBLE);
            }
        }else if(url.endsWith("/knowledge_favorite/delete.jhtm")){
            // Removes the first row whose knowledge id equals deleteKnowledgeID. For example,
            // knowledge ids [5, 7, 9] with 7 stored become [5, 9]. If no row matches, the list is
            // left unchanged.
            for(int i=0;i<knowledgeFavoriteListAdapter.list.size();i++){
                if(knowledgeFavoriteListAdapter.list.get(i).getKnowledge().getId().compareTo(deleteKnowledgeID) == 0){
                    knowledgeFavoriteListAdapter.list.remove(i);
                    break;
                }
            }
            // Only the case of the list becoming empty changes visibility here, because a
            // non-empty list is already visible.
            if (knowledgeFavoriteListAdapter.list.size() == 0) {
                null_paView.setVisibility(View.VISIBLE);
                list_favorite.setVisibility(View.GONE);
            }
            knowledgeFavoriteListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(int id) {
        // After two load-mores the page is 3. Resetting it to 1 and clearing the rows makes the
        // next reply rebuild the list from the start.
        pagination.page = 1;
        knowledgeFavoriteListAdapter.list.clear();
        knowledgeFavoriteListAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onLoadMore(int id) {
        // The page advances before the request, for example from 2 to 3, and the reply for page 3
        // is appended after the existing rows.
        pagination.page++;
        loadData();
    }
}
