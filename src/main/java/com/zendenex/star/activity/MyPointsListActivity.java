/*
 * Shows a member's points records for one company in a pull-to-refresh list. onCreate reads the
 * company id, registers the activity as a listener on a MemberService and requests the first page.
 * OnMessageResponse then replaces the adapter's rows with the returned data. Pulling down resets
 * the shared Pagination to page 1, empties the list and requests again, so each refresh reloads
 * from the start.
 */
package com.zendenex.star.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.MyPointsListAdapter;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.MemberService;

import java.util.Map;

public class MyPointsListActivity extends BaseActivity implements BizResponse,
		View.OnClickListener, XListView.IXListViewListener {

	private XListView list_points;
	private MyPointsListAdapter mypointsAdapter;
	private MemberService memberService;

	private TextView tv_points;

	private Pagination pagination = new Pagination();
	/**
	 * Stays -1 until onCreate reads the "companyId" extra, and stays -1 when the caller passes
	 * none.
	 */
	private Long companyId = -1l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_points_list);

		list_points = (XListView) this.findViewById(R.id.list_points);
		// Only pull-down refresh is enabled, so the list starts with pull-up loading off.
		list_points.setPullLoadEnable(false);
		list_points.setPullRefreshEnable(true);
		mypointsAdapter = new MyPointsListAdapter(this);
		list_points.setAdapter(mypointsAdapter);
		list_points.setXListViewListener(this, R.id.list_points);

		this.findViewById(R.id.top_view_back).setOnClickListener(this);

		companyId = getIntent().getLongExtra("companyId", -1);

		memberService = new MemberService(this);
		// The listener is registered before the request below so that the reply reaches
		// OnMessageResponse.
		memberService.addBizResponseListener(this);
		memberService.getPointsList(companyId, pagination);
	}

	@SuppressWarnings("unchecked")
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		// Only replies from the points-list endpoint are handled; any other reply to this listener
		// is ignored.
		if (url.endsWith("/member/member_point_list.jhtm")) {
			list_points.stopRefresh();
			ListResponse<Map<String, String>> resp = ((ListResponse<Map<String, String>>) response);
			// Rows are replaced, not appended, so a reply whose data is empty leaves the list
			// empty.
			mypointsAdapter.list.clear();
			mypointsAdapter.list.addAll(resp.data);
			mypointsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
		// The same Pagination object goes with every request, so resetting its page here also
		// makes later onLoadMore calls count up from 1.
		pagination.page = 1;
		mypointsAdapter.list.clear();
		mypointsAdapter.notifyDataSetChanged();
		memberService.getPointsList(companyId, pagination);
	}

	@Override
	public void onLoadMore(int id) {
		pagination.page++;
		memberService.getPointsList(companyId, pagination);
	}
}
