/*
 * 替身：ActiveAndroid 的 Model（此处无法取得该库）。
 * 一个小的可用替代：保存的对象按类存放在内存里，由 query.Select 读出。
 */
package com.external.activeandroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Model {

	// 客户端渠道（短信验证码等接口的 channel 参数）
	public enum Channel {
		android
	}

	private static final Map<Class<?>, List<Model>> TABLES = new HashMap<Class<?>, List<Model>>();

	/**
	 * Memory only; ActiveAndroid's save writes an SQLite row and returns its id.
	 */
	public final void save() {
		synchronized (TABLES) {
			List<Model> rows = TABLES.get(getClass());
			if (rows == null) {
				rows = new ArrayList<Model>();
				TABLES.put(getClass(), rows);
			}
			if (!rows.contains(this)) {
				rows.add(this);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Model> List<T> all(Class<T> type) {
		synchronized (TABLES) {
			List<Model> rows = TABLES.get(type);
			return rows == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) rows);
		}
	}
}
