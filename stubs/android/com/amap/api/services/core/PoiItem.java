/*
 * 替身：高德搜索 SDK 的 PoiItem：一个地点（名称、地址即 snippet、位置、省市区、离搜索中心的距离）。
 */
package com.amap.api.services.core;

public class PoiItem {

	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private String provinceName;
	private String cityName;
	private String adName;
	private int distance = -1;

	public PoiItem(LatLonPoint point, String title, String snippet) {
		this.latLonPoint = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	/** 离搜索中心的米数，没有中心时为 -1 */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
