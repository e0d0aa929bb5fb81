/*
 * 替身：Apache Cordova 的 CordovaPreferences（config.xml 里的 preference）。
 */
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {

	private final Map<String, String> prefs = new HashMap<String, String>();

	/**
	 * There are no getters here, unlike Cordova's getBoolean and getString.
	 */
	public void set(String name, String value) {
		prefs.put(name.toLowerCase(Locale.ENGLISH), value);
	}
}
