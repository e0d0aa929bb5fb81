/*
 * 替身：高德定位 SDK 的 AMapLocationClientOption（只记下定位模式）。
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	/**
	 * The AMap SDK enum also has Battery_Saving and Device_Sensors.
	 */
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}
}
