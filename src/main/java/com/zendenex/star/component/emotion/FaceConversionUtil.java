/*
 * Turns emotion codes in text into images. One lazily created instance keeps an ordered table from
 * each code to a drawable resource. getExpressionString scans the text for bracketed tokens and
 * puts a 20dp ImageSpan over each token found in the table, leaving other tokens as plain text.
 * The package-level helpers give the emotion panel the code list, the way to render one code, and
 * a membership check.
 */
package com.zendenex.star.component.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.zendenex.star.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字转换：把文字里的表情代码（如 [微笑]）换成表情图片。
 * 表情表很小，图片都用同一个占位图。
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;

	/**
	 * This matches "[" then one or more characters other than a bracket, then "]". For example, in
	 * "a[[微笑]" it finds only "[微笑]". Tokens such as "[abc]" are matched but then skipped because
	 * they are not in the table.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	// 表情代码 -> 图片
	private final LinkedHashMap<String, Integer> emojiMap = new LinkedHashMap<String, Integer>();

	private FaceConversionUtil() {
		String[] codes = { "[微笑]", "[大笑]", "[害羞]", "[流泪]", "[生气]", "[惊讶]", "[赞]", "[爱心]" };
		for (String code : codes) {
			emojiMap.put(code, R.drawable.emoji_placeholder);
		}
	}

	/**
	 * The instance is created on first call and then reused for the rest of the process.
	 */
	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 文字中的表情代码换成表情图片
	 */
	public SpannableString getExpressionString(Context context, String str) {
		// Null text becomes empty. The spans only cover the codes, so the string's characters
		// still hold the codes themselves.
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		Matcher matcher = FACE_PATTERN.matcher(spannableString);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(newSpan(context, resId), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 表情面板用：全部表情代码
	 */
	List<String> getFaceCodes() {
		// A new list is returned, so a caller may append to it without changing the table.
		return new ArrayList<String>(emojiMap.keySet());
	}

	/**
	 * 表情面板用：一个表情代码显示成图片
	 */
	SpannableString addFace(Context context, String code) {
		// A code not in the table comes back as plain text with no image.
		return getExpressionString(context, code);
	}

	/**
	 * 是否为表情表里的代码
	 */
	boolean isFaceCode(String code) {
		return emojiMap.containsKey(code);
	}

	private ImageSpan newSpan(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Images are 20dp squares in pixels; for example, a density of 2 gives 40×40 px.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				context.getResources().getDisplayMetrics());
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
