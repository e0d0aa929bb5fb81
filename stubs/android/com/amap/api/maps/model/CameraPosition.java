/*
 * 替身：高德地图 SDK 的 CameraPosition（镜头中心与缩放级别）。
 */
package com.amap.api.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
