/*
 * Covers the star-bar tab, the knowledge list by tag, knowledge detail with reviews, favourites
 * and sharing, the video player, and knowledge article search. Tests read screens through shown
 * and rows and check server effects through count and stored, which both compare stored values as
 * strings. rows, rowOf and clickRow go through adapter positions rather than laid-out children, so
 * they also reach rows that are off screen; ShopTest uses rowOf as well. The share helper here
 * waits for the share to be recorded, where ShareTest follows the started Intent.
 */
package com.zendenex.star;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.activity.ArticleSearchActivity;
import com.zendenex.star.activity.KnowledgeActivity;
import com.zendenex.star.activity.KnowledgeListActivity;
import com.zendenex.star.activity.KnowledgeVideoActivity;
import com.zendenex.star.activity.MainActivity;
import com.zendenex.star.activity.MyFavoriteActivity;
import com.zendenex.star.activity.MyTopicsActivity;
import com.zendenex.star.activity.TopicActivity;
import com.zendenex.star.activity.TopicListActivity;
import com.zendenex.star.service.TagService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import starserver.TestServer;

import static com.zendenex.star.TopicTest.longPressView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 星吧（焦点图、头条、入口）、按标签的知识列表、知识详情（评论、收藏、分享）、知识视频、文章搜索（历史、热词） */
public class StarBarTest extends StarTestBase {

