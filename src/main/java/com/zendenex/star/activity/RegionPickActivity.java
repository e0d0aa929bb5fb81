/*
 * Walks the region tree one level per tap: the first request with a null parent loads the top
 * level, each tap appends the region's name and asks for its children, and a reply with no
 * children returns the last tapped region to the caller. AddressService keeps the current level in
 * regionsList0, which both the click handler and the response read, so list positions map to that
 * list by index.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Region;
import com.zendenex.star.service.AddressService;

/**
 * 逐级选择地区（省、市、区），选到没有下级的地区时把 regionId 与 fullRegionName 交回
 */
public class RegionPickActivity extends BaseActivity implements BizResponse {
	private ListView listView;
	private ArrayAdapter<String> adapter;
	private AddressService addressService;
	/**
	 * Last tapped region; it stays null before any tap, so an empty top-level reply does not end
	 * the screen.
	 */
	private Region picked;
	/**
	 * Names are joined with no separator: tapping A, then B, then C gives "ABC".
	 */
	private String fullRegionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_pick);
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.region_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked = addressService.regionsList0.get(position);
				fullRegionName += picked.name;
				addressService.region(picked.id);
			}
		});
		addressService = new AddressService(this);
		addressService.addBizResponseListener(this);
		addressService.region(null);
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		if (url.endsWith("/area/children.jhtm")) {
			// No children plus a tapped region means a leaf was reached, so its id and the joined
			// name go back as the result.
			if (addressService.regionsList0.isEmpty() && picked != null) {
				Intent intent = new Intent();
				intent.putExtra("regionId", picked.id);
				intent.putExtra("fullRegionName", fullRegionName);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			// Cleared before refilling so the rows match regionsList0 position for position.
			adapter.clear();
			for (Region region : addressService.regionsList0) {
				adapter.add(region.name);
			}
		}
	}
}
