/*
 * Blocking HTTP GET helpers, meant for background threads. httpGetAsBitmap checks the URL, reads
 * the whole body through httpGet and decodes it. A bad URL, a non-200 status, an I/O error or
 * bytes that are not an image all give null.
 */
package com.zendenex.star.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 工具（在子线程中调用）
 */
public class HttpUtil {

	private static final int TIMEOUT = 15000;

	/** GET 取得图片，失败返回 null */
	public static Bitmap httpGetAsBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		byte[] data = httpGet(url);
		if (data == null || data.length == 0) {
			return null;
		}
		// decodeByteArray itself returns null when the bytes are not a supported image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** GET 取得内容字节，失败返回 null */
	private static byte[] httpGet(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200, including a redirect that was not followed, returns null.
			// The finally block still releases the connection.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				// The whole body is kept in memory with no size limit.
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
