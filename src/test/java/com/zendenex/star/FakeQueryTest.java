/*
 * Drives the anti-counterfeit query screen and checks both the result popup text and the rows the
 * test server keeps in its fakeQueries table. Each test notes that table's size before querying,
 * so checks compare growth rather than absolute counts. result() reads the text of the latest
 * showing popup.
 */
package com.zendenex.star;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendenex.star.activity.FakeQueryActivity;
import com.zendenex.star.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 防伪查询 */
public class FakeQueryTest extends StarTestBase {

	@Test
	public void barCodeFromProfileGivesItsResult() throws Exception {
		login();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.fl_menu5);
		click(main, R.id.ll_fake);
		FakeQueryActivity fake = start(FakeQueryActivity.class, opened(main, FakeQueryActivity.class));
		// The size is taken before typing so the new row's index is known; get(before) below
		// relies on the query appending exactly one row.
		int before = TestServer.table("fakeQueries").size();
		type(fake, R.id.et_barCode, "690123456789012345");
		click(fake, R.id.btn_query);
		waitFor(() -> TestServer.table("fakeQueries").size() == before + 1 && result() != null);
		assertTrue(result(), result().startsWith("您查询的是星牌PPR冷水管 20mm正品"));
		assertEquals(1L, TestServer.table("fakeQueries").get(before).getLongValue("memberId"));
	}

	@Test
	public void unknownCodeWarnsAndWrongLengthIsRefused() throws Exception {
		login();
		FakeQueryActivity fake = start(FakeQueryActivity.class);
		int before = TestServer.table("fakeQueries").size();
		// A 13-digit code fails the 18-digit length check on the client, so only a toast appears
		// and the table size stays at before.
		type(fake, R.id.et_barCode, "6901234567890");
		click(fake, R.id.btn_query);
		assertEquals("请输入18位防伪码", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestServer.table("fakeQueries").size());
		type(fake, R.id.et_barCode, "000000000000000000");
		click(fake, R.id.btn_query);
		waitFor(() -> result() != null);
		assertEquals("您查询的防伪码不存在，谨防假冒！", result());
	}

	/** 结果弹窗（FakeQueryResultPopup）显示的文字，还没弹出时为 null */
	private static String result() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Null while no popup exists, once it is dismissed, or if its content lacks the result
		// view, so callers can wait on result() != null.
		TextView text = popup == null || !popup.isShowing() ? null : (TextView) popup.getContentView().findViewById(R.id.tv_query_result);
		return text == null ? null : text.getText().toString();
	}
}
