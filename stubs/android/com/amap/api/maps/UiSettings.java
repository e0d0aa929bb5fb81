/*
 * 替身：高德地图 SDK 的 UiSettings（只记下定位按钮开关）。
 */
package com.amap.api.maps;

public final class UiSettings {

	private boolean myLocationButtonEnabled = false;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
