/*
 * 替身：高德定位 SDK 的 AMapLocationClient。没有设备与定位服务：startLocation 后在主线程异步报一次位置，
 * 位置取自系统属性 star.lat / star.lng（默认上海人民广场 31.2304,121.4737）、star.cityCode（默认 021）、
 * star.district（默认 黄浦区）。
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener mListener;
	private AMapLocationClientOption mOption;
	private boolean mStarted = false;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	/**
	 * The option is stored but never read in this stub, unlike the AMap client, which applies it
	 * to how it locates.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
		mOption = option;
	}

	public void startLocation() {
		mStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStarted && mListener != null) {
					mListener.onLocationChanged(readLocation());
				}
			}
		});
	}

	public void stopLocation() {
		mStarted = false;
	}

	public void onDestroy() {
		stopLocation();
		mListener = null;
	}

	private static AMapLocation readLocation() {
		AMapLocation location = new AMapLocation("lbs");
		location.setTime(System.currentTimeMillis());
		try {
			location.setLatitude(Double.parseDouble(System.getProperty("star.lat", "31.2304")));
			location.setLongitude(Double.parseDouble(System.getProperty("star.lng", "121.4737")));
			location.cityCode = System.getProperty("star.cityCode", "021");
			location.district = System.getProperty("star.district", "黄浦区");
		} catch (NumberFormatException e) {
			location.errorCode = 10;
			location.errorInfo = "star.lat/star.lng 不是数字: " + e.getMessage();
		}
		return location;
	}
}
