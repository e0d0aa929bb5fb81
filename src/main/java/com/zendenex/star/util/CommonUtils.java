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

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 字符串 -> 日期（按指定格式），解析失败返回 null */
	public static Date formatDate(String date, String pattern) {
		if (date == null || date.trim().length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(date.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** 年、月（从0开始，同 DatePicker）、日 -> yyyy-MM-dd */
	public static String formatDate(int year, int month, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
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
		return mobileNo.substring(0, 3) + "****" + mobileNo.substring(mobileNo.length() - 4);
	}

	// ──────────────────── 屏幕与尺寸 ────────────────────

	/** 屏幕宽度（像素） */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕宽度（像素） */
	public static int getWidthInPiexl(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** dp -> px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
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
				view.loadUrl(url);
				return true;
			}
		});
	}

	// ──────────────────── 图片 ────────────────────

	/** 从网络取得图片（在子线程中调用），失败返回 null */
	public static Bitmap getImageBitmap(String url) {
		return HttpUtil.httpGetAsBitmap(url);
	}

	/** 生成二维码图片（纠错等级 M，黑白，四周留白） */
	public static Bitmap createQRImage(String content) {
		if (content == null || content.length() == 0) {
			return null;
		}
		boolean[][] modules = QrEncoder.encode(content.getBytes(Charset.forName("UTF-8")));
		if (modules == null) {
			return null;
		}
		int quiet = 4;
		int size = modules.length + quiet * 2;
		int scale = Math.max(1, 400 / size);
		int px = size * scale;
		int[] pixels = new int[px * px];
		for (int y = 0; y < px; y++) {
			int my = y / scale - quiet;
			for (int x = 0; x < px; x++) {
				int mx = x / scale - quiet;
				boolean dark = my >= 0 && mx >= 0 && my < modules.length && mx < modules.length && modules[my][mx];
				pixels[y * px + x] = dark ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, px, 0, 0, px, px);
		return bitmap;
	}

	/**
	 * 二维码编码（字节模式，纠错等级 M，版本 1-40，自动选择掩码）
	 */
	private static class QrEncoder {

		// 纠错等级 M：每块纠错码字数、纠错块数（下标为版本号）
		private static final int[] ECC_PER_BLOCK = { -1, 10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26, 26, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28 };
		private static final int[] NUM_BLOCKS = { -1, 1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16, 17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31, 33, 35, 37, 38, 40, 43, 45, 47, 49 };
		// 格式信息中纠错等级 M 的两位
		private static final int ECL_BITS = 0;

		private int size;
		private boolean[][] modules;
		private boolean[][] isFunction;

		static boolean[][] encode(byte[] data) {
			for (int ver = 1; ver <= 40; ver++) {
				int capacityBits = getNumDataCodewords(ver) * 8;
				int usedBits = 4 + (ver < 10 ? 8 : 16) + data.length * 8;
				if (usedBits <= capacityBits) {
					return new QrEncoder().build(ver, data);
				}
			}
			return null;
		}

		private boolean[][] build(int ver, byte[] data) {
			// 1. 数据位流
			int dataCodewords = getNumDataCodewords(ver);
			List<Boolean> bits = new ArrayList<Boolean>();
			appendBits(bits, 4, 4); // 字节模式
			appendBits(bits, data.length, ver < 10 ? 8 : 16);
			for (byte b : data) {
				appendBits(bits, b & 0xFF, 8);
			}
			int capacity = dataCodewords * 8;
			appendBits(bits, 0, Math.min(4, capacity - bits.size()));
			appendBits(bits, 0, (8 - bits.size() % 8) % 8);
			for (int pad = 0xEC; bits.size() < capacity; pad ^= 0xEC ^ 0x11) {
				appendBits(bits, pad, 8);
			}
			byte[] codewords = new byte[dataCodewords];
			for (int i = 0; i < bits.size(); i++) {
				if (bits.get(i)) {
					codewords[i >>> 3] |= 1 << (7 - (i & 7));
				}
			}

			// 2. 加纠错码并交织
			byte[] allCodewords = addEccAndInterleave(ver, codewords);

			// 3. 画图
			size = ver * 4 + 17;
			modules = new boolean[size][size];
			isFunction = new boolean[size][size];
			drawFunctionPatterns(ver);
			drawCodewords(allCodewords);

			// 4. 选掩码
			int bestMask = 0;
			int minPenalty = Integer.MAX_VALUE;
			for (int m = 0; m < 8; m++) {
				applyMask(m);
				drawFormatBits(m);
				int penalty = getPenaltyScore();
				if (penalty < minPenalty) {
					bestMask = m;
					minPenalty = penalty;
				}
				applyMask(m); // 异或两次即撤销
			}
			applyMask(bestMask);
			drawFormatBits(bestMask);
			return modules;
		}

		private static void appendBits(List<Boolean> bits, int val, int len) {
			for (int i = len - 1; i >= 0; i--) {
				bits.add(((val >>> i) & 1) != 0);
			}
		}

		private static int getNumRawDataModules(int ver) {
			int result = (16 * ver + 128) * ver + 64;
			if (ver >= 2) {
				int numAlign = ver / 7 + 2;
				result -= (25 * numAlign - 10) * numAlign - 55;
				if (ver >= 7) {
					result -= 36;
				}
			}
			return result;
		}

		private static int getNumDataCodewords(int ver) {
			return getNumRawDataModules(ver) / 8 - ECC_PER_BLOCK[ver] * NUM_BLOCKS[ver];
		}

		private static byte[] addEccAndInterleave(int ver, byte[] data) {
			int numBlocks = NUM_BLOCKS[ver];
			int blockEccLen = ECC_PER_BLOCK[ver];
			int rawCodewords = getNumRawDataModules(ver) / 8;
			int numShortBlocks = numBlocks - rawCodewords % numBlocks;
			int shortBlockLen = rawCodewords / numBlocks;

			byte[][] blocks = new byte[numBlocks][];
			byte[] rsDiv = reedSolomonComputeDivisor(blockEccLen);
			for (int i = 0, k = 0; i < numBlocks; i++) {
				int datLen = shortBlockLen - blockEccLen + (i < numShortBlocks ? 0 : 1);
				byte[] dat = Arrays.copyOfRange(data, k, k + datLen);
				k += datLen;
				byte[] block = Arrays.copyOf(dat, shortBlockLen + 1);
				byte[] ecc = reedSolomonComputeRemainder(dat, rsDiv);
				System.arraycopy(ecc, 0, block, block.length - blockEccLen, ecc.length);
				blocks[i] = block;
			}

			byte[] result = new byte[rawCodewords];
			for (int i = 0, k = 0; i < blocks[0].length; i++) {
				for (int j = 0; j < blocks.length; j++) {
					// 短块在数据末尾少一个码字，跳过该位置
					if (i != shortBlockLen - blockEccLen || j >= numShortBlocks) {
						result[k] = blocks[j][i];
						k++;
					}
				}
			}
			return result;
		}

		private static byte[] reedSolomonComputeDivisor(int degree) {
			byte[] result = new byte[degree];
			result[degree - 1] = 1;
			int root = 1;
			for (int i = 0; i < degree; i++) {
				for (int j = 0; j < result.length; j++) {
					result[j] = (byte) reedSolomonMultiply(result[j] & 0xFF, root);
					if (j + 1 < result.length) {
						result[j] ^= result[j + 1];
					}
				}
				root = reedSolomonMultiply(root, 0x02);
			}
			return result;
		}

		private static byte[] reedSolomonComputeRemainder(byte[] data, byte[] divisor) {
			byte[] result = new byte[divisor.length];
			for (byte b : data) {
				int factor = (b ^ result[0]) & 0xFF;
				System.arraycopy(result, 1, result, 0, result.length - 1);
				result[result.length - 1] = 0;
				for (int i = 0; i < result.length; i++) {
					result[i] ^= reedSolomonMultiply(divisor[i] & 0xFF, factor);
				}
			}
			return result;
		}

		private static int reedSolomonMultiply(int x, int y) {
			int z = 0;
			for (int i = 7; i >= 0; i--) {
				z = (z << 1) ^ ((z >>> 7) * 0x11D);
				z ^= ((y >>> i) & 1) * x;
			}
			return z;
		}

		private void setFunctionModule(int x, int y, boolean dark) {
			modules[y][x] = dark;
			isFunction[y][x] = true;
		}

		private void drawFunctionPatterns(int ver) {
			// 定时图形
			for (int i = 0; i < size; i++) {
				setFunctionModule(6, i, i % 2 == 0);
				setFunctionModule(i, 6, i % 2 == 0);
			}
			// 三个定位图形
			drawFinderPattern(3, 3);
			drawFinderPattern(size - 4, 3);
			drawFinderPattern(3, size - 4);
			// 校正图形
			int[] alignPos = getAlignmentPatternPositions(ver);
			int numAlign = alignPos.length;
			for (int i = 0; i < numAlign; i++) {
				for (int j = 0; j < numAlign; j++) {
					if (!(i == 0 && j == 0 || i == 0 && j == numAlign - 1 || i == numAlign - 1 && j == 0)) {
						drawAlignmentPattern(alignPos[i], alignPos[j]);
					}
				}
			}
			// 先占位格式信息，再画版本信息
			drawFormatBits(0);
			drawVersion(ver);
		}

		private void drawFormatBits(int mask) {
			int data = ECL_BITS << 3 | mask;
			int rem = data;
			for (int i = 0; i < 10; i++) {
				rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
			}
			int bits = (data << 10 | rem) ^ 0x5412;

			for (int i = 0; i <= 5; i++) {
				setFunctionModule(8, i, getBit(bits, i));
			}
			setFunctionModule(8, 7, getBit(bits, 6));
			setFunctionModule(8, 8, getBit(bits, 7));
			setFunctionModule(7, 8, getBit(bits, 8));
			for (int i = 9; i < 15; i++) {
				setFunctionModule(14 - i, 8, getBit(bits, i));
			}

			for (int i = 0; i < 8; i++) {
				setFunctionModule(size - 1 - i, 8, getBit(bits, i));
			}
			for (int i = 8; i < 15; i++) {
				setFunctionModule(8, size - 15 + i, getBit(bits, i));
			}
			setFunctionModule(8, size - 8, true); // 固定的暗模块
		}

		private void drawVersion(int ver) {
			if (ver < 7) {
				return;
			}
			int rem = ver;
			for (int i = 0; i < 12; i++) {
				rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
			}
			int bits = ver << 12 | rem;
			for (int i = 0; i < 18; i++) {
				boolean bit = getBit(bits, i);
				int a = size - 11 + i % 3;
				int b = i / 3;
				setFunctionModule(a, b, bit);
				setFunctionModule(b, a, bit);
			}
		}

		private void drawFinderPattern(int x, int y) {
			for (int dy = -4; dy <= 4; dy++) {
				for (int dx = -4; dx <= 4; dx++) {
					int dist = Math.max(Math.abs(dx), Math.abs(dy));
					int xx = x + dx;
					int yy = y + dy;
					if (0 <= xx && xx < size && 0 <= yy && yy < size) {
						setFunctionModule(xx, yy, dist != 2 && dist != 4);
					}
				}
			}
		}

		private void drawAlignmentPattern(int x, int y) {
			for (int dy = -2; dy <= 2; dy++) {
				for (int dx = -2; dx <= 2; dx++) {
					setFunctionModule(x + dx, y + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
				}
			}
		}

		private static int[] getAlignmentPatternPositions(int ver) {
			if (ver == 1) {
				return new int[0];
			}
			int numAlign = ver / 7 + 2;
			int step = (ver == 32) ? 26 : (ver * 4 + numAlign * 2 + 1) / (numAlign * 2 - 2) * 2;
			int[] result = new int[numAlign];
			result[0] = 6;
			for (int i = result.length - 1, pos = ver * 4 + 10; i >= 1; i--, pos -= step) {
				result[i] = pos;
			}
			return result;
		}

		private void drawCodewords(byte[] data) {
			int i = 0;
			for (int right = size - 1; right >= 1; right -= 2) {
				if (right == 6) {
					right = 5;
				}
				for (int vert = 0; vert < size; vert++) {
					for (int j = 0; j < 2; j++) {
						int x = right - j;
						boolean upward = ((right + 1) & 2) == 0;
						int y = upward ? size - 1 - vert : vert;
						if (!isFunction[y][x] && i < data.length * 8) {
							modules[y][x] = getBit(data[i >>> 3], 7 - (i & 7));
							i++;
						}
					}
				}
			}
		}

		private void applyMask(int mask) {
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					boolean invert;
					switch (mask) {
					case 0: invert = (x + y) % 2 == 0; break;
					case 1: invert = y % 2 == 0; break;
					case 2: invert = x % 3 == 0; break;
					case 3: invert = (x + y) % 3 == 0; break;
					case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
					case 5: invert = x * y % 2 + x * y % 3 == 0; break;
					case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
					default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
					}
					modules[y][x] ^= invert & !isFunction[y][x];
				}
			}
		}

		private int getPenaltyScore() {
			int result = 0;
			// 同色连续 5 个以上（行、列）及类定位图形
			for (int y = 0; y < size; y++) {
				result += linePenalty(true, y);
			}
			for (int x = 0; x < size; x++) {
				result += linePenalty(false, x);
			}
			// 2x2 同色块
			for (int y = 0; y < size - 1; y++) {
				for (int x = 0; x < size - 1; x++) {
					boolean c = modules[y][x];
					if (c == modules[y][x + 1] && c == modules[y + 1][x] && c == modules[y + 1][x + 1]) {
						result += 3;
					}
				}
			}
			// 暗模块比例
			int dark = 0;
			for (boolean[] row : modules) {
				for (boolean c : row) {
					if (c) {
						dark++;
					}
				}
			}
			int total = size * size;
			int k = (Math.abs(dark * 20 - total * 10) + total - 1) / total - 1;
			result += k * 10;
			return result;
		}

		private int linePenalty(boolean isRow, int idx) {
			int result = 0;
			boolean runColor = false;
			int runLen = 0;
			for (int i = 0; i < size; i++) {
				boolean c = isRow ? modules[idx][i] : modules[i][idx];
				if (i > 0 && c == runColor) {
					runLen++;
				} else {
					if (runLen >= 5) {
						result += runLen - 2;
					}
					runColor = c;
					runLen = 1;
				}
			}
			if (runLen >= 5) {
				result += runLen - 2;
			}
			// 1:1:3:1:1 图形（两侧有 4 个浅色）
			for (int i = 0; i + 6 < size; i++) {
				if (pattern(isRow, idx, i)) {
					boolean before = true;
					boolean after = true;
					for (int j = 1; j <= 4; j++) {
						if (i - j >= 0 && get(isRow, idx, i - j)) {
							before = false;
						}
						if (i + 6 + j < size && get(isRow, idx, i + 6 + j)) {
							after = false;
						}
					}
					if (before || after) {
						result += 40;
					}
				}
			}
			return result;
		}

		private boolean pattern(boolean isRow, int idx, int i) {
			return get(isRow, idx, i) && !get(isRow, idx, i + 1) && get(isRow, idx, i + 2) && get(isRow, idx, i + 3)
					&& get(isRow, idx, i + 4) && !get(isRow, idx, i + 5) && get(isRow, idx, i + 6);
		}

		private boolean get(boolean isRow, int idx, int i) {
			return isRow ? modules[idx][i] : modules[i][idx];
		}

		private static boolean getBit(int x, int i) {
			return ((x >>> i) & 1) != 0;
		}
	}
}
