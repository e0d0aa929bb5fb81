/*
 * Formats money with the currency sign and scale from one shared AppSetting, and formats dates as
 * year-month-day. Both methods return "" for null.
 */
package com.zendenex.star.common;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 按 AppSetting（价格精度、舍入方式、货币符号）格式化金额，以及日期格式化
 */
public class AppSettingUtil {

	/**
	 * There is one static instance for the whole process, so every currency call uses the same
	 * settings.
	 */
	private static AppSetting appSetting = new AppSetting();

	/** 金额 -> 货币符号 + 按精度舍入的数字，如 ￥12.50；null 时为空串 */
	public static String currency(BigDecimal price) {
		if (price == null) {
			return "";
		}
		// toPlainString avoids exponent notation, so a value such as 1E+3 is written as 1000.
		return appSetting.getCurrencySign() + appSetting.setScale(price).toPlainString();
	}

	/** 日期 -> yyyy-MM-dd；null 时为空串 */
	public static String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		// A new formatter is made on every call, so no formatter state is shared between calls.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
