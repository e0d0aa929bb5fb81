package com.zendenex.star;

import android.view.View;

import com.zendenex.star.activity.MainActivity;

import org.junit.Test;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 工作 1：启动，主界面五个标签，未读角标，标签点击被记录 */
public class StartTest extends StarTestBase {

	@Test
	public void mainScreenShowsTabsAndRecordsClicks() throws Exception {
		login();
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
		assertEquals("星吧", TestServer.table("menuAnalyses").get(before).getString("name"));
	}
}
