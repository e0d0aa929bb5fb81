/*
 * Lets the user pick a nearby place once the superclass has located the device. After
 * super.startLocation, a what==2 message carrying the location starts a search with an empty
 * keyword. Each what==1 message appends the superclass's poiPlaces to the list. Typing restarts
 * the search from page 0 with the new keyword, and pulling up loads the next page. Tapping a row
 * returns its title, city name and street to the caller with RESULT_OK.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.amap.api.services.core.LatLonPoint;
import com.external.maxwin.view.XListView;
import com.zendenex.star.R;
import com.zendenex.star.adapter.NearbyPlacesAdapter;
import com.zendenex.star.gps.PoiAroundSearchActivity;
import com.zendenex.star.gps.PoiPlace;

import org.apache.commons.lang.StringUtils;

public class NearbyPlacesActivity extends PoiAroundSearchActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Set only by the what==2 location message and reused by every later search.
	 */
	private LatLonPoint lp;

	/**
	 * Page number passed to doSearchQuery; it is 0 for the first page of each keyword.
	 */
	private int pageNum = 0;

	private EditText et_searchplace;

	private XListView list_places;
	private NearbyPlacesAdapter adapter;

	/**
	 * Both defaults are overwritten in onCreate by the caller's extras, which are null when the
	 * caller does not pass them.
	 */
	private String defaultSiteTitle = "";
	private String defaultSiteStreet = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_places);

		findViewById(R.id.newback).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);

		defaultSiteTitle = getIntent().getStringExtra("siteTitle");
		defaultSiteStreet = getIntent().getStringExtra("siteStreet");

		list_places = (XListView) this.findViewById(R.id.list_places);
		list_places.setPullLoadEnable(true);
		list_places.setPullRefreshEnable(false);
		list_places.setXListViewListener(this, R.id.list_places);
		list_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long index) {
				// The row is looked up by its row id converted to int, not by pos.
				PoiPlace place = adapter.list.get(Long.valueOf(index)
						.intValue());
				Intent intent = new Intent();
				intent.putExtra("siteTitle", place.title);
				intent.putExtra("cityName", place.cityName);
				intent.putExtra("siteStreet", place.street);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		et_searchplace = (EditText) this.findViewById(R.id.et_searchplace);
		et_searchplace.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// Clearing the list also makes the next result add the fixed leading rows again,
				// because the handler adds them only to an empty list.
				pageNum = 0;
				adapter.list.clear();
				adapter.notifyDataSetChanged();
				doSearchQuery(lp, et_searchplace.getText().toString(), pageNum);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});

		adapter = new NearbyPlacesAdapter(this);
		list_places.setAdapter(adapter);

		poiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

					// When results arrive into an empty list, the "不显示位置" row goes first and is
					// checked. If the caller's site title is non-blank and differs from that text,
					// it becomes a second row and is checked instead. For example, with siteTitle
					// "Park" and siteStreet "Main", the rows are [不显示位置, Park, results…] with
					// checkedIndex 1.
					if (adapter.list.size() == 0) {
						PoiPlace poiPlace = new PoiPlace();
						poiPlace.title = "不显示位置";
						adapter.list.add(poiPlace);
						adapter.checkedIndex = 0;
						if (!"不显示位置".equals(defaultSiteTitle)
								&& StringUtils.isNotBlank(defaultSiteTitle)) {
							poiPlace = new PoiPlace();
							poiPlace.title = defaultSiteTitle;
							poiPlace.street = defaultSiteStreet;
							adapter.list.add(poiPlace);
							adapter.checkedIndex = 1;
						}
					}
					adapter.list.addAll(poiPlaces);
					adapter.notifyDataSetChanged();

					// Pull-up loading stays on only while arg1 exceeds pageNum. For example, arg1
					// 3 with pageNum 2 keeps it on; after page 3 loads, pageNum 3 turns it off.
					if (msg.arg1 <= pageNum) {
						list_places.setPullLoadEnable(false);
					} else {
						list_places.setPullLoadEnable(true);
					}
				} else if (msg.what == 2) {
					lp = (LatLonPoint) msg.obj;
					doSearchQuery(lp, "", pageNum);
				}
			}
		};
		// Called last, after poiHandler is assigned, so the handler exists when the location
		// message is posted.
		super.startLocation();
	}

	/**
	 * Left empty because pull-down refresh is disabled during setup.
	 */
	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		pageNum++;
		doSearchQuery(lp, et_searchplace.getText().toString(), pageNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.newback:
			finish();
			break;
		default:
			break;
		}
	}

}