	@Test
	public void starBarTabShowsBannerHeadlinesAndItemsFromServer() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.fl_menu1);
		final AdapterView<?> items = (AdapterView<?>) main.findViewById(R.id.starbarItems);
		// The adapter may stay null until the reply arrives, so it is checked before counting
		// three entries.
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3);
		assertTrue(shown(main).contains("水管打压测试的正确方法"));
		assertEquals("水电知识\n装修日记\n问题求助\n", rows(items));
		final AdapterView<?> topics = (AdapterView<?>) main.findViewById(R.id.list_starbar);
		waitFor(() -> rows(topics).contains("我家的水电改造日记") && rows(topics).contains("新家完工啦"));
		topics.performItemClick(null, 1, topics.getAdapter().getItemId(1)); // 点到列表头部
		// The banner ViewPager is the first child of the banner container, and its pages are built
		// on demand through instantiateItem.
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_guide_content)).getChildAt(0);
		assertEquals(2, banner.getAdapter().getCount());
		((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
		Intent topic = nextStarted(main);
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(3L, topic.getLongExtra("topicId", -1));
		// Position 2 of the entries is 问题求助, which opens the topic list with default tag 5.
		items.performItemClick(null, 2, 2);
		Intent list = nextStarted(main);
		assertEquals(TopicListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(5L, list.getLongExtra("defaultTagId", -1));
	}

	@Test
	public void knowledgeIsListedByTagAndItsDetailTakesAReview() throws Exception {
		login();
		final KnowledgeListActivity list = start(KnowledgeListActivity.class);
		waitFor(() -> shown(list).contains("PPR水管如何选购"));
		// The articles list sits inside the first page of the tag ViewPager.
		ListView articles = (ListView) ((ViewPager) list.findViewById(R.id.vpViewPager1)).getChildAt(0).findViewById(R.id.list_knowledge);
		ShopTest.pullDown(articles);
		ShopTest.tapRow(articles, articles.getChildAt(2)); // 下拉刷新，重取回来之前点了还显示着的第二行：不崩溃
		waitFor(() -> rows(articles).contains("PPR水管如何选购"));
		assertTrue(shown(list).contains("防水知识") && !shown(list).contains("卫生间防水怎么做"));
		AdapterView<?> tags = (AdapterView<?>) list.findViewById(R.id.list_tags);
		// Item 2 of the tag strip switches to the tag whose list holds 卫生间防水怎么做.
		tags.performItemClick(null, 2, 2);
		waitFor(() -> shown(list).contains("卫生间防水怎么做"));
		clickRow(list, "PPR水管如何选购");
		final KnowledgeActivity detail = start(KnowledgeActivity.class, nextStarted(list));
		waitFor(() -> shown(detail).contains("PPR水管如何选购") && shown(detail).contains("学到了，谢谢分享！"));
		ListView reviews = list(detail, R.id.list_knowledge_reviews);
		reviews.performItemClick(null, 1, reviews.getAdapter().getItemId(1)); // 点到文章（列表头部）不是回复评论
		// nanoTime makes the review text unique, so stored finds this run's row even if earlier
		// runs left reviews.
		final String content = "讲得清楚" + System.nanoTime();
		review(detail, content);
		// The review is posted in the background, so both the screen and the server table are
		// polled.
		waitFor(() -> shown(detail).contains(content) && stored("knowledgeReviews", "content", content) != null);
		assertEquals(1L, (long) stored("knowledgeReviews", "content", content).getLong("knowledgeId"));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		final MyTopicsActivity mine = start(MyTopicsActivity.class);
		click(mine, R.id.tv_knowledges);
		waitFor(() -> rows(list(mine, R.id.list_review)).contains(content));
		// The Intent that longPressView yields for the review row must carry knowledge 1.
		assertEquals(1L, longPressView(mine, list(mine, R.id.list_review), content).getLongExtra("knowledgeId", -1));
	}

	@Test
	public void videoItemOpensTheVideoPlayer() throws Exception {
		ArticleSearchActivity search = searchKnowledge("视频演示");
		ListView results = (ListView) search.findViewById(R.id.list_article);
		waitFor(() -> rows(results).contains("打压测试视频演示"));
		// The video icon is clicked on a first-row view built straight from the adapter.
		results.getAdapter().getView(results.getHeaderViewsCount(), null, results).findViewById(R.id.img_video).performClick();
		Intent intent = nextStarted(search);
		assertEquals(KnowledgeVideoActivity.class.getName(), intent.getComponent().getClassName());
		// The extra ends in an image path, and the player is only checked to receive that same
		// path.
		assertTrue(intent.getStringExtra("videoUrl").endsWith("/img/video-5.png"));
		KnowledgeVideoActivity video = start(KnowledgeVideoActivity.class, intent);
		VideoView player = (VideoView) video.findViewById(R.id.videoView);
		assertEquals(intent.getStringExtra("videoUrl"), shadowOf(player).getVideoPath());
	}

	@Test
	public void searchFindsArticleByKeywordAndKeepsHistory() throws Exception {
		login();
		final ArticleSearchActivity search = searchKnowledge("水电验收");
		waitFor(() -> rows(list(search, R.id.list_article)).contains("装修水电验收要点"));
		clickRow(search, "装修水电验收要点");
		// 装修水电验收要点 is knowledge 3.
		assertEquals(3L, nextStarted(search).getLongExtra("knowledgeId", -1));
		final ArticleSearchActivity again = knowledgeSearch();
		// A fresh search screen lists the last keyword first.
		waitFor(() -> rows(list(again, R.id.list_hist)).startsWith("水电验收\n"));
	}

	@Test
	public void searchWithoutResultSaysSoHistoryClearsAndHotWordSearches() throws Exception {
		login();
		// nanoTime % 1000 adds at most three digits, so a nanoTime ending in 123456 gives 验收456, a
		// keyword that matches no article.
		final String keyword = "验收" + System.nanoTime() % 1000;
		final ArticleSearchActivity search = searchKnowledge(keyword);
		waitFor(() -> search.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
		assertTrue(shown(search).contains("抱歉，没有搜索结果"));
		final ArticleSearchActivity again = knowledgeSearch();
		waitFor(() -> rows(list(again, R.id.list_hist)).startsWith(keyword + "\n"));
		click(again, R.id.tv_delete);
		waitFor(() -> again.findViewById(R.id.tv_searchhisttitle).getVisibility() == View.GONE);
		assertEquals(0, count("searchHistory", "memberId", "1", "type", "knowledge"));
		// The message argument prints the screen text if a hot word is missing.
		assertTrue(shown(again), shown(again).contains("打压") && shown(again).contains("防水"));
		// hotWord returns the id of the slot showing 防水, and clicking it searches that word.
		click(again, hotWord(again, "防水"));
		waitFor(() -> rows(list(again, R.id.list_article)).contains("卫生间防水怎么做"));
	}

	@Test
	public void favouriteTogglesOnServerAndShareOffersLinkWeChatAndQQ() throws Exception {
		login();
		final KnowledgeActivity detail = start(KnowledgeActivity.class, knowledge(4L));
		waitFor(() -> shown(detail).contains("卫生间防水怎么做"));
		click(detail, R.id.img_favorite);
		waitFor(() -> count("knowledgeFavorites", "memberId", "1", "knowledgeId", "4") == 1);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		final MyFavoriteActivity favourites = start(MyFavoriteActivity.class);
		waitFor(() -> rows(list(favourites, R.id.list_favorite)).contains("卫生间防水怎么做"));
		assertEquals(4L, longPressView(favourites, list(favourites, R.id.list_favorite), "卫生间防水怎么做").getLongExtra("knowledgeId", -1));
		// A second click on the still-open detail screen removes the favourite.
		click(detail, R.id.img_favorite);
		waitFor(() -> count("knowledgeFavorites", "memberId", "1", "knowledgeId", "4") == 0);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		share(detail, R.id.ll_url, "share_Copy");
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getText().toString(), clip.getText().toString().endsWith("/share.htm?type=knowledge&id=4"));
		share(detail, R.id.ll_wx, "share_WX");
		// WeChat sharing starts WXEntryActivity, checked by class name.
		assertEquals("com.zendenex.star.wxapi.WXEntryActivity", nextStarted(detail).getComponent().getClassName());
		share(detail, R.id.ll_qq, "share_QQ");
		// 文章还没取到（这里已被删除）时点收藏、点分享再选一项：什么也不做
		KnowledgeActivity missing = start(KnowledgeActivity.class, knowledge(999L));
		click(missing, R.id.img_favorite);
		click(missing, R.id.tv_share);
		popup().findViewById(R.id.ll_url).performClick();
		settle();
		// No favourite row for 999 shows the click sent nothing, while ll_url simply must not
		// throw.
		assertEquals(0, count("knowledgeFavorites", "knowledgeId", "999"));
	}

	@Test
	public void knowledgeListOpensWhenTheServerHasNoTags() throws Exception {
		List<JSONObject> tags = TestServer.table("tags"), knowledgeTags = new ArrayList<JSONObject>();
		for (JSONObject tag : tags) {
			if ("knowledge".equals(tag.getString("type"))) {
				knowledgeTags.add(tag);
			}
		}
		// Removing from the list returned by TestServer.table changes the server's table, which is
		// why finally adds the same rows back and runs TagService.init again.
		tags.removeAll(knowledgeTags);
		try {
			new TagService(RuntimeEnvironment.getApplication()).init(); // 缓存的标签也是空的
			settle();
			KnowledgeListActivity list = start(KnowledgeListActivity.class);
			assertEquals(0, ((ViewPager) list.findViewById(R.id.vpViewPager1)).getAdapter().getCount()); // 页面照样建好，只是没有标签页
		} finally {
			tags.addAll(knowledgeTags);
			new TagService(RuntimeEnvironment.getApplication()).init();
			settle();
		}
	}

	@Test
	public void emptyReviewIsRefusedAndVisitorIsAskedToLogIn() throws Exception {
		int before = TestServer.table("knowledgeReviews").size();
		KnowledgeActivity detail = start(KnowledgeActivity.class, knowledge(2L));
		// Two spaces count as empty, so content is trimmed before it is checked.
		review(detail, "  ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		review(detail, "游客的评论");
		assertTrue(shown(popup()).contains("请先登录后再发表内容"));
		click(detail, R.id.img_favorite);
		assertTrue(shown(popup()).contains("请先登录后再收藏内容"));
		// Neither the blank nor the guest review adds a row.
		assertEquals(before, TestServer.table("knowledgeReviews").size());
	}

	@Test
	public void emptyKeywordSearchesNothing() throws Exception {
		int before = TestServer.table("searchHistory").size();
		ArticleSearchActivity search = knowledgeSearch();
		click(search, R.id.tv_search);
		assertEquals(View.VISIBLE, search.findViewById(R.id.list_hist).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.list_article).getVisibility());
		// An empty keyword shows history and adds no search history row.
		assertEquals(before, TestServer.table("searchHistory").size());
	}

	private static ArticleSearchActivity knowledgeSearch() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleSearchActivity.class);
		return start(ArticleSearchActivity.class, intent.putExtra("type", "knowledge"));
	}

	private static ArticleSearchActivity searchKnowledge(String keyword) throws Exception {
		ArticleSearchActivity search = knowledgeSearch();
		type(search, R.id.tv_keyword, keyword);
		click(search, R.id.tv_search);
		return search;
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static int hotWord(Activity activity, String word) {
		// The six hot-word slots are checked in order, and the first whose text matches wins.
		for (int id : new int[] { R.id.hot1, R.id.hot2, R.id.hot3, R.id.hot4, R.id.hot5, R.id.hot6 }) {
			if (word.equals(((TextView) activity.findViewById(id)).getText().toString())) {
				return id;
			}
		}
		throw new AssertionError("没有热词 " + word);
	}

	private static Intent knowledge(long id) {
		return new Intent(RuntimeEnvironment.getApplication(), KnowledgeActivity.class).putExtra("knowledgeId", id);
	}

	/** 点评论框，在弹出的输入框里写下内容并发送 */
	private static void review(KnowledgeActivity detail, String content) throws Exception {
		click(detail, R.id.tv_content);
		View form = popup();
		((TextView) form.findViewById(R.id.tv_content_submit)).setText(content);
		form.findViewById(R.id.btn_submit).performClick();
		settle();
	}

	/** 点分享，选一项，等服务器记下这次分享 */
	private static void share(KnowledgeActivity detail, int choice, final String analyseType) throws Exception {
		final int before = count("knowledgeAnalyses", "analyseType", analyseType);
		click(detail, R.id.tv_share);
		popup().findViewById(choice).performClick();
		waitFor(() -> count("knowledgeAnalyses", "analyseType", analyseType) == before + 1);
	}

	/** 服务器表里各字段等于给定值（字段、值交替）的行数 */
	static int count(String table, String... fieldValues) {
		// fieldValues alternates field and value; an odd count runs past the end and throws. For
		// example count("knowledgeFavorites", "memberId", "1", "knowledgeId", "4") counts rows
		// where both match.
		int n = 0;
		for (JSONObject r : TestServer.table(table)) {
			boolean all = true;
			// All pairs are ANDed, so with no pairs every row counts; getString turns numeric
			// fields into text, so ids are passed as strings.
			for (int i = 0; i < fieldValues.length; i += 2) {
				all &= fieldValues[i + 1].equals(r.getString(fieldValues[i]));
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	static JSONObject stored(String table, String field, String value) {
		List<JSONObject> rows = TestServer.table(table);
		// Scanning from the end returns the newest matching row; null when none match.
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (value.equals(rows.get(i).getString(field))) {
				return rows.get(i);
			}
		}
		return null;
	}

	/** 列表各行显示的文字（不含表头表尾） */
	static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		// A null adapter yields an empty string.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Header and footer positions are skipped, so only data rows add their text.
			if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
				sb.append(shown(adapter.getView(i, null, list)));
			}
		}
		return sb.toString();
	}

	/** 列表里写着 text 的那一行的位置，没有为 -1 */
	static int rowOf(ListView list, String text) {
		// The position returned is an adapter position, including headers, which suits
		// performItemClick and getView.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					&& shown(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** 在界面里任一列表中点写着 text 的那一行 */
	static void clickRow(Activity activity, String text) throws Exception {
		List<View> views = new ArrayList<View>();
		views.add(activity.getWindow().getDecorView());
		// views grows as children are appended, so this loop walks the whole tree breadth first
		// and clicks in the first ListView holding the text.
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view instanceof ListView && rowOf((ListView) view, text) >= 0) {
				ListView list = (ListView) view;
				// rowOf is run again for the position and for the item id.
				list.performItemClick(null, rowOf(list, text), list.getAdapter().getItemId(rowOf(list, text)));
				settle();
				return;
			}
			for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
				views.add(((ViewGroup) view).getChildAt(j));
			}
		}
		throw new AssertionError("列表里没有 " + text);
	}
}
