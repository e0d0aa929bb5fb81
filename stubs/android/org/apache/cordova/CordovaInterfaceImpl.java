/*
 * 替身：Apache Cordova 的 CordovaInterfaceImpl。
 */
package org.apache.cordova;

import android.app.Activity;

public class CordovaInterfaceImpl implements CordovaInterface {

	private final Activity activity;

	public CordovaInterfaceImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}
}
