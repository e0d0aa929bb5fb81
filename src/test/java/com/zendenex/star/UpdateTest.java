/*
 * Tests the update check on the member info screen, the update descriptor parser and AppSetting's
 * price rounding. The download test runs the check twice. First, the offered URL is redirected to
 * port 1 on loopback, so the download must fail with a toast. Then a second accepted offer must
 * end in an intent to install an APK.
 */
package com.zendenex.star;

import android.content.Intent;
import android.view.View;

import com.zendenex.star.activity.MemberInfoActivity;
import com.zendenex.star.common.AppSetting;
import com.zendenex.star.update.AppUpdate;
import com.zendenex.star.update.AppUpdateManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 升级说明的解析、检查更新、下载新版本；以及价格的舍入规则 */
public class UpdateTest extends StarTestBase {

	@Test
	public void checkFindsNewVersionAndDownloadsIt() throws Exception {
		login();
		MemberInfoActivity info = start(MemberInfoActivity.class);
		click(info, R.id.ll_update);
		// 先问：新版本与升级日志；下载失败要说
		View ask = asked();
		assertTrue(shown(ask), shown(ask).contains("2.0.1") && shown(ask).contains("修复已知问题"));
		// Overwrites the URL the check just fetched; a connection to port 1 on loopback is
		// expected to be refused.
		AppUpdateManager.getUpdateManager().updateInfo.setDownloadUrl("http://127.0.0.1:1/star.apk");
		ask.findViewById(R.id.positive).performClick();
		waitFor(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		click(info, R.id.ll_update);
		asked().findViewById(R.id.positive).performClick();
		// A one-element array, so the anonymous Callable can hand the captured intent out. The
		// intent is read from the application's shadow rather than the activity's.
		final Intent[] install = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}

	/** 等到询问升级的对话框弹出 */
	private static View asked() throws Exception {
		// Waits for a dialog that is showing and has a positive button, not just any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void parseReadsTheAndroidNodeOnly() throws Exception {
		AppUpdate update = AppUpdate.parse(new ByteArrayInputStream(("<oschina><android><versionCode>12</versionCode>"
				+ "<versionName>2.1</versionName><downloadUrl>http://x/a.apk</downloadUrl><updateLog>修复</updateLog>"
				+ "</android></oschina>").getBytes("UTF-8")));
		assertEquals(12, update.getVersionCode());
		assertEquals("2.1", update.getVersionName());
		assertEquals("http://x/a.apk", update.getDownloadUrl());
		assertEquals("修复", update.getUpdateLog());

		// A non-numeric versionCode parses as 0 instead of throwing; a descriptor without an
		// android node yields null.
		assertEquals(0, AppUpdate.parse(new ByteArrayInputStream("<oschina><android><versionCode>x</versionCode></android></oschina>"
				.getBytes("UTF-8"))).getVersionCode());
		assertNull(AppUpdate.parse(new ByteArrayInputStream("<oschina><ios/></oschina>".getBytes("UTF-8"))));
	}

	@Test
	public void priceRoundingFollowsTheRoundType() {
		AppSetting setting = new AppSetting();
		BigDecimal price = new BigDecimal("12.345");
		// Two decimals in every case: default rounding takes 12.345 to 12.35, roundDown gives
		// 12.34, and roundUp lifts 12.301 to 12.31.
		assertEquals(new BigDecimal("12.35"), setting.setScale(price));
		setting.setPriceRoundType(AppSetting.RoundType.roundDown);
		assertEquals(new BigDecimal("12.34"), setting.setScale(price));
		setting.setPriceRoundType(AppSetting.RoundType.roundUp);
		assertEquals(new BigDecimal("12.31"), setting.setScale(new BigDecimal("12.301")));
		// A null price comes back as null.
		assertNull(setting.setScale(null));
	}
}
