/*
 * Exercises the foreman ranking tab and the foreman detail screen against the test server: ranking
 * and search lists, switching city and period, praising and un-praising, posting and deleting
 * reviews, and the login prompts a guest sees. Screen state is read as joined row text via rows(),
 * and server effects are read by scanning the praises and memberReviews tables. Most tests begin
 * with foremenTab(), which opens the tab and waits for ranking rows; open() and clickRow() then
 * navigate by matching visible text.
 */
package com.zendenex.star;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.activity.GoodMemberActivity;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 好工长——按服务中心排名、搜索、详情、点赞/取消点赞、评价发表/删除 */
public class ForemanTest extends StarTestBase {

	@Test
	public void rankingOpensForemanWhosePraiseReachesServer() throws Exception {
		login("李工长", "123456");
		View tab = foremenTab();
		// Header text is joined to the row text so one assertion can cover both the participant
		// count and the rank/name pairs.
		String ranking = shown(tab) + rows(tab, R.id.list_goodmembers);
		assertTrue(ranking, ranking.contains("共有3位工友参加") && ranking.contains("1\n王师傅") && ranking.contains("2\n李工长"));
		// The rows must begin with the caller's own ranking entry, rank 2, ahead of the ranked
		// list.
		assertTrue(ranking, rows(tab, R.id.list_goodmembers).startsWith("我的排名 2\n李工长\n") && !ranking.contains("foreman"));
		GoodMemberActivity detail = open(tab, R.id.list_goodmembers, "王师傅");
		assertFalse(shown(detail).contains("foreman"));
		// Server praises for member 2 are counted first so the toggle can be checked both ways:
		// the first click adds one, the second brings the count back.
		int before = praisesOf(2L);
		String count = text(detail, R.id.tv_praisenum);
		click(detail, R.id.ll_praise);
		waitFor(serverPraises(2L, before + 1));
		// The shown number must follow the server, e.g. "5" becomes "6" after the first click and
		// returns to "5" after the second.
		assertEquals(String.valueOf(Integer.parseInt(count) + 1), text(detail, R.id.tv_praisenum));
		click(detail, R.id.ll_praise);
		waitFor(serverPraises(2L, before));
		assertEquals(count, text(detail, R.id.tv_praisenum));
	}

	@Test
	public void switchingCompanyAndPeriodReloadsRanking() throws Exception {
		final View tab = foremenTab();
		// Opens the city picker popup, whose region list is then clicked by visible name.
		tab.findViewById(R.id.ll_cityname).performClick();
		settle();
		ListView cities = (ListView) popup().findViewById(R.id.list_regions);
		clickRow(cities, "宁波");
		// The wait ends only once a foreman of the newly chosen city is listed.
		waitFor(() -> rows(tab, R.id.list_goodmembers).contains("张工长"));
		assertEquals("宁波", ((TextView) tab.findViewById(R.id.tv_cityname)).getText().toString());
		assertFalse(rows(tab, R.id.list_goodmembers).contains("王师傅"));
		// Switching the period must keep the city filter: the label changes and the other city's
		// foreman stays absent.
		tab.findViewById(R.id.ll_switch).performClick();
		waitFor(() -> shown(tab).contains("切换为周排名") && rows(tab, R.id.list_goodmembers).contains("张工长"));
		assertFalse(rows(tab, R.id.list_goodmembers).contains("王师傅"));
	}

	@Test
	public void searchFindsForemenByNameOrSaysNone() throws Exception {
		final View tab = foremenTab();
		tab.findViewById(R.id.ll_search).performClick();
		((TextView) tab.findViewById(R.id.tv_search)).setText("工长");
		waitFor(() -> tab.findViewById(R.id.ll_searchresult).getVisibility() == View.VISIBLE);
		String found = rows(tab, R.id.list_searchresult);
		assertTrue(found, found.contains("李工长") && found.contains("张工长") && !found.contains("王师傅") && !found.contains("foreman"));
		// Search result rows must open the detail screen like ranking rows; open() waits until the
		// detail shows this name.
		open(tab, R.id.list_searchresult, "张工长");
		((TextView) tab.findViewById(R.id.tv_search)).setText("没有这个人");
		waitFor(() -> tab.findViewById(R.id.search_null_pager).getVisibility() == View.VISIBLE);
		assertTrue(shown(tab.findViewById(R.id.ll_searchresult)).contains("抱歉，没有记录！"));
	}

