/*
 * Checks the server for a newer app build, then downloads and installs it. A lazily created
 * singleton holds updateInfo, which starts with the installed version and is marked latest until a
 * check replaces it. checkAppUpdate fetches and parses the update description on a new thread,
 * compares version codes, stores the result and reports it to the caller's Handler. downloadApk
 * works from the stored updateInfo, streams the APK to AppConst.FILEPATH while posting progress,
 * and then opens the system installer on the main thread. Check and download results share the
 * same arg1 numbers (1 and -1), so callers tell them apart by msgWhat.
 */
package com.zendenex.star.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendenex.BeeFramework.App;
import com.zendenex.BeeFramework.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件升级：读取服务器上的升级说明（update.xml，AppUpdate.parse 解析），与当前版本比较；下载新版本 apk 并安装
 */
public class AppUpdateManager {

	/** 检查结果（Message.arg1）：有新版本 */
	public static final int CHECK_NEW_VERSION = 1;
	/** 检查结果（Message.arg1）：已是最新版本 */
	public static final int CHECK_LATEST = 0;
	/** 检查结果（Message.arg1）：检查失败 */
	public static final int CHECK_ERROR = -1;

	/** 下载状态（Message.arg1）：下载中，arg2 为百分比 */
	public static final int DOWNLOAD_PROGRESS = 1;
	/** 下载状态（Message.arg1）：下载完成，obj 为 apk 文件 */
	public static final int DOWNLOAD_DONE = 2;
	/** 下载状态（Message.arg1）：下载失败 */
	public static final int DOWNLOAD_ERROR = -1;

	/**
	 * 15 seconds, applied separately to connecting and to each read, not to the whole transfer.
	 */
	private static final int TIMEOUT = 15000;

	private static AppUpdateManager updateManager;

	/** 升级信息（未检查前只有当前版本） */
	public volatile AppUpdate updateInfo;

	/**
	 * volatile so that the worker thread's reset in finally is seen by the next downloadApk call
	 * on another thread.
	 */
	private volatile boolean downloading = false;

	/**
	 * When App.getInstance() is null, the current-version fields keep AppUpdate's defaults. The
	 * info is still marked latest, so nothing prompts an update before a real check.
	 */
	public static synchronized AppUpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new AppUpdateManager();
			AppUpdate info = new AppUpdate();
			if (App.getInstance() != null) {
				readCurrentVersion(App.getInstance(), info);
			}
			info.setIsLatestVersion(true);
			updateManager.updateInfo = info;
		}
		return updateManager;
	}

	/** 服务器上的升级说明地址 */
	public static String getUpdateUrl() {
		return AppConst.SERVER_URL + "/update.xml";
	}

	/**
	 * 检查新版本（子线程），结果发给 handler：what=msgWhat，arg1=CHECK_NEW_VERSION|CHECK_LATEST|CHECK_ERROR，obj=updateInfo
	 */
	public void checkAppUpdate(final Context context, final Handler handler, final int msgWhat) {
		// Only the application context is kept, so the worker thread does not hold on to an
		// Activity.
		final Context appContext = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				int result;
				AppUpdate info = null;
				HttpURLConnection conn = null;
				try {
					conn = open(getUpdateUrl());
					// A non-200 reply leaves info null and is reported as CHECK_ERROR, the same as
					// an exception.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						info = AppUpdate.parse(conn.getInputStream());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}

				if (info == null) {
					result = CHECK_ERROR;
				} else {
					readCurrentVersion(appContext, info);
					// For example, server code 12 against installed 11 gives 12 <= 11 false:
					// remind, "发现新版本" and CHECK_NEW_VERSION. Equal codes count as latest.
					boolean latest = info.getVersionCode() <= info.getCurAppVersionCode();
					info.setIsLatestVersion(latest);
					info.setUpgradePolicy(latest ? AppUpdate.AppUpdatePolicy.ignore : AppUpdate.AppUpdatePolicy.remind);
					info.setUpgradeMsg(latest ? "已是最新版本" : "发现新版本 " + info.getVersionName());
					// updateInfo is replaced only on success. On error, obj carries the previous
					// info.
					updateInfo = info;
					result = latest ? CHECK_LATEST : CHECK_NEW_VERSION;
				}

				if (handler != null) {
					Message msg = handler.obtainMessage(msgWhat);
					msg.arg1 = result;
					msg.obj = updateInfo;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 下载新版本 apk（子线程）并在完成后打开安装界面；进度与结果发给 handler：
	 * what=msgWhat，arg1=DOWNLOAD_PROGRESS（arg2 百分比）|DOWNLOAD_DONE（obj 为文件）|DOWNLOAD_ERROR
	 */
	public void downloadApk(final Context context, final Handler handler, final int msgWhat) {
		// A local snapshot, so a check that finishes during the download cannot change the URL or
		// file name partway through.
		final AppUpdate info = updateInfo;
		if (downloading || info == null || info.getDownloadUrl() == null || info.getDownloadUrl().length() == 0) {
			return;
		}
		downloading = true;
		final Context appContext = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				// The name comes from the server's versionName; "2.1" gives star_2.1.apk, and
				// FileOutputStream overwrites an existing file of that name.
				File apkFile = new File(AppConst.FILEPATH, "star_" + info.getVersionName() + ".apk");
				boolean ok = false;
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					apkFile.getParentFile().mkdirs();
					conn = open(info.getDownloadUrl());
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// getContentLength returns -1 when the server sends no length. In that
						// case no progress messages are sent, only DONE or ERROR.
						int total = conn.getContentLength();
						in = conn.getInputStream();
						out = new FileOutputStream(apkFile);
						byte[] buf = new byte[8192];
						int len;
						long read = 0;
						int lastPercent = -1;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							read += len;
							if (total > 0) {
								// read is a long, so read * 100 cannot overflow. For 4,194,304 of
								// 8,388,608 bytes this gives 50, and a message is sent only when
								// the percent changes.
								int percent = (int) (read * 100 / total);
								if (percent != lastPercent) {
									lastPercent = percent;
									send(handler, msgWhat, DOWNLOAD_PROGRESS, percent, null);
								}
							}
						}
						out.flush();
						ok = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					close(in);
					close(out);
					if (conn != null) {
						conn.disconnect();
					}
					// Cleared in finally, so after a failure the next downloadApk call can start
					// again.
					downloading = false;
				}

				if (ok) {
					// DONE is sent before the installer is posted, and obj carries the file.
					send(handler, msgWhat, DOWNLOAD_DONE, 100, apkFile);
					final File file = apkFile;
					// startActivity is posted to the main looper rather than called from this
					// worker thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							installApk(appContext, file);
						}
					});
				} else {
					// Any partial file is removed, so a later attempt starts from an empty file.
					apkFile.delete();
					send(handler, msgWhat, DOWNLOAD_ERROR, 0, null);
				}
			}
		}.start();
	}

	/** 打开系统安装界面 */
	private static void installApk(Context context, File apkFile) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// A failure to start the installer is only printed; the caller has already received
			// DONE.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 当前程序的版本 */
	private static void readCurrentVersion(Context context, AppUpdate info) {
		try {
			// If this lookup fails, the current-version fields stay as they were, and the
			// comparison in checkAppUpdate uses those values.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.setCurAppVersionName(pi.versionName);
			info.setCurAppVersionCode(pi.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Used for both the update description and the APK. HttpURLConnection follows a redirect
		// only when it keeps the same protocol.
		conn.setInstanceFollowRedirects(true);
		return conn;
	}

	private static void send(Handler handler, int what, int arg1, int arg2, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				// Close errors are ignored, since the outcome has already been decided by then.
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
