/*
 * End-to-end tests of the topic screens against the test server's seed data, covering tag lists,
 * detail pages, reviews, posting, favourites, deletion, an author's page and photo handling. Each
 * test drives real activities through the StarTestBase helpers, then checks both what the screens
 * show and, through stored and count, the rows the server kept. Titles and contents built with
 * System.nanoTime keep a test's own rows apart from seed rows and from rows other tests leave in
 * the shared server tables. The private helpers at the end locate tags, lists, rows and popups,
 * and Photos serves as the media store for the image picker.
 */
package com.zendenex.star;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.activity.GoodMemberActivity;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.MyFavoriteActivity;
import com.zendenex.star.activity.MyTopicsActivity;
import com.zendenex.star.activity.PhotoGalleryActivity;
import com.zendenex.star.activity.TopicActivity;
import com.zendenex.star.activity.TopicAddActivity;
import com.zendenex.star.activity.TopicListActivity;
import com.zendenex.star.adapter.Bee_PageAdapter;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.selectimage.SelectImgActivity;
import com.zendenex.star.service.TopicService;
import com.zendenex.star.util.ZipUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import starserver.TestServer;

import static com.zendenex.star.StarBarTest.clickRow;
import static com.zendenex.star.StarBarTest.count;
import static com.zendenex.star.StarBarTest.stored;
import static com.zendenex.star.StarBarTest.rowOf;
import static com.zendenex.star.StarBarTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 帖子（按标签列表、详情、发帖、我的帖子/回复/收藏、会员的帖子）；图片（相册、为帖子选图） */
public class TopicTest extends StarTestBase {

	@Test
	public void topicListedByTagTakesAReviewThatShowsInItsList() throws Exception {
		login();
		// 服务器上还没有帖子标签：列表页照样建好（没有分页）
		List<JSONObject> tags = new ArrayList<JSONObject>(TestServer.table("tags"));
		// Removes only the topic-type tags. The copy taken above lets finally restore the table
		// even if the assertion fails, because the server tables outlive this test.
		TestServer.table("tags").removeIf(t -> "topic".equals(t.getString("type")));
		try {
			TopicListActivity untagged = start(TopicListActivity.class);
			// With no topic tags the pager has zero pages, yet the activity still starts.
			assertEquals(0, ((ViewPager) untagged.findViewById(R.id.vpViewPager1)).getAdapter().getCount());
		} finally {
			TestServer.table("tags").clear();
			TestServer.table("tags").addAll(tags);
		}
		// Starts the list with tag 5 preselected; the topic "水管漏水怎么办？" is expected under it.
		Intent fromStarBar = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("defaultTagId", 5L);
		final TopicListActivity list = start(TopicListActivity.class, fromStarBar);
		waitFor(() -> shown(list).contains("水管漏水怎么办？"));
		clickRow(list, "水管漏水怎么办？");
		// Robolectric does not start the activity the row click asked for, so its intent is fed
		// into a fresh activity here.
		final TopicActivity topic = start(TopicActivity.class, nextStarted(list));
		waitFor(() -> shown(topic).contains("先关总阀，再找漏点"));
		// The nanoTime suffix makes the content unique, so the stored lookup can only find this
		// review.
		final String content = "赞同" + System.nanoTime();
		review(topic, content);
		// Waits for both the list row and the server row, since the list refresh and the save may
		// finish in either order.
		waitFor(() -> rows(reviews(topic)).contains(content) && stored("topicReviews", "content", content) != null);
		// The review must be tied to the opened topic, whose id in the seed data is 2.
		assertEquals(2L, (long) stored("topicReviews", "content", content).getLong("topicId"));
	}

	@Test
	public void addedTopicReachesServerWithTagZippedPhotosAndPlace() throws Exception {
		login();
		final TopicAddActivity add = start(TopicAddActivity.class);
		waitFor(() -> shown(add).contains("晒晒新家"));
		// Picks a tag first; without one, submit refuses with a toast, as the next test shows.
		tag(add, "晒晒新家").performClick();
		final String title = "阳台完工" + System.nanoTime();
		type(add, R.id.tv_title, title);
		type(add, R.id.tv_content, "阳台改造完成");
		Intent pick = pickImages(add);
		// The picker result carries both paths joined by '|', which is the form selImages is given
		// in.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selImages", photo("a") + "|" + photo("b")));
		click(add, R.id.ll_locate);
		// Answers the locate screen with city, site title and street; the label then joins city
		// and site with '•'.
		shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK,
				new Intent().putExtra("cityName", "杭州市").putExtra("siteTitle", "西溪诚园").putExtra("siteStreet", "文一西路"));
		assertEquals("杭州市•西溪诚园", ((TextView) add.findViewById(R.id.tv_locate)).getText().toString());
		click(add, R.id.btn_submit);
		waitFor(() -> stored("topics", "title", title) != null);
		JSONObject saved = stored("topics", "title", title);
		// "晒晒新家" is expected to be tag 6. Both photos arrive in the images array, and the three
		// place fields are stored separately.
		assertEquals("[6]", saved.getJSONArray("tagIds").toString());
		assertEquals(2, saved.getJSONArray("images").size());
		assertEquals("西溪诚园 文一西路 杭州市", saved.getString("siteTitle") + " " + saved.getString("siteStreet") + " " + saved.getString("siteCityName"));
		// After a successful save, the add screen opens the detail page of the new topic by its
		// server id.
		Intent opened = nextStarted(add);
		assertEquals(TopicActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals((long) saved.getLong("id"), opened.getLongExtra("topicId", -1));
	}

