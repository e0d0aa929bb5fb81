/*
 * 替身：ActiveAndroid 的查询（此处无法取得该库）。from(类).execute() 读出该类已保存的对象。
 */
package com.external.activeandroid.query;

import com.external.activeandroid.Model;

import java.util.List;

public class Select {

	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type);
	}

	public static class From<T extends Model> {

		private final Class<T> type;

		From(Class<T> type) {
			this.type = type;
		}

		public List<T> execute() {
			return Model.all(type);
		}
	}
}
