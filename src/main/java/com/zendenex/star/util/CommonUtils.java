/*
 * Holds static helpers with no shared state: date formatting and parsing around three patterns,
 * phone-number masking, screen width and dp conversion, fixed colors, soft keyboard control,
 * WebView setup, image download through HttpUtil, and QR images through ZXing. Every date helper
 * creates its own SimpleDateFormat or Calendar, using the default locale and time zone. One
 * formatDate overload takes a String and returns a Date, which is null for blank or unparseable
 * text.
 */
package com.zendenex.star.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用工具：日期格式化、屏幕尺寸、键盘、颜色、WebView 设置、二维码等
 */
public class CommonUtils {

	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String DATE_MINUTES_PATTERN = "yyyy-MM-dd HH:mm";
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	// ──────────────────── 日期 ────────────────────

	/** 日期 -> yyyy-MM-dd */
	public static String formatDate(Date date) {
		return formatDate(date, DATE_PATTERN);
	}

	/** 日期 -> 指定格式 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A null date yields an empty string, not an exception.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 字符串 -> 日期（按指定格式），解析失败返回 null */
	public static Date formatDate(String date, String pattern) {
		if (date == null || date.trim().length() == 0) {
			return null;
		}
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next
			// month. parse also ignores any text after the part that matches.
			return new SimpleDateFormat(pattern).parse(date.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** 年、月（从0开始，同 DatePicker）、日 -> yyyy-MM-dd */
	public static String formatDate(int year, int month, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is midnight. month counts from 0, as
		// DatePicker gives it, so 0 is January.
		c.clear();
		c.set(year, month, dayOfMonth);
		return formatDate(c.getTime());
	}

	/** 日期 -> yyyy-MM-dd HH:mm */
	public static String formatDateMinutes(Date date) {
		return formatDate(date, DATE_MINUTES_PATTERN);
	}

	/** 日期 -> yyyy-MM-dd HH:mm:ss */
	public static String formatDateTime(Date date) {
		return formatDate(date, DATE_TIME_PATTERN);
	}

	/** yyyy-MM-dd -> 日期，解析失败返回 null */
	public static Date parseDate(String date) {
		return formatDate(date, DATE_PATTERN);
	}

	/** 日期加减天数 */
	public static Date addDate(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adding to DAY_OF_MONTH carries into months and years, and negative days go back. date
		// must not be null.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** 取得小时（0-23） */
	public static int getHour(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	// ──────────────────── 文本 ────────────────────

	/** 隐藏手机号中间四位：138****5678 */
	public static String replacePassword(String mobileNo) {
		if (mobileNo == null) {
			return "";
		}
		if (mobileNo.length() < 7) {
			return mobileNo;
		}
		// 13800005678 becomes 138****5678. Strings shorter than seven characters come back
		// unchanged; "1234567" gives 123****4567.
		return mobileNo.substring(0, 3) + "****" + mobileNo.substring(mobileNo.length() - 4);
	}

	// ──────────────────── 屏幕与尺寸 ────────────────────

	/** 屏幕宽度（像素） */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕宽度（像素） */
	public static int getWidthInPiexl(Context context) {
		// Returns the same value as getWidth.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** dp -> px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5
		// = 5.0, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}

	// ──────────────────── 颜色 ────────────────────

	/** 主色（选中的标签、按钮文字） */
	public static int getAppMainColor() {
		return Color.rgb(51, 205, 114);
	}

	/** 标签未选中时的文字颜色 */
	public static int getTabColor() {
		return Color.rgb(100, 100, 100);
	}

	// ──────────────────── 键盘 ────────────────────

	/** 打开软键盘 */
	public static void openKeyboard(View view, Context context) {
		view.requestFocus();
		// getSystemService may return null, so the call is skipped in that case.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 关闭软键盘 */
	public static void closeKeyboard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// ──────────────────── WebView ────────────────────

	/** WebView 通用设置：启用脚本、自适应屏幕、页内跳转不打开浏览器 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void commonSettingWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps every link inside this WebView instead of
				// passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	// ──────────────────── 图片 ────────────────────

	/** 从网络取得图片（在子线程中调用），失败返回 null */
	public static Bitmap getImageBitmap(String url) {
		// Blocking network call; it returns null on any failure, as HttpUtil does.
		return HttpUtil.httpGetAsBitmap(url);
	}

	/** 生成二维码图片（黑白，UTF-8） */
	public static Bitmap createQRImage(String content) {
		if (content == null || content.length() == 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// 400 × 400 is a requested minimum. Width and height are read back from the matrix
			// rather than assumed.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400, hints);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major layout, matching setPixels with stride w: pixel (x, y) sits at
					// index y * w + x.
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			// Content the encoder rejects, such as text too long for a QR code, returns null, the
			// same as empty input.
			return null;
		}
	}
}
