/*
 * Returns the device model and manufacturer strings from android.os.Build.
 */
package com.zendenex.star.util;

import android.os.Build;

/**
 * 手机信息
 */
public class PhoneUtils {

	/** 手机型号 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** 手机厂商 */
	public static String getPhoneManufacturer() {
		return Build.MANUFACTURER;
	}
}
