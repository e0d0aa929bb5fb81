/*
 * 替身：Apache Cordova 的 ConfigXmlParser：读 res/xml/config.xml 里的 feature（插件）与 preference。
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class ConfigXmlParser {

	private final ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();
	private final CordovaPreferences prefs = new CordovaPreferences();

	public ArrayList<PluginEntry> getPluginEntries() {
		return pluginEntries;
	}

	public CordovaPreferences getPreferences() {
		return prefs;
	}

	/**
	 * Only feature and preference tags are read; Cordova's parser also reads the content tag as
	 * the start page, which is ignored here.
	 */
	public void parse(Context context) {
		int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
		if (id == 0) {
			Log.e("ConfigXmlParser", "res/xml/config.xml is missing!");
			return;
		}
		XmlResourceParser xml = context.getResources().getXml(id);
		try {
			String service = null;
			String pluginClass = null;
			boolean onload = false;
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = xml.getName();
					if ("feature".equals(tag)) {
						service = xml.getAttributeValue(null, "name");
						pluginClass = null;
						onload = false;
					} else if ("param".equals(tag) && service != null) {
						String name = xml.getAttributeValue(null, "name");
						if ("android-package".equals(name)) {
							pluginClass = xml.getAttributeValue(null, "value");
						} else if ("onload".equals(name)) {
							onload = "true".equals(xml.getAttributeValue(null, "value"));
						}
					} else if ("preference".equals(tag)) {
						prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
					}
				} else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
					if (service != null && pluginClass != null) {
						pluginEntries.add(new PluginEntry(service, pluginClass, onload));
					}
					service = null;
				}
			}
		} catch (Exception e) {
			Log.e("ConfigXmlParser", "config.xml 读取失败", e);
		} finally {
			xml.close();
		}
	}
}
