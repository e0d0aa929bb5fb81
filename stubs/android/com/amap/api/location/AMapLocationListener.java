/*
 * 替身：高德定位 SDK 的 AMapLocationListener（设备与定位服务在此拿不到）。
 */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
