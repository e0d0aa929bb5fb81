/*
 * Lists the user's experience-activity results in an XListView with pull-to-refresh, requesting
 * the first page on create. ExpeActvResultService reports back to OnMessageResponse, which reads
 * the "data" array from the JSON response into the adapter.
 */
package com.zendenex.star.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.MyExpeActvResultListAdapter;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.ExpeActvResultService;

public class MyExpeActvResultListActivity extends BaseActivity implements
		BizResponse, View.OnClickListener, XListView.IXListViewListener {
	private XListView list_result;
	private MyExpeActvResultListAdapter adapter;
	private ExpeActvResultService expeActvResultService;
	private Pagination pagination = new Pagination();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_expeactvresult_list);
		list_result = (XListView) findViewById(R.id.list_result);
		// Pull-up loading is off, and only pull-down refresh is enabled.
		list_result.setPullLoadEnable(false);
		list_result.setPullRefreshEnable(true);
		adapter = new MyExpeActvResultListAdapter(this);
		list_result.setAdapter(adapter);
		// R.id.list_points is only an id handed back to onRefresh and onLoadMore, and neither uses
		// it.
		list_result.setXListViewListener(this, R.id.list_points);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		expeActvResultService = new ExpeActvResultService(this);
		expeActvResultService.addBizResponseListener(this);
		expeActvResultService.list(pagination);
	}

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		if (url.endsWith("/expe_actv_result/list.jhtm")) {
			// The refresh spinner is stopped first, so it stops for every result-list response.
			list_result.stopRefresh();
			JSONObjectResponse resp = (JSONObjectResponse) response;
			JSONArray list = resp.getJsobObj().getJSONArray("data");
			// Each response replaces the adapter's rows with that response's data array instead of
			// appending to them.
			adapter.list.clear();
			adapter.list.addAll(list);
			adapter.notifyDataSetChanged();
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
		// Refresh starts again from page 1 and empties the list until the response arrives.
		pagination.page = 1;
		adapter.list.clear();
		adapter.notifyDataSetChanged();
		expeActvResultService.list(pagination);
	}

	@Override
	public void onLoadMore(int id) {
		pagination.page +=1;
		expeActvResultService.list(pagination);
	}
}
