/*
 * 替身：高德地图 SDK 的 BitmapDescriptorFactory。
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
