/*
 * Base activity that gets a single location fix and runs paged nearby or keyword POI searches,
 * reporting both to subclasses through poiHandler. startLocation leads to onLocationChanged, which
 * stops the client and posts what=2 with the LatLonPoint in obj. A subclass then calls
 * doSearchQuery with that point, and onPoiSearched turns the matching result into poiPlaces and
 * posts what=1 with the page count in arg1. poiHandler is used without a null check, so it must be
 * assigned before either callback fires.
 */
package com.zendenex.star.gps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.common.MyToastView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PoiAroundSearchActivity extends BaseActivity 
							implements PoiSearch.OnPoiSearchListener, AMapLocationListener{
	
	private AMapLocationClient mlocationClient;
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private PoiResult poiResult; 
	public List<PoiPlace> poiPlaces;
	
	public Handler poiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Builds a new client on each call; the fix is delivered to onLocationChanged.
	 */
	public void startLocation() {
		mlocationClient = new AMapLocationClient(this);
		mlocationClient.setLocationListener(this);
		mlocationClient.startLocation();
	}
	
	/**
	 * The query is kept in a field so onPoiSearched can discard results from superseded searches.
	 * A blank keyword searches within 3000 m of lp, and any other keyword within 50000 m, 20 items
	 * per page. A null lp starts no search, so no message is posted.
	 */
	protected void doSearchQuery(LatLonPoint lp, String keyWord, int page) {
		query = new PoiSearch.Query(keyWord, "", "");
		query.setPageSize(20);
		query.setPageNum(page);
		
		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			if (StringUtils.isBlank(keyWord)){
				//周边搜索，查询范围3000m内
				poiSearch.setBound(new PoiSearch.SearchBound(lp, 3000, true));
			}else{
				//输入查询
				poiSearch.setBound(new PoiSearch.SearchBound(lp, 50000, true));
			}
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// Only rcode 1000 is handled; any other code returns with neither a message nor a toast.
		if (rcode == 1000) {
			if (result != null && result.getQuery() != null) {
				// A result for an older query is dropped, so a slow earlier page cannot overwrite
				// a newer one.
				if (result.getQuery().equals(query)) { 
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();
					
					// A new list replaces poiPlaces for each accepted result, so it holds only the
					// current page.
					poiPlaces = new ArrayList<PoiPlace>();
					for (PoiItem item : poiItems){
						PoiPlace place=new PoiPlace();
						place.title=item.getTitle();
						place.distance = item.getDistance();
						
						place.longitude=item.getLatLonPoint().getLongitude();
						place.latitude=item.getLatLonPoint().getLatitude();
						//城市
						place.cityName=item.getCityName();
						//街道:xx省xx市xx区xx街道xxx
						if (StringUtils.isNotBlank(item.getProvinceName())){
							place.street +=item.getProvinceName();
						}
						if (StringUtils.isNotBlank(item.getCityName())){
							place.street +=item.getCityName();
						}
						if (StringUtils.isNotBlank(item.getAdName())){
							place.street +=item.getAdName();
						}
						if (StringUtils.isNotBlank(item.getSnippet())){
							place.street +=item.getSnippet();
						}
						poiPlaces.add(place);
					}
					// arg1 carries the total page count so the receiver can decide whether to
					// request another page.
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = poiResult.getPageCount();
					poiHandler.sendMessage(msg);
					return;
				}
			} else {
				MyToastView.toast(this, "没有结果");
			}
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		LatLonPoint lp = new LatLonPoint(aMapLocation.getLatitude(),aMapLocation.getLongitude());
		// Stopping here makes each startLocation a one-shot fix, even when the fix failed.
		mlocationClient.stopLocation();
		// A nonzero error code shows a toast and posts no message, so the handler never receives a
		// failed fix.
		if (aMapLocation.getErrorCode() != 0) {
			MyToastView.toast(this, "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
			return;
		}
		
		Message msg = new Message();
		msg.what = 2;	//定位返回消息
		msg.obj = lp;
		poiHandler.sendMessage(msg);
	}
}
