/*
 * 替身：高德搜索 SDK 的 PoiSearch（搜索服务在此拿不到）：从地点表文件里按关键字与类型筛选，
 * 按离 SearchBound 中心的距离排序、限在半径内、分页（页码从 0 开始），在主线程异步交给
 * OnPoiSearchListener.onPoiSearched(result, 1000)。地点表的路径是系统属性 star.places，
 * 默认为工作目录下的 stubs/android/places.json；读不到时回调码为 1900、结果为 null。
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

	/** 高德的成功码 */
	private static final int CODE_OK = 1000;
	/** 高德的“未知错误” */
	private static final int CODE_UNKNOWN = 1900;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private final String query;
		private final String category;
		private int pageSize = 20;
		private int pageNum = 0;

		/** 关键字、类型、城市（城市为空表示全国；地点表只有一个城市，故不看它） */
		public Query(String query, String ctgr, String city) {
			this.query = query == null ? "" : query.trim();
			this.category = ctgr == null ? "" : ctgr.trim();
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.distanceSort = isDistanceSort;
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Query mQuery;
	private SearchBound mBound;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	public void searchPOIAsyn() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The places file is read and filtered on the main thread inside this posted task,
				// whereas the AMap search SDK runs the search on a worker thread and only delivers
				// the callback on the main thread.
				PoiResult result = null;
				int code = CODE_OK;
				try {
					result = search();
				} catch (Exception e) {
					android.util.Log.w("PoiSearch", "地点表读不到: " + e);
					code = CODE_UNKNOWN;
				}
				if (mListener != null) {
					mListener.onPoiSearched(result, code);
				}
			}
		});
	}

	private PoiResult search() throws IOException, JSONException {
		File file = new File(System.getProperty("star.places", "stubs/android/places.json"));
		JSONArray places = new JSONArray(new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8")));
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			String name = p.optString("name");
			String snippet = p.optString("snippet");
			if (mQuery.query.length() > 0 && !name.contains(mQuery.query) && !snippet.contains(mQuery.query)) {
				continue;
			}
			if (mQuery.category.length() > 0 && !p.optString("type").contains(mQuery.category)) {
				continue;
			}
			LatLonPoint point = new LatLonPoint(p.getDouble("lat"), p.getDouble("lng"));
			PoiItem item = new PoiItem(point, name, snippet);
			item.setProvinceName(p.optString("provinceName"));
			item.setCityName(p.optString("cityName"));
			item.setAdName(p.optString("adName"));
			if (mBound != null && mBound.center != null) {
				int distance = distance(mBound.center, point);
				if (distance > mBound.radius) {
					continue;
				}
				item.setDistance(distance);
			}
			found.add(item);
		}
		if (mBound != null && mBound.distanceSort) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return a.getDistance() - b.getDistance();
				}
			});
		}
		int size = Math.max(1, mQuery.pageSize);
		int pageCount = (found.size() + size - 1) / size;
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = mQuery.pageNum * size; i >= 0 && i < found.size() && page.size() < size; i++) {
			page.add(found.get(i));
		}
		return new PoiResult(mQuery, page, pageCount);
	}

	/** 两点间的球面距离（米） */
	private static int distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
