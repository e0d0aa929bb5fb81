/*
 * 替身：高德地图 SDK 的 Marker：AMap.addMarker 记下的标记。
 */
package com.amap.api.maps.model;

public final class Marker {

	private final LatLng position;

	public Marker(MarkerOptions options) {
		this.position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}
}
