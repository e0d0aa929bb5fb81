/*
 * 替身：高德地图 SDK 的 LatLng（经纬度，地图渲染在此拿不到）。
 */
package com.amap.api.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
