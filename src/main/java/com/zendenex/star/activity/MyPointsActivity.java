/*
 * Shows the member's points per company in a list, with their total in a header text. onCreate
 * wires the list, adapter and click handlers, registers this activity as a listener on a
 * MemberService and then asks it for user info. OnMessageResponse takes the reply for the member
 * info request, sums the points and refills the adapter's list. Tapping a row opens the points
 * list for that company, and the exchange button closes the screen with RESULT_OK.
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
import com.zendenex.star.adapter.MyPointsAdapter;
import com.zendenex.star.protocol.AppMemberCompany;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.MemberService;

public class MyPointsActivity extends BaseActivity implements BizResponse, View.OnClickListener {

	private XListView list_points;
	private MyPointsAdapter mypointsAdapter;
	private MemberService memberService;

	private TextView tv_points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_points);

		list_points = (XListView) this.findViewById(R.id.list_points);
		list_points.setPullLoadEnable(false);
		list_points.setPullRefreshEnable(false);
		mypointsAdapter = new MyPointsAdapter(this);
		list_points.setAdapter(mypointsAdapter);

		tv_points = (TextView) findViewById(R.id.tv_points);

		this.findViewById(R.id.ll_pointexchange).setOnClickListener(this);
		this.findViewById(R.id.top_view_back).setOnClickListener(this);
		list_points.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is the list position minus one, because the list counts one
				// leading row before the data rows.
				AppMemberCompany appMemberCompany = mypointsAdapter.list.get(position - 1);
				Intent intent = new Intent(MyPointsActivity.this, MyPointsListActivity.class);
				intent.putExtra("companyId", appMemberCompany.getCompany().getId());
				startActivity(intent);
			}
		});
		memberService = new MemberService(this);
		// The listener is registered before the request, so that the reply reaches
		// OnMessageResponse.
		memberService.addBizResponseListener(this);
		memberService.getUserInfo(true, true);
	}

	public void OnMessageResponse(String url, Response response , AjaxStatus status) {
		// The same callback can get other replies, so only the member info URL is handled.
		if(url.endsWith("/member/info.jhtm")){
			SignalDataResponse<Member> resp = ((SignalDataResponse<Member>) response);
			// The total starts at zero, so no companies shows "0"; points of 30 and 12 show "42".
			Long points = 0l;
			for (AppMemberCompany memberCompany : resp.data.companys) {
				points = points + memberCompany.getPoint();
			}
			tv_points.setText(String.valueOf(points));
			// Clearing before adding replaces the rows, so a repeated reply does not duplicate
			// them.
			mypointsAdapter.list.clear();
			mypointsAdapter.list.addAll(resp.data.companys);
			mypointsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.ll_pointexchange:
			// RESULT_OK tells the caller to go on to the exchange, while back finishes with the
			// default RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
