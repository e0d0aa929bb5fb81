/*
 * 替身：高德定位 SDK 的 AMapLocation：位置来自设置（见 AMapLocationClient）。
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	String cityCode;
	String district;
	int errorCode = 0;
	String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	/** 0 表示定位成功 */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
