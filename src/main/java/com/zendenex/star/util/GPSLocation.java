/*
 * Keeps the current city from one AMap location fix. Creating the instance loads the last saved
 * city. Every getInstance call then starts a request, unless a fix has already been taken or a
 * request is still running. A valid fix sets located, updates the fields and saves them. Every
 * callback then stops and releases the client, so a failed attempt is retried at the next
 * getInstance.
 */
package com.zendenex.star.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.zendenex.BeeFramework.App;

/**
 * 当前所在城市（高德定位）：第一次取实例时开始定位，定位结果保存在 SharedPreferences 中，
 * 定位到之前先用上次保存的城市
 */
public class GPSLocation implements AMapLocationListener {

	private static final String PREFS_NAME = "gpsLocation";

	private static GPSLocation instance;

	private AMapLocationClient locationClient;
	private boolean located = false;

	private String cityCode;
	private String cityName;

	private GPSLocation() {
		Context context = App.getInstance();
		if (context != null) {
			SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Both stay null until a fix has been saved once.
			cityCode = shared.getString("cityCode", null);
			cityName = shared.getString("cityName", null);
		}
	}

	public static synchronized GPSLocation getInstance() {
		if (instance == null) {
			instance = new GPSLocation();
		}
		// Runs on every access, not just at creation; this is what makes retries happen.
		instance.startLocation();
		return instance;
	}

	/** 还没定位到且没有在定位时开始定位 */
	private synchronized void startLocation() {
		// A non-null client means a request is still in progress.
		if (located || locationClient != null) {
			return;
		}
		Context context = App.getInstance();
		if (context == null) {
			return;
		}
		try {
			locationClient = new AMapLocationClient(context);
			locationClient.setLocationListener(this);
			locationClient.startLocation();
		} catch (Exception e) {
			e.printStackTrace();
			// Reset so the next getInstance can try again.
			locationClient = null;
		}
	}

	@Override
	public synchronized void onLocationChanged(AMapLocation location) {
		// A fix is accepted only with error code 0 and a non-null city code; anything else leaves
		// the old values.
		if (location != null && location.getErrorCode() == 0 && location.getCityCode() != null) {
			located = true;
			cityCode = location.getCityCode();
			// The district, not the city, is stored as the name.
			cityName = location.getDistrict();

			Context context = App.getInstance();
			if (context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
				editor.putString("cityCode", cityCode);
				editor.putString("cityName", cityName);
				// commit writes synchronously on the calling thread.
				editor.commit();
			}
		}
		// 定位一次即停止；失败时下次取实例再重新定位
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/** 城市编码（未定位到时为 null） */
	public String getCityCode() {
		return cityCode;
	}

	/** 城市（区）名称（未定位到时为 null） */
	public String getCityName() {
		return cityName;
	}
}
