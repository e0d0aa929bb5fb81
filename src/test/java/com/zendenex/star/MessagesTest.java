/*
 * Checks the message centre against the test server: notification groups and their lists, marking
 * a group read, system messages opened from the list and from the home headline, and the feedback
 * form. Server state is read from the notifications and feedbacks tables, and screen state as row
 * text through rows(). One test creates a notice as one member and then reads it as another.
 */
package com.zendenex.star;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.activity.FeedbackActivity;
import com.zendenex.star.activity.MainActivity;
import com.zendenex.star.activity.MemberInfoActivity;
import com.zendenex.star.activity.NotificationMenuActivity;
import com.zendenex.star.activity.SysMessageActivity;
import com.zendenex.star.protocol.AppNotification;
import com.zendenex.star.protocol.AppNotificationGroup;
import com.zendenex.star.protocol.AppTopicReview;
import com.zendenex.star.service.TopicReviewService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 消息——消息分组、分组列表、星吧回复、全部已读、系统消息、意见反馈 */
public class MessagesTest extends StarTestBase {

	@Test
	public void topicReviewNoticeListedThenReadAll() throws Exception {
		// nanoTime keeps the reply text unique, so the list check cannot match an older reply.
		String content = "好帖" + System.nanoTime();
		login(); // demo 回复小美的帖子 1，小美收到星吧回复
		AppTopicReview review = new AppTopicReview();
		review.setTopicId(1L);
		review.setContent(content);
		new TopicReviewService(RuntimeEnvironment.getApplication()).save(review);
		// The wait ends once the server holds an unread topicReview notice for member 5, the
		// topic's owner.
		waitFor(() -> unread(5, "topicReview") > 0);
		logout();
		login("小美", "123456");

		NotificationMenuActivity menu = start(NotificationMenuActivity.class);
		ListView groups = (ListView) menu.findViewById(R.id.list_groups);
		// Four groups are expected, one for each name checked below.
		waitFor(() -> groups.getAdapter().getCount() == 4);
		String text = rows(groups);
		for (String name : new String[] { "系统消息", "预约消息", "订单消息", "星吧回复" }) {
			assertTrue(text, text.contains(name));
		}
		// Opens the group by matching its type rather than its position.
		open(groups, AppNotification.Type.topicReview);
		ListView list = (ListView) menu.findViewById(R.id.list_notifications);
		waitFor(() -> rows(list).contains(content));
		assertTrue(rows(list).contains("回复我的星吧帖子: 我家的水电改造日记"));
		// Read-all is checked on the server: no unread topicReview notice may remain for member 5.
		click(menu, R.id.tv_readall);
		waitFor(() -> unread(5, "topicReview") == 0);
		assertEquals("已全部标为已读", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemMessageListedAndOpenedFromListAndHeadline() throws Exception {
		login();
		NotificationMenuActivity menu = start(NotificationMenuActivity.class);
		ListView groups = (ListView) menu.findViewById(R.id.list_groups);
		waitFor(() -> groups.getAdapter().getCount() == 4);
		open(groups, AppNotification.Type.sysMessage);
		ListView list = (ListView) menu.findViewById(R.id.list_notifications);
		waitFor(() -> rows(list).contains("欢迎使用星管家"));
		assertEquals("系统消息", ((TextView) menu.findViewById(R.id.top_view_text)).getText().toString());
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		// The row at position 1 must open a screen with sysMessageId 1 as an extra.
		assertEquals(1L, nextStarted(menu).getLongExtra("sysMessageId", -1));

		logout(); // 看消息会把它标为已读：不动 demo 的未读数
		MainActivity main = start(MainActivity.class);
		click(main, R.id.fl_menu1);
		waitFor(() -> find(main.getWindow().getDecorView(), "欢迎使用星管家") != null);
		find(main.getWindow().getDecorView(), "欢迎使用星管家").performClick();
		Intent intent = nextStarted(main);
		// Intents are skipped until one targets the system message screen, since the headline
		// click may not be the only start queued.
		while (!SysMessageActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = nextStarted(main);
		}
		SysMessageActivity message = start(SysMessageActivity.class, intent);
		WebView web = (WebView) message.findViewById(R.id.webview_webView);
		// The message body is loaded into the WebView as data, so its HTML is read from the last
		// loadDataWithBaseURL call.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("在这里可以预约上门打压测试"));
	}

	@Test
	public void feedbackFromMemberInfoIsStored() throws Exception {
		login();
		MemberInfoActivity info = start(MemberInfoActivity.class);
		click(info, R.id.ll_feedback);
		FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted(info));
		GridView types = (GridView) feedback.findViewById(R.id.feedback_types);
		waitFor(() -> types.getAdapter().getCount() == 4);
		int before = TestServer.table("feedbacks").size();
		// Empty content is refused first, then a missing type; neither refusal may add a feedback
		// row.
		click(feedback, R.id.btn_submit);
		assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
		String content = "希望增加夜间模式" + System.nanoTime();
		type(feedback, R.id.feedback_content, content);
		click(feedback, R.id.btn_submit);
		assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestServer.table("feedbacks").size());
		View first = types.getAdapter().getView(0, null, types);
		first.performClick();
		types.getAdapter().getView(1, first, types).performClick(); // 选中的格子复用给第 2 类，再点它
		click(feedback, R.id.btn_submit);
		waitFor(() -> TestServer.table("feedbacks").size() == before + 1);
		JSONObject stored = TestServer.table("feedbacks").get(before);
		assertEquals(content, stored.getString("content"));
		assertEquals(1L, stored.getLongValue("memberId"));
		// The two clicked cells must be stored as tag ids 1 and 2.
		assertEquals(1L, stored.getJSONArray("tagIds").getLongValue(0));
		assertEquals(2L, stored.getJSONArray("tagIds").getLongValue(1));
		// The screen closes itself after a successful submit.
		waitFor(feedback::isFinishing);
		FeedbackActivity again = start(FeedbackActivity.class); // 上次选的类型不再算数
		type(again, R.id.feedback_content, content);
		click(again, R.id.btn_submit);
		assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, TestServer.table("feedbacks").size());
	}

	/** 点开该类消息的分组 */
	private static void open(ListView groups, AppNotification.Type type) throws Exception {
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			if (((AppNotificationGroup) groups.getAdapter().getItem(i)).getType() == type) {
				groups.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("没有分组 " + type);
	}

	/** 列表各行显示的文字 */
	private static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Unlike ForemanTest.rows, every adapter position is rendered, with no view-type
			// filter.
			sb.append(shown(list.getAdapter().getView(i, null, (ViewGroup) list)));
		}
		return sb.toString();
	}

	private static int unread(long memberId, String type) {
		int n = 0;
		List<JSONObject> notices = TestServer.table("notifications");
		for (JSONObject o : notices) {
			// Counts only unread notices of this member and type.
			n += o.getLongValue("memberId") == memberId && type.equals(o.getString("type")) && !o.getBooleanValue("isRead") ? 1 : 0;
		}
		return n;
	}

	private static TextView find(View view, String text) {
		// Depth-first search that returns the first TextView whose whole text equals the string,
		// or null.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
