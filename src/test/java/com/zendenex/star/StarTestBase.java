/*
 * Shared base for Robolectric tests that run the app against an in-process test server and drive
 * the main looper by hand. startServer points the star.server property at that server once per
 * class, and logout clears the session singleton before every test, so each test begins as a
 * visitor. Tests open screens with start, act with click and type, and wait with waitFor or
 * settle, which alternate idling the main looper with short sleeps so background replies get
 * delivered. shown, text and row then read the resulting view tree.
 */
package com.zendenex.star;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zendenex.star.protocol.Session;
import com.zendenex.star.service.LoginService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import starserver.TestServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试的共同部分：替身服务器在本进程里起在空闲端口上，star.server 指向它；
 * AQuery 在后台线程取数据，回答要在主线程的消息循环里才送到，所以用 waitFor 推着主线程走。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StarTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("star.server", TestServer.url());
	}

	@Before
	public void logout() {
		// Clears all four fields that identify a member, so a login from an earlier test cannot
		// leak into this one.
		Session.getInstance().uid = -1L;
		Session.getInstance().sid = "";
		Session.getInstance().key = "";
		Session.getInstance().uname = "";
	}

	/** 推动主线程，直到条件成立（最多 15 秒） */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// 750 rounds of idle plus a 20 ms sleep gives at least 15 s. The condition is checked
		// right after each idle, so a reply already queued is seen without any sleep.
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// Reached only when the condition never held; fail throws, so callers never go on with the
		// awaited state missing.
		fail("等待超时");
	}

	/** 推动主线程一会儿，让已发出的请求都回来 */
	protected static void settle() throws Exception {
		// A fixed 25 rounds of 20 ms, about half a second, with no condition to check; used after
		// clicks and starts where nothing specific is awaited.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		// setup takes the activity through create, start, resume and visible, and settle then lets
		// its first requests answer.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> type) throws Exception {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** 用种子数据里的会员登录（经 LoginService，会话与 userInfo 都由它保存） */
	protected static void login(String name, String password) throws Exception {
		// The device id is a fixed string; the wait ends once the session reports a logged-in
		// member.
		new LoginService(RuntimeEnvironment.getApplication()).login(name, password, "test-imei");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Session.chkIsMemberLogin();
			}
		});
	}

	protected static void login() throws Exception {
		login("demo", "123456");
	}

	protected static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** 界面上可见的全部文字 */
	protected static String shown(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Hidden or gone views are skipped together with their whole subtree, so text on hidden
		// pages does not count as shown.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// One line per TextView in depth-first order; buttons and edit fields count too,
			// because they extend TextView.
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	protected static String shown(Activity activity) {
		return shown(activity.getWindow().getDecorView());
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** 这个界面接着打开的、属于 type 的 Intent（等到它出现） */
	protected static Intent opened(Activity from, Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Drains started intents until one for type's class appears. Intents for other classes
			// are consumed and lost, and the drain repeats on every waitFor round.
			for (Intent i = nextStarted(from); i != null; i = nextStarted(from)) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** 最新弹出的窗口的内容 */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** 把整个界面排好（列表这才生成各行） */
	protected static void layout(View view) {
		View root = view.getRootView();
		// A fixed 480×4000 px frame; the large height gives a list room to lay out many rows.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
	}

	protected static String text(Activity activity, int id) {
		layout(activity.getWindow().getDecorView());
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 列表中显示这段文字的那一行 */
	protected static View row(AdapterView<?> list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shown(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The message carries the list's visible text, so a failure shows which rows existed.
		throw new AssertionError("没有 " + text + ": " + shown(list));
	}
}
