/*
 * 替身：高德地图 SDK 的 LocationSource：地图开启“我的位置”时调 activate，交给它一个收位置的监听。
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
