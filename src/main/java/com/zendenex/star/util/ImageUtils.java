/*
 * Loads remote images into views through Universal Image Loader and shrinks local image files.
 * getImageLoader lazily sets up the shared loader and one shared options object before any display
 * call. The file side decodes a bitmap at a power-of-two sample size chosen by
 * calculateInSampleSize, scales it exactly to fit the bounds, and writes it as JPEG.
 */
package com.zendenex.star.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：异步加载网络图片（Universal Image Loader）、本地图片采样与压缩
 */
public class ImageUtils {

	/**
	 * Built once by getImageLoader and shared by all display calls.
	 */
	private static DisplayImageOptions options;

	/** 确保 ImageLoader 已初始化（只初始化一次） */
	private static synchronized ImageLoader getImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		if (options == null) {
			// Memory and disk caching, EXIF orientation, and RGB_565 at 2 bytes per pixel instead
			// of 4.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return imageLoader;
	}

	/** 异步加载网络图片到 ImageView */
	public static void delayLoadImage(Context context, String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// getImageLoader runs before the options argument is read, so options is never passed as
		// null here.
		getImageLoader(context).displayImage(url, imageView, options);
	}

	/**
	 * 异步加载 GIF 图片到 ImageView
	 *
	 * @param loop 是否循环播放（未用：按普通图片加载，只显示第一帧）
	 */
	public static void delayLoadGifImage(Context context, String url, ImageView imageView, boolean loop) {
		delayLoadImage(context, url, imageView);
	}

	/** 按需要的宽高采样读取本地图片（避免大图占用内存），失败返回 null */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass only fills outWidth and outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		// Returns null when the file can't be decoded, since decodeFile does.
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 把本地图片按比例缩小到不超过 maxWidth x maxHeight，以 JPEG 保存到 destPath
	 *
	 * @return 是否成功
	 */
	public static boolean sacleRatioImageFile(String srcPath, int maxWidth, int maxHeight, String destPath) {
		// Sampling only gets within a power of two of the bounds; the ratio step below makes the
		// fit exact.
		Bitmap src = decodeSampledBitmapFromResource(srcPath, maxWidth, maxHeight);
		if (src == null) {
			return false;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		// Continuing the example below, 1000x750 with bounds 800x600 gives ratio 0.8 and a result
		// of 800x600; a ratio of 1 or more keeps the bitmap as decoded.
		float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
		Bitmap dest = src;
		if (ratio < 1) {
			// Math.max keeps each side at least 1 pixel for very thin images.
			int w = Math.max(1, Math.round(width * ratio));
			int h = Math.max(1, Math.round(height * ratio));
			dest = Bitmap.createScaledBitmap(src, w, h, true);
		}

		File destFile = new File(destPath);
		File parent = destFile.getParentFile();
		// Missing parent folders are created, and the result of mkdirs is not checked.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			// JPEG at quality 80; a false result from compress counts as failure.
			if (!dest.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				return false;
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// Both bitmaps are recycled after writing, and dest only when scaling made a separate
			// copy, so the same bitmap is never recycled twice.
			if (dest != src) {
				dest.recycle();
			}
			src.recycle();
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
		int height = opts.outHeight;
		int width = opts.outWidth;
		int inSampleSize = 1;
		// Doubles the sample while half the image, divided by it, still meets both requested
		// sides. For 4000x3000 with a request of 800x600: 1 gives 2000x1500 (go on), 2 gives
		// 1000x750 (go on), 4 gives 500x375 (stop), so the result is 4 and the image decodes at
		// 1000x750. An image already within bounds gets 1.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
