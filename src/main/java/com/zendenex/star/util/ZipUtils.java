/*
 * Packs the listed files into one flat zip, each entry named by its file name alone. zipFiles
 * first checks whether any path is a regular file. If none is, it writes the fixed EMPTY_ZIP
 * bytes; otherwise it streams each file through a ZipOutputStream and skips missing paths. It
 * returns false on any I/O error.
 */
package com.zendenex.star.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具：把多个文件打包成一个 zip（话题图片上传）
 */
public class ZipUtils {

	/** 没有任何条目的 zip（只有目录结束记录） */
	private static final byte[] EMPTY_ZIP = { 0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * 把文件打包到 zipFilePath（已存在则覆盖），不存在的文件跳过；没有文件时生成空 zip
	 *
	 * @return 是否成功
	 */
	public static boolean zipFiles(List<String> files, String zipFilePath) {
		File zipFile = new File(zipFilePath);
		File parent = zipFile.getParentFile();
		// The parent folder is created first so that FileOutputStream can open the target path.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		boolean hasFile = false;
		for (String path : files) {
			if (new File(path).isFile()) {
				hasFile = true;
			}
		}
		// A ZipOutputStream with no entries is not used for this case; the constant bytes are
		// written instead.
		if (!hasFile) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(zipFile);
				out.write(EMPTY_ZIP);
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
			}
		}
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipFile));
			byte[] buf = new byte[4096];
			for (String path : files) {
				File file = new File(path);
				if (!file.isFile()) {
					continue;
				}
				// Two paths with the same file name make putNextEntry throw a duplicate-entry
				// ZipException. It is caught below, and the method returns false.
				zos.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buf)) != -1) {
						zos.write(buf, 0, len);
					}
				} finally {
					// Each input file is closed even when copying it fails.
					in.close();
				}
				zos.closeEntry();
			}
			// finish writes the zip's central directory; without it the archive cannot be read.
			zos.finish();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
