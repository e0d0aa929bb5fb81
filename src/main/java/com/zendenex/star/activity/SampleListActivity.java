/*
 * Shows the user's sample rooms in a pull-to-refresh list and opens a photo gallery for a tapped
 * room. onCreate wires the list, adapter and AppointService, then requests the first page.
 * OnMessageResponse appends each list result to the adapter and switches between the list and the
 * empty-state view. onRefresh resets the page and clears the adapter before asking again, and
 * pagination is the shared state that onRefresh and onLoadMore change before each request.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.SampleListAdapter;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.protocol.AppAppointImage;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.AppointService;

import java.util.ArrayList;
import java.util.List;

/**
 * 样本房
 *
 */
public class SampleListActivity extends BaseActivity implements BizResponse,
		XListView.IXListViewListener, View.OnClickListener {

	private AppointService appointService;
	private SampleListAdapter sampleListAdapter;
	private XListView list_appoint;
	private View null_paView;
	/**
	 * Page cursor passed to every samplelist call; onRefresh resets it to 1 and onLoadMore
	 * advances it.
	 */
	private Pagination pagination = new Pagination();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_list);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		null_paView = findViewById(R.id.null_pager);
		TextView tv_noresult = ((TextView) null_paView
				.findViewById(R.id.tv_noresult));
		tv_noresult.setText("您还没有样板房");
		list_appoint = (XListView) findViewById(R.id.list_appoint);
		// Only pull-to-refresh is turned on here; loading further pages by pulling up is switched
		// off.
		list_appoint.setPullLoadEnable(false);
		list_appoint.setPullRefreshEnable(true);
		list_appoint.setRefreshTime();
		list_appoint.setXListViewListener(this, 1);
		list_appoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is converted to an int and used as an index into the adapter's
				// backing list, so it must match the row's position in that list.
				AppAppoint appAppoint = sampleListAdapter.list
						.get(Long.valueOf(id).intValue());
				// Rooms with no images do nothing on tap, so the gallery is never opened with an
				// empty list.
				if (appAppoint.getAppointImages().size() != 0) {
					List list = new ArrayList();
					for (AppAppointImage image : appAppoint.getAppointImages()) {
						list.add(image.getLarge());
					}
					// The large-image list is handed over through a static field on
					// PhotoGalleryActivity, not through the Intent, so it must be set before the
					// activity starts.
					PhotoGalleryActivity.images = list;
					Intent intent = new Intent(SampleListActivity.this,
							PhotoGalleryActivity.class);
					SampleListActivity.this.startActivity(intent);
				}
			}

		});
		sampleListAdapter = new SampleListAdapter(this);
		list_appoint.setAdapter(sampleListAdapter);
		appointService = new AppointService(this);
		appointService.addBizResponseListener(this);
		appointService.samplelist(pagination);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus ajaxStatus) {
		// Only list responses are handled; any other URL from the service is ignored.
		if (url.endsWith("/appoint/list.jhtm")) {
			list_appoint.stopRefresh();
			ListResponse<AppAppoint> resp = (ListResponse<AppAppoint>) response;
			// Results are appended, not replaced, so a refresh must clear the list before its
			// request or rows would repeat.
			sampleListAdapter.list.addAll(resp.data);
			// After appending, an empty list means the server returned nothing at all, so the
			// empty-state message is shown instead of the list.
			if (sampleListAdapter.list.size() == 0) {
				null_paView.setVisibility(View.VISIBLE);
				list_appoint.setVisibility(View.GONE);
			} else {
				null_paView.setVisibility(View.GONE);
				list_appoint.setVisibility(View.VISIBLE);
				sampleListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		// Restarting at page 1 and clearing the adapter first means the response handler's append
		// rebuilds the list from scratch.
		this.pagination.page = 1;
		sampleListAdapter.list.clear();
		sampleListAdapter.notifyDataSetChanged();
		appointService.samplelist(pagination);
	}

	@Override
	public void onLoadMore(int id) {
	    // Advances the shared cursor before the request, so each call asks for the page after the
	    // last one requested.
	    pagination.page++;
		appointService.samplelist(pagination);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back://返回
			this.finish();
			break;
		}
	}
}