	@Test
	public void reviewIsPostedThenDeletedOnServer() throws Exception {
		login();
		final GoodMemberActivity detail = start(GoodMemberActivity.class, foreman(3L));
		waitFor(() -> text(detail, R.id.tv_reviewcount).startsWith("共"));
		String count = text(detail, R.id.tv_reviewcount);
		// Strips every non-digit from the review-count label, e.g. a label holding 3 gives reviews
		// = 3.
		int reviews = Integer.parseInt(count.replaceAll("\\D", ""));
		click(detail, R.id.ll_reply);
		View form = popup();
		// An empty form must be refused with a toast before any real content is typed.
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the content unique so review() finds exactly this row on the server.
		final String content = "手艺好" + System.nanoTime();
		((TextView) form.findViewById(R.id.tv_content_submit)).setText(content);
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> review(content) != null && rows(detail, R.id.list_reviews).contains(content));
		assertEquals("共" + (reviews + 1) + "条评价", text(detail, R.id.tv_reviewcount));
		ListView list = (ListView) detail.findViewById(R.id.list_reviews);
		// Position getHeaderViewsCount() is the first data row, expected to be the new review; its
		// delete button is clicked on a freshly built row view.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> review(content) == null && !rows(detail, R.id.list_reviews).contains(content));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After deletion the label must equal its original text, so the count has gone back by
		// one.
		assertEquals(count, text(detail, R.id.tv_reviewcount));
	}

	@Test
	public void loggedOutVisitorIsAskedToLogInToPraiseOrReview() throws Exception {
		int before = TestServer.table("praises").size();
		View tab = foremenTab();
		ListView list = (ListView) tab.findViewById(R.id.list_goodmembers);
		// Clicks praise on the first data row of the ranking, built freshly from the adapter.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_praise).performClick();
		settle();
		assertTrue(shown(popup()).contains("请先登录再点赞"));
		GoodMemberActivity detail = start(GoodMemberActivity.class, foreman(2L));
		click(detail, R.id.ll_reply);
		assertTrue(shown(popup()).contains("请先登录后再评价"));
		popup().findViewById(R.id.tv_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		// None of the guest's attempts may add to the praises table.
		assertEquals(before, TestServer.table("praises").size());
	}

	/** 从启动界面点“好工长”标签，等排行榜出来 */
	private static View foremenTab() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.fl_menu2);
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		// The tab is the last visible child of the container; if none is visible, tab stays null
		// and the next line throws.
		View tab = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				tab = container.getChildAt(i);
			}
		}
		final ListView list = (ListView) tab.findViewById(R.id.list_goodmembers);
		// Holds until the adapter has more items than its header and footer views, i.e. at least
		// one foreman row is loaded.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		settle();
		return tab;
	}

	/** 点列表里写着 name 的那一行，进入它打开的好工长详情 */
	private static GoodMemberActivity open(View tab, int listId, String name) throws Exception {
		clickRow((ListView) tab.findViewById(listId), name);
		// The row click only yields an intent on the host activity; the detail activity is started
		// from it here.
		Intent intent = nextStarted((Activity) tab.getContext());
		final GoodMemberActivity detail = start(GoodMemberActivity.class, intent);
		waitFor(() -> name.equals(text(detail, R.id.tv_membername)));
		return detail;
	}

	/** 列表各行的文字（不论是否已排到屏上）；AppointTest 也用 */
	static String rows(View parent, int listId) {
		ListView list = (ListView) parent.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Header and footer items report a negative view type in Android's header wrapper, so
			// only data rows add text.
			sb.append(list.getAdapter().getItemViewType(i) < 0 ? "" : shown(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	static String rows(Activity activity, int listId) {
		return rows(activity.getWindow().getDecorView(), listId);
	}

	static void clickRow(ListView list, String text) throws Exception {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) >= 0 && shown(adapter.getView(i, null, list)).contains(text)) {
				// Clicks with a null view and the adapter's id; only the first matching row is
				// clicked.
				list.performItemClick(null, i, adapter.getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("列表里没有 " + text);
	}

	private static Intent foreman(long id) {
		// Builds a detail intent with the memberId extra directly, bypassing the list.
		return new Intent(RuntimeEnvironment.getApplication(), GoodMemberActivity.class).putExtra("memberId", id);
	}

	private static int praisesOf(long foremanId) {
		int n = 0;
		for (JSONObject p : TestServer.table("praises")) {
			// Counts praises aimed at this foreman, whoever gave them.
			n += p.getLongValue("praisedMemberId") == foremanId ? 1 : 0;
		}
		return n;
	}

	private static Callable<Boolean> serverPraises(final long foremanId, final int count) {
		// The returned condition recounts server praises on every call, so it can be polled.
		return () -> praisesOf(foremanId) == count;
	}

	private static JSONObject review(String content) {
		for (JSONObject r : TestServer.table("memberReviews")) {
			// Exact content match; returns null once the review is deleted.
			if (content.equals(r.getString("content"))) {
				return r;
			}
		}
		return null;
	}
}
