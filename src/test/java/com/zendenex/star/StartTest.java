package com.zendenex.star;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.zendenex.star.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 启动，主界面五个标签，未读角标，标签点击被记录 */
public class StartTest extends StarTestBase {

	@Test
	public void mainScreenShowsTabsAndRecordsClicks() throws Exception {
		login();
		// Counted after login and before the activity starts, so the +1 below comes only from the
		// tab click.
		int before = TestServer.table("menuAnalyses").size();
		MainActivity main = start(MainActivity.class);
		String text = shown(main);
		for (String tab : new String[] { "星吧", "好工长", "预约", "积分兑换", "我的" }) {
			assertTrue(tab, text.contains(tab));
		}
		assertTrue(text, text.contains("提交预约"));
		// demo 有一条未读的系统消息：标签栏上的红点亮着
		waitFor(() -> main.findViewById(R.id.img_red).getVisibility() == View.VISIBLE);
		click(main, R.id.fl_menu1);
		assertEquals(before + 1, TestServer.table("menuAnalyses").size());
		// The new record is appended at index "before".
		assertEquals("星吧", TestServer.table("menuAnalyses").get(before).getString("name"));
	}

	@Test
	public void rotationKeepsOneTabShown() throws Exception {
		// Runs without login.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		click(controller.get(), R.id.fl_menu1);
		Configuration land = new Configuration(controller.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After the change, views are looked up through controller.get(), so the current activity
		// instance is the one used.
		controller.configurationChange(land);
		settle();
		click(controller.get(), R.id.fl_menu2);
		ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.fragment_container);
		// Exactly one visible child means tabs shown before rotation do not stay visible alongside
		// the newly chosen one.
		int shown = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			shown += container.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}
}
