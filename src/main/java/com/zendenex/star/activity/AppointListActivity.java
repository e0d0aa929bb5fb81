/*
 * Shows a paged list of the user's appointments from AppointService, filtered by a status string
 * that two tab views switch between "all" and "completed". Every list response is appended to the
 * adapter's list. Refresh and tab switches therefore reset the page to 1 and clear the list before
 * requesting, so that the append rebuilds it from scratch. Tapping a row opens AppointInfoActivity
 * with request code 1 and remembers the row. When that activity returns OK with an "appoint" JSON
 * extra, the entry at that row is replaced. The adapter also receives parentHandler, which lets it
 * ask for a row's review option to be turned off.
 */
package com.zendenex.star.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.AppointListAdapter;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.AppointService;
import com.zendenex.star.util.CommonUtils;

public class AppointListActivity extends BaseActivity implements
        BizResponse, XListView.IXListViewListener,View.OnClickListener {
	private AppointService appointService;

	private AppointListAdapter appointListAdapter;  //预约列表适配器

	private XListView list_appoint;
    private View null_paView;

    private TextView tv_all, tv_completes;
    
    /**
     * Sent with every list request; onClick sets it to "all" or "completed".
     */
    private String appointStatus= "all";
    /**
     * Paging state shared by all requests: onRefresh and the tab clicks set page to 1, and
     * onLoadMore increments it.
     */
    private Pagination pagination = new Pagination();

    /**
     * A value of -1 means no row has been tapped yet, and onActivityResult skips the replacement
     * in that case.
     */
    private long selAppointIndex = -1;  //当前选中的 预约的index, 用于在对预约进行操作后, 更新预约元素

	public Handler parentHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_list);

		findViewById(R.id.top_view_back).setOnClickListener(this);

		tv_all = (TextView)findViewById(R.id.tv_all);
		tv_completes= (TextView)findViewById(R.id.tv_completes);
		
		tv_all.setOnClickListener(this);
		tv_completes.setOnClickListener(this);
		
        // 获取 空缺页面
        this.null_paView = this.findViewById(R.id.null_pager);
        ((TextView)this.null_paView.findViewById(R.id.tv_noresult)).setText("您还没有预约单");

		list_appoint = (XListView) findViewById(R.id.list_appoint);
		// Pull-to-load-more is switched off here, and nothing in this class switches it on again.
		list_appoint.setPullLoadEnable(false);
		list_appoint.setPullRefreshEnable(true);
		list_appoint.setRefreshTime();
		list_appoint.setXListViewListener(this,1);		
		list_appoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,long position) {
				Intent intent = new Intent(AppointListActivity.this, AppointInfoActivity.class);	
				// The long position argument is narrowed to int and used directly as the index
				// into adapter.list; that item's id becomes the appointId extra.
				intent.putExtra("appointId", appointListAdapter.list.get(Long.valueOf(position).intValue()).getId());
				
				AppointListActivity.this.selAppointIndex=position;
				
				startActivityForResult(intent, 1);
			}
		});
		parentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message what 1 carries a row index in arg1; that row's review flag is cleared
				// and the list is redrawn.
				if (msg.what == 1) {
					int index = msg.arg1;
					appointListAdapter.list.get(index).setIsReviewEnable(false);
					appointListAdapter.notifyDataSetChanged();
				}
			}
		};
		appointListAdapter = new AppointListAdapter(this);
    	// The adapter is handed this handler so it can post the what 1 message back here.
    	appointListAdapter.parentHandler = this.parentHandler;
    	
		list_appoint.setAdapter(appointListAdapter);		
		
		appointService = new AppointService(this);
		appointService.addBizResponseListener(this);
		
		// Initial load uses the page value Pagination starts with and the status "all".
		appointService.list(pagination, appointStatus);
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		if (url.endsWith("/appoint/list.jhtm")) {
			ListResponse<AppAppoint> appointListResponse = (ListResponse<AppAppoint>) response;
			
			// Data is always appended, never replaced; callers wanting a fresh list clear it
			// first, e.g. onRefresh clears it and the page-1 response then fills it.
			appointListAdapter.list.addAll(appointListResponse.data);
			appointListAdapter.notifyDataSetChanged();
			
			list_appoint.stopRefresh();
			list_appoint.stopLoadMore();
			// The "no appointments" placeholder replaces the list whenever the list is empty after
			// a response.
			if ( appointListAdapter.list.size()==0) {
				null_paView.setVisibility(View.VISIBLE);
				list_appoint.setVisibility(View.GONE);
			}else{
				null_paView.setVisibility(View.GONE);
				list_appoint.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK&&requestCode==1) {
			// The returned appointment arrives as JSON in the "appoint" extra and is parsed back
			// into an AppAppoint.
			AppAppoint appoint = JSON.parseObject(data.getStringExtra("appoint"),AppAppoint.class);
			if(this.selAppointIndex>=0){
				appointListAdapter.list.set(Long.valueOf(this.selAppointIndex).intValue(), appoint);
				appointListAdapter.notifyDataSetChanged();
			}
		}
	}
    @Override
	public void onRefresh(int id) {
    	pagination.page = 1;
    	appointListAdapter.list.clear();
    	appointService.list(pagination, appointStatus);
	}

	@Override
	public void onLoadMore(int id) {
		// The page is advanced before the request, so the first load-more after a refresh asks for
		// page 2.
		pagination.page++;
		
		appointService.list(pagination, appointStatus);
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.top_view_back:
			this.finish();
			break;
		case R.id.tv_all:{
			// The selected tab gets the app's main colour and the other tab the plain tab colour.
			tv_all.setTextColor(CommonUtils.getAppMainColor());
			tv_completes.setTextColor(CommonUtils.getTabColor());
			
			this.appointStatus="all";
			pagination.page = 1;
			appointListAdapter.list.clear();
			appointService.list(pagination, appointStatus);
			
			break;
		}
		case R.id.tv_completes:{
			tv_all.setTextColor(CommonUtils.getTabColor());
			tv_completes.setTextColor(CommonUtils.getAppMainColor());
			
			this.appointStatus="completed";
			pagination.page = 1;
			appointListAdapter.list.clear();
			appointService.list(pagination, appointStatus);
			break;
		}
		default:
			break;
		}
		
	}

	
	
}
