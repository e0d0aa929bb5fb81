/*
 * Makes a four-character picture code. createBitmap picks a new code, keeps it in the shared
 * singleton and draws it with random color, weight, skew and position, plus three random lines.
 * getCode returns the code behind the last picture drawn, or null before the first. Input should
 * therefore be compared with getCode after createBitmap and before the next refresh.
 */
package com.zendenex.star.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：随机生成 4 位字符并画成图片
 */
public class AuthCodeUtil {

	// 去掉容易混淆的字符（0/O、1/I/l）
	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();

	private static final int CODE_LENGTH = 4;
	private static final int LINE_NUMBER = 3;
	private static final int WIDTH = 140;
	private static final int HEIGHT = 50;
	private static final int FONT_SIZE = 36;

	private static AuthCodeUtil instance;

	private final Random random = new Random();
	private String code;

	public static synchronized AuthCodeUtil getInstance() {
		if (instance == null) {
			instance = new AuthCodeUtil();
		}
		return instance;
	}

	/** 生成新的验证码并画成图片 */
	public Bitmap createBitmap() {
		code = createCode();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		// 140 / 5 = 28. The first character starts at x 14..27 and the fourth at 98..111, leaving
		// room for the glyph inside the 140-pixel width.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// nextInt(11) gives 0..10, so the skew is -0.5 to 0.5 in steps of 0.1.
			paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
			int x = step / 2 + step * i + random.nextInt(step / 2);
			// The baseline falls between 33 and 40, inside the 50-pixel height.
			int y = HEIGHT - 10 - random.nextInt(8);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}

		// 干扰线
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(2);
		for (int i = 0; i < LINE_NUMBER; i++) {
			linePaint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), linePaint);
		}
		return bitmap;
	}

	/** 当前图片上的验证码 */
	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	private int randomColor() {
		// Each channel below 160 keeps lines and text darker than the 238 gray background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
