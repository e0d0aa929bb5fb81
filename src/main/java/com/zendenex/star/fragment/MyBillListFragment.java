/*
 * Lists the user's bills with paging and pull-to-refresh through BillService, and swaps in an
 * empty-state panel when no bills remain. A bill can be deleted from the long-press menu or by a
 * message the adapter posts to the handler given to it as parentHandler. Either way the id is
 * first stored in deleteID, so the delete response can drop the matching row locally instead of
 * reloading. Unlike the other list fragments, it loads right away with no network check.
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
import com.zendenex.star.activity.BillInfoActivity;
import com.zendenex.star.adapter.MyBillListAdapter;
import com.zendenex.star.popup.PopupMenu;
import com.zendenex.star.popup.PopupMenuClickListener;
import com.zendenex.star.protocol.AppBill;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.BillService;

/*
 * mybill_list.xml
 */
public class MyBillListFragment extends Fragment implements BizResponse, XListView.IXListViewListener {

    /**
     * Paging cursor: reset to 1 on refresh, incremented on load-more.
     */
    private Pagination pagination = new Pagination();

    private BillService billService;
    private MyBillListAdapter adapter;

    private XListView list_bill;
    
    /**
     * Empty-state panel shown in place of the list when there are no bills.
     */
    private View null_paView;

    /**
     * Id of the most recent delete request, read back when the delete response arrives; starts at
     * -1.
     */
    private Long deleteID = (long) -1;
    /**
     * Given to the adapter as parentHandler; a what 1 message carrying the bill id as a Long
     * starts a delete.
     */
    private Handler handler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        getResources();

        View view = inflater.inflate(R.layout.mybill_list,null);
        
        null_paView = view.findViewById(R.id.null_pager);
        // The empty state shows only the text message, with its icon hidden.
        null_paView.findViewById(R.id.img_noresult).setVisibility(View.GONE);
        ((TextView)null_paView.findViewById(R.id.tv_noresult)).setText("您还没有制作物料清单~");
        list_bill = (XListView)view.findViewById(R.id.list_bill);

        // Load-more is enabled later only when a response reports more pages.
        list_bill.setPullLoadEnable(false);
        list_bill.setPullRefreshEnable(true);
        list_bill.setRefreshTime();
        list_bill.setXListViewListener(this, 1);
        
        list_bill.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,long position) {
                // The long argument is used as the list index, so the lookup relies on the
                // adapter's item id matching the item's list position.
                AppBill bill = adapter.list.get((int)position);
                Intent intent = new Intent(getActivity(), BillInfoActivity.class);
                intent.putExtra("id", bill.getId());
                getActivity().startActivity(intent);
            }
        });
        
        list_bill.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, int index, final long position) {
                final PopupMenu menu = new PopupMenu(getActivity(), new String[] { "查看清单", "删除清单" });
                // The long press uses index - 1, treating one leading row as outside the data; the
                // row at index 1 maps to the first bill.
                final AppBill bill = adapter.list.get(index - 1);
                menu.setPopupMenuClickListener(new PopupMenuClickListener() {
                    @Override
                    public void onClick(int index) {
                        // Menu entry 0 opens the bill and entry 1 deletes it. deleteID is stored
                        // before the request so the response can find the row to remove.
                        if (index == 0) {
                            Intent intent = new Intent(getActivity(), BillInfoActivity.class);
                            intent.putExtra("id", bill.getId());
                            getActivity().startActivity(intent);
                            menu.dismiss();
                            return;
                        } else if (index == 1) {
                            deleteID = bill.getId();
                            billService.delete(bill.getId());
                            menu.dismiss();
                            return;
                        }
                    }
                });
                menu.show();
                return true;
            }
        });
        
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // msg.obj must be a Long; any other object makes this cast throw.
                    deleteID = (Long) msg.obj;
                    billService.delete(deleteID);
                }
            }
        };
    
        // The service and adapter exist before loadData below, whose null guard would otherwise
        // skip the request.
        billService = new BillService(getActivity());
        billService.addBizResponseListener(this);

        adapter = new MyBillListAdapter(getActivity());
        adapter.parentHandler = handler;
        list_bill.setAdapter(adapter);

        loadData();
        return view;
    }
    
    public void loadData() {
        if(billService != null) 
        {
            billService.list(pagination);
        }
    }
    
    @Override
    public void OnMessageResponse(String url, Response response, AjaxStatus status) {
        if(url.endsWith("/bill/list.jhtm"))
        {
            list_bill.stopRefresh();

            ListResponse<AppBill> resp = (ListResponse<AppBill>)response;
            
            // The first page replaces the list contents and later pages append; this also covers
            // the initial load, which onRefresh never cleared.
            if(pagination.page == 1) adapter.list.clear();
            adapter.list.addAll(resp.data);
            adapter.notifyDataSetChanged();
            
            if(resp.paginated.hasMore())
            {
                list_bill.setPullLoadEnable(true);
            }
            else
            {
                list_bill.setPullLoadEnable(false);
            }
            
            // The panel and the list are shown in turn: empty after this page means the panel,
            // otherwise the list.
            if(adapter.list.size()==0)
            {
                null_paView.setVisibility(View.VISIBLE);
                list_bill.setVisibility(View.GONE);
            }
            else
            {
                null_paView.setVisibility(View.GONE);
                list_bill.setVisibility(View.VISIBLE);
            }
        }
        else if(url.endsWith("/bill/delete.jhtm"))
        {
            // Linear search by id that removes only the first match; if no row matches deleteID
            // the list is left unchanged.
            for(int i=0;i<adapter.list.size();i++)
            {
                if(adapter.list.get(i).getId().compareTo(deleteID)==0)
                {
                    adapter.list.remove(i);
                    break;
                }
            } 
            // Removing the last row shows the empty-state panel; the list was already visible, so
            // nothing else needs toggling.
            if(adapter.list.size()==0)
            {
                null_paView.setVisibility(View.VISIBLE);
                list_bill.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onRefresh(int id) {
        // The list is cleared without a notify, and the page-1 response notifies the adapter once
        // it fills it again.
        pagination.page = 1;
        adapter.list.clear();
        loadData();
    }
    
    @Override
    public void onLoadMore(int id) {
        // The next page is requested; its bills are appended because the page is no longer 1.
        pagination.page ++;
        loadData();
    }
    
}
