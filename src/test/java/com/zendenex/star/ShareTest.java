/*
 * Drives the download-code and knowledge screens through their share popups and checks what comes
 * back. The share helper clicks a share button, picks an item in the newest popup and returns the
 * Intent started next. weChatAnswered requires that Intent to target WXEntryActivity, starts it,
 * and passes only if the entry activity finishes itself. The QR test decodes the rendered bitmap
 * with ZXing and compares the link with the logged-in member's uid. The recorded helper scans only
 * the TestServer rows added after a saved row count.
 */
package com.zendenex.star;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendenex.BeeFramework.AppConst;
import com.zendenex.star.activity.DownloadCodeActivity;
import com.zendenex.star.activity.KnowledgeActivity;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 下载二维码，微信分享（WXEntryActivity 收下替身微信的应答；QQ 分享的 IUiListener 见 StarBarTest） */
public class ShareTest extends StarTestBase {

	@Test
	public void downloadCodeShowsQrAndSharesToWeChat() throws Exception {
		login();
		DownloadCodeActivity code = start(DownloadCodeActivity.class);
		// The QR image is read back through the ImageView's BitmapDrawable; the cast fails if the
		// view holds any other kind of drawable.
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		// getPixels writes one ARGB int per pixel, row by row with a stride equal to the width,
		// which is the layout RGBLuminanceSource takes.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// HybridBinarizer turns luminance into black and white before QRCodeReader decodes; decode
		// throws when no code is found, which fails the test.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The encoded link must carry the session uid as mid, so a login as another member changes
		// the expected text.
		assertEquals("http://share.example/app/appdownload/share.htm?mid=" + Session.getInstance().uid + "&channel=android", text);
		assertTrue(weChatAnswered(share(code, R.id.btn_share, R.id.ll_wx)));
		// 进程重启后来源标记回到 0：入口没人可交，也要关掉自己
		AppConst.WXEntry_from = 0;
		assertTrue(start(WXEntryActivity.class, new Intent(code, WXEntryActivity.class)).isFinishing());
	}

	@Test
	public void downloadCodeSharesToMomentsAndCopiesLink() throws Exception {
		login();
		DownloadCodeActivity code = start(DownloadCodeActivity.class);
		assertTrue(weChatAnswered(share(code, R.id.btn_share, R.id.ll_wxbbs)));
		// Copy-link starts no activity, so the returned Intent is ignored and the result is read
		// from the toast and the clipboard.
		share(code, R.id.btn_share, R.id.ll_url);
		assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) code.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the suffix after the host is compared.
		assertTrue(clip.getText().toString().endsWith("share.htm?mid=" + Session.getInstance().uid + "&channel=android"));
	}

	@Test
	public void knowledgeShareToMomentsIsAnsweredAndRecorded() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeActivity.class).putExtra("knowledgeId", 1L);
		KnowledgeActivity knowledge = start(KnowledgeActivity.class, intent);
		waitFor(() -> shown(knowledge).contains("PPR水管如何选购"));
		// The row count taken before sharing lets recorded skip rows left by earlier tests.
		int before = TestServer.table("knowledgeAnalyses").size();
		assertTrue(weChatAnswered(share(knowledge, R.id.tv_share, R.id.ll_wxbbs)));
		// The server records the share after the fact, so the row is polled for.
		waitFor(() -> recorded(before, "share_WXBBS"));
	}

	/** 点分享按钮，在弹出的分享窗口里选一项；返回随后启动的界面 */
	private static Intent share(Activity activity, int button, int choice) throws Exception {
		click(activity, button);
		// The choice is looked up in the application's latest popup window, so the popup opened by
		// the click must be the newest one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		settle();
		return nextStarted(activity);
	}

	/** 替身微信带着应答启动 WXEntryActivity：它交给发起分享的界面的 IWXAPI 处理，然后关闭 */
	private static boolean weChatAnswered(Intent wx) throws Exception {
		// If the share started nothing or an implicit Intent, getComponent or the name comparison
		// fails here.
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// isFinishing is true once the activity has called finish during its start, which is how
		// handing the reply on is detected.
		return start(WXEntryActivity.class, wx).isFinishing();
	}

	private static boolean recorded(int from, String type) {
		List<JSONObject> rows = TestServer.table("knowledgeAnalyses");
		// Starting at from, the size before the share, only new rows are checked; if none were
		// added the loop is skipped and false is returned.
		for (int i = from; i < rows.size(); i++) {
			if (type.equals(rows.get(i).getString("analyseType")) && rows.get(i).getLongValue("knowledgeId") == 1L) {
				return true;
			}
		}
		return false;
	}
}
