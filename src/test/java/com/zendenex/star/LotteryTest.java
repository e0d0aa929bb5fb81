/*
 * Drives the prize draw that a completed appointment unlocks, setting the server's prize weights
 * so each test gets a known outcome: a win with a receiver form, a loss, form validation, and a
 * guest with no draw. completedAppointment() saves an appointment through the app's service and
 * then marks it completed through the test server's back-office URL. draw() opens the main screen,
 * closes the ad popup and taps the draw image. Popups are followed through the latest popup window
 * that Robolectric records.
 */
package com.zendenex.star;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.activity.MainActivity;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.service.AppointService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 服务完成得到抽奖机会，抽奖，中奖/未中，中奖者填收货信息 */
public class LotteryTest extends StarTestBase {

	@After
	public void seedWeights() {
		weights(20, 10, 70);
	}

	@Test
	public void completedAppointmentGivesDrawAndWinnerLeavesDetails() throws Exception {
		login();
		JSONObject appoint = completedAppointment();
		// Only the first prize has weight, so the draw must land on it.
		weights(1, 0, 0);
		draw();
		View receiver = popup(R.id.btnOk);
		assertEquals("恭喜您抽中保温杯", ((TextView) receiver.findViewById(R.id.tv_prizeName)).getText().toString());
		// The newest lotteries row is this draw; its refId ties it to the appointment that granted
		// the chance.
		JSONObject lottery = TestServer.table("lotteries").get(TestServer.table("lotteries").size() - 1);
		assertEquals(appoint.get("id"), lottery.get("refId"));
		((TextView) receiver.findViewById(R.id.tv_consignee)).setText("张三");
		((TextView) receiver.findViewById(R.id.tv_phone)).setText("13900000009");
		((TextView) receiver.findViewById(R.id.tv_address)).setText("西湖区1栋101");
		receiver.findViewById(R.id.btnOk).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("张三", lottery.getString("receiverConsignee"));
		assertEquals("西湖区1栋101", lottery.getString("receiverAddress"));
		assertTrue(appoint.getBooleanValue("lotteried"));
	}

	@Test
	public void loserSeesResultAndChanceIsUsed() throws Exception {
		login();
		JSONObject appoint = completedAppointment();
		// Only the last, no-win entry has weight.
		weights(0, 0, 1);
		draw();
		View result = popup(R.id.img_lottery);
		// A losing result popup has no confirm button, unlike the receiver form.
		assertNull(result.findViewById(R.id.btnOk));
		JSONObject lottery = TestServer.table("lotteries").get(TestServer.table("lotteries").size() - 1);
		assertEquals(appoint.get("id"), lottery.get("refId"));
		assertFalse(lottery.getBooleanValue("isWin"));
		assertTrue(appoint.getBooleanValue("lotteried"));
	}

	@Test
	public void receiverDetailsRequired() throws Exception {
		login();
		completedAppointment();
		// Only the second prize can come out, and it also asks for receiver details.
		weights(0, 1, 0);
		draw();
		View receiver = popup(R.id.btnOk);
		JSONObject lottery = TestServer.table("lotteries").get(TestServer.table("lotteries").size() - 1);
		String[] refusals = { "请输入姓名", "请输入手机号", "请输入收货地址" };
		int[] fields = { R.id.tv_consignee, R.id.tv_phone, R.id.tv_address };
		// Each pass submits with one more field filled: with none filled the name is asked for,
		// then the phone, then the address; the named field is then set to x.
		for (int i = 0; i < fields.length; i++) {
			receiver.findViewById(R.id.btnOk).performClick();
			settle();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			((TextView) receiver.findViewById(fields[i])).setText("x");
		}
		// Nothing was stored on the server and the form is still open.
		assertFalse(lottery.containsKey("receiverConsignee"));
		assertTrue(latest().isShowing());
	}

	@Test
	public void guestGetsNoDrawAndIsNotSentToLogin() throws Exception {
		MainActivity main = start(MainActivity.class);
		// As a guest, closing the ad must start no activity and leave no popup showing.
		popup(R.id.img_close).findViewById(R.id.img_close).performClick();
		settle();
		assertNull(nextStarted(main));
		assertFalse(latest().isShowing());
	}

	/** 打开主界面（预约页），关掉广告，点抽奖图开抽 */
	private static void draw() throws Exception {
		start(MainActivity.class);
		popup(R.id.img_close).findViewById(R.id.img_close).performClick();
		View start = popup(R.id.img_lottery);
		start.findViewById(R.id.img_lottery).performClick();
		// Finished once a popup other than the start popup is showing: the result or the receiver
		// form.
		waitFor(() -> latest().getContentView() != start && latest().isShowing());
	}

	/** 经 AppointService 提交一个预约，再由替身服务器的工作人员入口把它做完：会员因此有一次抽奖机会 */
	private static JSONObject completedAppointment() throws Exception {
		int before = TestServer.table("appoints").size();
		AppAppoint a = new AppAppoint();
		a.setType("normalPress");
		a.setAreaId(330106L);
		// Appointment time one day ahead: 86,400,000 ms.
		a.setAppointTime(new Date(System.currentTimeMillis() + 86400000L));
		a.setCommunityName("抽奖小区");
		new AppointService(RuntimeEnvironment.getApplication()).save(a);
		waitFor(() -> TestServer.table("appoints").size() == before + 1);
		JSONObject appoint = TestServer.table("appoints").get(before);
		// Marks the appointment completed through the back-office endpoint; the reply must report
		// succeed 1.
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url() + "/backoffice/appoint_status.jhtm?status=completed&id="
				+ appoint.getLong("id")).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"succeed\":1"));
		}
		return appoint;
	}

	/** 抽奖活动各奖项（保温杯、电热水壶、谢谢参与）的权重 */
	private static void weights(int... w) {
		// Sets the first luckyDraws row's prize weights in order; extra prizes beyond w.length
		// keep their weights.
		JSONArray prizes = TestServer.table("luckyDraws").get(0).getJSONArray("prizes");
		for (int i = 0; i < w.length; i++) {
			prizes.getJSONObject(i).put("weight", w[i]);
		}
	}

	private static PopupWindow latest() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 等到最新弹出的窗口里有这个 id，返回它的内容 */
	private static View popup(int id) throws Exception {
		// Waits for a showing popup that contains the id, so callers tell popups apart by a view
		// only one of them has.
		waitFor(() -> latest() != null && latest().isShowing() && latest().getContentView().findViewById(id) != null);
		return latest().getContentView();
	}
}
