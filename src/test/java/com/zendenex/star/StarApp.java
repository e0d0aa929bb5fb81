/*
 * Starts MainActivity under Robolectric and idles the main looper thirty times with 100 ms sleeps,
 * about three seconds, so server replies can arrive. It then prints the text of each visible
 * TextView in the window.
 */
package com.zendenex.star;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendenex.star.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * 宿主：在 Robolectric 里启动启动界面（连 star.server 指向的服务器），打印主界面显示的文字。
 * 运行：mvn test -Dtest=StarApp -Dstar.server=http://127.0.0.1:8080/app
 */
@RunWith(RobolectricTestRunner.class)
public class StarApp {

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible ends the recursion for its whole subtree, and empty texts are
		// skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
