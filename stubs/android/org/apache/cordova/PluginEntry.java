/*
 * 替身：Apache Cordova 的 PluginEntry（config.xml 里的一个 feature：服务名与插件类）。
 */
package org.apache.cordova;

/**
 * Lacks Cordova's plugin instance field.
 */
public final class PluginEntry {

	public final String service;
	public final String pluginClass;
	public final boolean onload;

	public PluginEntry(String service, String pluginClass, boolean onload) {
		this.service = service;
		this.pluginClass = pluginClass;
		this.onload = onload;
	}
}
