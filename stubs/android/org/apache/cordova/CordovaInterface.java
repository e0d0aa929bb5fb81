/*
 * 替身：Apache Cordova 的 CordovaInterface（插件通过它拿到宿主 Activity）。
 */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
