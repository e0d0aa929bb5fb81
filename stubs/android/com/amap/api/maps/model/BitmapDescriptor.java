/*
 * 替身：高德地图 SDK 的 BitmapDescriptor：只记下图片的资源 id。
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
