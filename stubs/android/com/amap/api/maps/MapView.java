/*
 * 替身：高德地图 SDK 的 MapView：一块空白的 FrameLayout（渲染器在此拿不到），getMap() 给出记录用的 AMap。
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private AMap mMap;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(230, 230, 225));
	}

	public AMap getMap() {
		if (mMap == null) {
			mMap = new AMap();
		}
		return mMap;
	}

	/**
	 * Empty here; the AMap SDK's MapView needs onCreate to create its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		if (mMap != null) {
			mMap.destroy();
		}
	}
}