	@Test
	public void topicWithoutTitleContentOrTagIsRefused() throws Exception {
		login();
		int before = TestServer.table("topics").size();
		final TopicAddActivity add = start(TopicAddActivity.class);
		waitFor(() -> shown(add).contains("问题求助"));
		// The checks run in the order title, content, tag; each submit stops at the first missing
		// field, as the toast shows.
		click(add, R.id.btn_submit);
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(add, R.id.tv_title, "没有内容的帖子");
		click(add, R.id.btn_submit);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(add, R.id.tv_content, "忘了选标签");
		click(add, R.id.btn_submit);
		assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
		// A missing tag opens a popup whose grid offers the three seed topic tags in this order.
		AdapterView<?> choices = (AdapterView<?>) popup().findViewById(R.id.gv_types);
		assertEquals("装修日记\n问题求助\n晒晒新家\n", rows(choices));
		// None of the refused submits reached the server.
		assertEquals(before, TestServer.table("topics").size());
	}

	@Test
	public void visitorIsAskedToLogInBeforePostingOrReviewing() throws Exception {
		// No login here: @Before left the session as a visitor.
		int before = TestServer.table("topicReviews").size();
		TopicListActivity list = start(TopicListActivity.class);
		click(list, R.id.btn_new);
		assertTrue(shown(popup()).contains("请先登录后再发表帖子"));
		// The popup's login link opens LoginActivity instead of posting.
		popup().findViewById(R.id.tv_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		TopicActivity topic = start(TopicActivity.class, topic(1L));
		review(topic, "游客回帖");
		assertTrue(shown(popup()).contains("请先登录后再评论帖子"));
		assertEquals(before, TestServer.table("topicReviews").size());
	}

	@Test
	public void ownReviewIsDeletedAndFavouriteReachesMyFavouritesAndShareCopiesLink() throws Exception {
		login();
		// 帖子没取回来（已被删除）时点收藏、选分享目标：什么也不做
		TopicActivity gone = start(TopicActivity.class, topic(999999L));
		click(gone, R.id.img_favorite);
		click(gone, R.id.tv_share);
		popup().findViewById(R.id.ll_url).performClick();
		settle();
		assertFalse(ShadowToast.showedToast("复制链接成功"));
		final TopicActivity topic = start(TopicActivity.class, topic(3L));
		waitFor(() -> shown(topic).contains("终于完工了"));
		final String content = "补充一句" + System.nanoTime();
		review(topic, content);
		waitFor(() -> rows(reviews(topic)).contains(content));
		rowView(reviews(topic), content).findViewById(R.id.tv_delete).performClick();
		// Deletion only happens after confirmation in a dialog; its positive button sends the
		// request.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		waitFor(() -> stored("topicReviews", "content", content) == null && !rows(reviews(topic)).contains(content));
		click(topic, R.id.img_favorite);
		// The logged-in demo member is expected to be stored as memberId 1, with exactly one
		// favourite row for topic 3.
		waitFor(() -> count("topicFavorites", "memberId", "1", "topicId", "3") == 1);
		final MyFavoriteActivity favourites = start(MyFavoriteActivity.class);
		click(favourites, R.id.tv_topic);
		waitFor(() -> rows(list(favourites, R.id.list_favorite)).contains("新家完工啦"));
		// A long press on the favourite row, then its first menu item, must open topic 3.
		assertEquals(3L, longPressView(favourites, list(favourites, R.id.list_favorite), "新家完工啦").getLongExtra("topicId", -1));
		// A second click on the same button removes the favourite, and the toast reports the
		// cancel.
		click(topic, R.id.img_favorite);
		waitFor(() -> count("topicFavorites", "memberId", "1", "topicId", "3") == 0);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		click(topic, R.id.tv_share);
		popup().findViewById(R.id.ll_url).performClick();
		settle();
		ClipboardManager clip = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the suffix is checked: the copied link must end with the share path for topic 3.
		assertTrue(clip.getText().toString().endsWith("/share.htm?type=topic&id=3"));
		assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myTopicsAndReviewsAreListedAndOwnTopicIsDeleted() throws Exception {
		login();
		final String title = "待删的帖子" + System.nanoTime();
		AppTopic topic = new AppTopic();
		topic.setTitle(title);
		topic.setContent("稍后删除");
		// Saves through TopicService directly, with an empty zip as the photo archive, skipping
		// the add screen.
		String zip = RuntimeEnvironment.getApplication().getCacheDir() + "/empty.zip";
		ZipUtils.zipFiles(new ArrayList<String>(), zip);
		new TopicService(RuntimeEnvironment.getApplication()).save(topic, new File(zip));
		waitFor(() -> stored("topics", "title", title) != null);
		final MyTopicsActivity mine = start(MyTopicsActivity.class);
		waitFor(() -> rows(list(mine, R.id.list_topic)).contains(title));
		// Seed topic 3 is also listed as the demo member's own, next to the new one.
		assertTrue(rows(list(mine, R.id.list_topic)).contains("新家完工啦"));
		assertEquals(3L, longPressView(mine, list(mine, R.id.list_topic), "新家完工啦").getLongExtra("topicId", -1));
		rowView(list(mine, R.id.list_topic), title).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		waitFor(() -> stored("topics", "title", title) == null && !rows(list(mine, R.id.list_topic)).contains(title));
		click(mine, R.id.tv_reviews);
		// A review row shows the review text, then a line naming the topic it replies to.
		waitFor(() -> rows(list(mine, R.id.list_review)).contains("谢谢！\n回复星吧帖子: 新家完工啦"));
		assertEquals(3L, longPressView(mine, list(mine, R.id.list_review), "谢谢！").getLongExtra("topicId", -1));
	}

	@Test
	public void authorsPageListsOnlyHisTopics() throws Exception {
		// No login: the detail and author pages are open to visitors.
		final TopicActivity topic = start(TopicActivity.class, topic(1L));
		waitFor(() -> shown(topic).contains("我家的水电改造日记"));
		click(topic, R.id.img_member_head);
		final GoodMemberActivity author = start(GoodMemberActivity.class, opened(topic, GoodMemberActivity.class));
		final ListView topics = (ListView) author.findViewById(R.id.list_topic);
		// Also waits for the review count, so the other author fields are read only after that has
		// loaded too.
		waitFor(() -> rows(topics).contains("我家的水电改造日记") && text(author, R.id.tv_reviewcount).equals("共0条评价"));
		assertEquals("小美", text(author, R.id.tv_membername));
		assertEquals("0", text(author, R.id.tv_praisenum));
		assertFalse(ShadowToast.showedToast("工长不存在"));
		// Topic 3 is not this author's, so it must not appear on the author's list.
		assertFalse(rows(topics).contains("新家完工啦"));
		clickRow(author, "我家的水电改造日记");
		assertEquals(1L, nextStarted(author).getLongExtra("topicId", -1));
	}

	@Test
	public void topicPhotosOpenInTheGallery() throws Exception {
		final TopicActivity topic = start(TopicActivity.class, topic(3L));
		// Topic 3 has two photos; image2 becomes visible once the topic has loaded with its second
		// photo.
		waitFor(() -> topic.findViewById(R.id.image2).getVisibility() == View.VISIBLE);
		click(topic, R.id.image2);
		Intent intent = nextStarted(topic);
		assertEquals(PhotoGalleryActivity.class.getName(), intent.getComponent().getClassName());
		PhotoGalleryActivity gallery = start(PhotoGalleryActivity.class, intent);
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.fullscreen_viewpager)).getAdapter().getCount());
		// The gallery opens on the clicked photo: image2 is index 1 of 2.
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.fullscreen_viewpager)).getCurrentItem());
		assertTrue(PhotoGalleryActivity.images.get(1).endsWith("/img/topic-3b.png"));
		// 相册里长按一张图、选“保存图片”：图写进了系统相册
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// Captures whatever is written to this media store image URI, so the save can be checked
		// by byte count.
		shadowOf(gallery.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
		View photo = ((Bee_PageAdapter) ((ViewPager) gallery.findViewById(R.id.fullscreen_viewpager)).getAdapter()).mListViews.get(1);
		// Gives the page view a 40×30 frame before the long press.
		photo.layout(0, 0, 40, 30);
		photo.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu1).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(saved.size() > 0);
		// 长按帖子里的图：只弹出保存/查看菜单，不再同时打开相册
		View image = topic.findViewById(R.id.image2);
		// A long press on the post's photo must show the save/view menu, and nextStarted returning
		// null shows no gallery intent was sent as well.
		ShopTest.longPress(image);
		settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(nextStarted(topic));
	}

	@Test
	public void pickedImageComesBackToTheNewTopic() throws Exception {
		login();
		// Photos returns this one path for every query; registering it under MediaStore's
		// authority makes the picker see a single image.
		Photos.path = photo("picked");
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		TopicAddActivity add = start(TopicAddActivity.class);
		Intent pick = pickImages(add);
		SelectImgActivity select = start(SelectImgActivity.class, pick);
		AdapterView<?> grid = (AdapterView<?>) select.findViewById(R.id.id_gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
		settle();
		// The label counts the chosen images against a limit of 10.
		assertEquals("完成(1/10)", ((TextView) select.findViewById(R.id.btn_ok)).getText().toString());
		click(select, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// Hands the picker's result intent back to the add screen, as if returning from it.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		AdapterView<?> pics = (AdapterView<?>) add.findViewById(R.id.gv_pics);
		// One picked photo plus the trailing add cell.
		assertEquals(2, pics.getAdapter().getCount());
		assertEquals(Photos.path, pics.getAdapter().getItem(0));
		// Position 1 is the add cell. Passing it as the convertView for position 0 checks that a
		// recycled add cell does not keep its picker click.
		View plus = pics.getAdapter().getView(1, null, pics); // 加号那格复用来显示图片：点图片不再去选图
		pics.getAdapter().getView(0, plus, pics).findViewById(R.id.image).performClick();
		settle();
		assertNull(nextStarted(add));
	}

	/** 手机相册：只有一张图 */
	public static class Photos extends ContentProvider {
		/**
		 * Static, so the test can set it before Robolectric creates the provider instance.
		 */
		static String path;

		/**
		 * Ignores projection, selection and order, and always returns one row holding path in the
		 * DATA column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static String photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a 40×30 ARGB PNG into the cache directory, so real files exist for the app to
		// read and zip.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** 点图片栏里的加号，返回打开选图页的 Intent */
	private static Intent pickImages(TopicAddActivity add) throws Exception {
		AdapterView<?> pics = (AdapterView<?>) add.findViewById(R.id.gv_pics);
		// The add cell is the adapter's last position. getView builds it on its own, and a click
		// on its image launches the picker.
		pics.getAdapter().getView(pics.getAdapter().getCount() - 1, null, pics).findViewById(R.id.image).performClick();
		settle();
		Intent pick = nextStarted(add);
		assertEquals(SelectImgActivity.class.getName(), pick.getComponent().getClassName());
		return pick;
	}

	private static View tag(TopicAddActivity add, String name) {
		ViewGroup tags = (ViewGroup) add.findViewById(R.id.ll_tags);
		for (int i = 0; i < tags.getChildCount(); i++) {
			// Each child of ll_tags holds one tv_tag, and that TextView itself is returned as the
			// click target.
			TextView tv = (TextView) tags.getChildAt(i).findViewById(R.id.tv_tag);
			if (name.equals(tv.getText().toString())) {
				return tv;
			}
		}
		throw new AssertionError("没有标签 " + name);
	}

	private static Intent topic(long id) {
		return new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topicId", id);
	}

	private static ListView reviews(TopicActivity topic) {
		return (ListView) topic.findViewById(R.id.list_reviews);
	}

	/** 当前显示的子页里的列表 */
	private static ListView list(Activity activity, int id) {
		ViewGroup pages = (ViewGroup) activity.findViewById(R.id.fragment_sub);
		// Scans from the last child back, so when several visible pages hold the id, the last one
		// wins.
		for (int i = pages.getChildCount() - 1; i >= 0; i--) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE && pages.getChildAt(i).findViewById(id) != null) {
				return (ListView) pages.getChildAt(i).findViewById(id);
			}
		}
		throw new AssertionError("没有显示的列表");
	}

	private static View rowView(ListView list, String text) {
		// Builds a fresh row view at the adapter position, independent of which rows are laid out
		// on screen.
		return list.getAdapter().getView(rowOf(list, text), null, list);
	}

	/** 长按写着 text 的那一行，在弹出的菜单里点"查看帖子"，返回打开的 Intent */
	/** 长按写着 text 的那一行，在弹出的菜单里点第一项（查看），返回打开的 Intent；StarBarTest 也用 */
	static Intent longPressView(Activity activity, ListView list, String text) {
		int position = rowOf(list, text);
		// Calls the listener directly with a null view and the position and id taken from the
		// adapter.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
		ShadowDialog.getLatestDialog().findViewById(R.id.menu1).performClick();
		return nextStarted(activity);
	}

	private static void review(TopicActivity topic, String content) throws Exception {
		// The reply panel opens a popup form. Its submit sends the text, or for a visitor shows
		// the login prompt.
		click(topic, R.id.ll_replypanel);
		View form = popup();
		((TextView) form.findViewById(R.id.tv_content_submit)).setText(content);
		form.findViewById(R.id.btn_submit).performClick();
		settle();
	}
}
