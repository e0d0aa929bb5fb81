/*
 * 替身：高德地图 SDK 的 MarkerOptions（标记的位置与图标）。
 */
package com.amap.api.maps.model;

public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
