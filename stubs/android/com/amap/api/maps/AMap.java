/*
 * 替身：高德地图 SDK 的 AMap（地图渲染在此拿不到）：记下标记、镜头与“我的位置”；
 * 开启我的位置且设了 LocationSource 时调它的 activate，收到的位置记为 getMyLocation()。
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCameraPosition;
	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private LocationSource mLocationSource;
	private boolean mMyLocationEnabled = false;
	private boolean mLocationActive = false;
	private int mMyLocationType;
	private Location mMyLocation;

	private final LocationSource.OnLocationChangedListener mLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			mMyLocation = location;
		}
	};

	AMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		if (mLocationActive) {
			mLocationActive = false;
			mLocationSource.deactivate();
		}
		mLocationSource = source;
		updateLocation();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		updateLocation();
	}

	public void setMyLocationType(int type) {
		// The type is only stored and nothing here reads it, whereas AMap uses it to choose how
		// the location dot and the camera follow the user.
		mMyLocationType = type;
	}

	public Location getMyLocation() {
		return mMyLocation;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public List<Marker> getMapScreenMarkers() {
		// Returns every added marker whether or not it would be in view, unlike AMap, which gives
		// only the markers in the visible screen area.
		return new ArrayList<Marker>(mMarkers);
	}

	/** 清掉所有标记 */
	public void clear() {
		mMarkers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.position;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	private void updateLocation() {
		if (mLocationSource != null && mMyLocationEnabled && !mLocationActive) {
			mLocationActive = true;
			mLocationSource.activate(mLocationListener);
		} else if (mLocationActive && !mMyLocationEnabled) {
			mLocationActive = false;
			mLocationSource.deactivate();
		}
	}

	/** MapView.onDestroy 时停掉定位源 */
	void destroy() {
		if (mLocationActive) {
			mLocationActive = false;
			mLocationSource.deactivate();
		}
	}
}
