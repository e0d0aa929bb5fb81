/*
 * A system variable as a code and value pair, both strings; there is no lookup or parsing here.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 系统变量
 */
public class AppVariable extends Model {

	private String code;
	private String value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
