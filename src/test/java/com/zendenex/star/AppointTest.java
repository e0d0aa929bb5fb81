/*
 * Exercises the appointment feature end to end: the booking form on the main screen, the community
 * search, location and map, the status list and detail, cancelling, reviewing, sample rooms and
 * nearby places. Location and the served city come from system properties (star.cityCode,
 * star.lat, star.lng, star.places), which tests set before starting an activity and which the
 * After method clears so that later tests see no leftover location. The server helper calls
 * TestServer endpoints directly to create appointments and to change their status or sample flag,
 * so each test can begin from a known state without going through the UI. Checks read the
 * "appoints" and "communities" tables through last and row.
 */
package com.zendenex.star;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zendenex.star.activity.AppointInfoActivity;
import com.zendenex.star.activity.AppointListActivity;
import com.zendenex.star.activity.AppointReviewActivity;
import com.zendenex.star.activity.AppointSearchCommunityActivity;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.MainActivity;
import com.zendenex.star.activity.NearbyPlacesActivity;
import com.zendenex.star.activity.SampleListActivity;
import com.zendenex.star.protocol.Session;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import starserver.TestServer;

import static com.zendenex.star.ForemanTest.clickRow;
import static com.zendenex.star.ForemanTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 预约——表单（类型、时间、小区、地图定位、服务城市）、提交、按状态列表、详情与状态记录、取消、评价、样板房、附近地点 */
public class AppointTest extends StarTestBase {

	/**
	 * MainActivity started with no properties resolves to Shanghai in the location test, so
	 * leaving Hangzhou or a broken latitude set here would change what later tests see.
	 */
	@After
	public void leaveHangzhou() {
		System.clearProperty("star.cityCode");
		System.clearProperty("star.lat");
		System.clearProperty("star.lng");
	}

	@Test
	public void submittedAppointmentIsListedWithItsStatusLog() throws Exception {
		login();
		MainActivity main = appointTab();
		pickType(main);
		pickTomorrow(main);
		pickCommunity(main, "西溪");
		String room = room();
		type(main, R.id.et_roomno, room);
		// Choosing "no backfill" answers the one yes/no question the form requires before it will
		// submit.
		click(main, R.id.chk_no);
		click(main, R.id.btn_submit);
		// Submission is asynchronous; last() is the newest appended row, so the wait ends when its
		// room number matches.
		waitFor(() -> room.equals(last().getString("roomNo")));
		assertEquals("西溪诚园", last().getString("communityName"));
		// The first cell of the type grid is stored as "normalPress".
		assertEquals("normalPress", last().getString("type"));
		opened(main, AppointInfoActivity.class);
		AppointListActivity list = start(AppointListActivity.class);
		// List rows show the room number followed by 室.
		waitFor(() -> rows(list, R.id.list_appoint).contains(room + "室"));
		clickRow((ListView) list.findViewById(R.id.list_appoint), room + "室");
		AppointInfoActivity info = start(AppointInfoActivity.class, nextStarted(list));
		waitFor(() -> "已提交".equals(text(info, R.id.tv_statusName)));
		assertTrue(rows(info, R.id.list_logs).contains("您的预约已提交"));
	}

	@Test
	public void formRefusesMissingFieldsOneByOne() throws Exception {
		login();
		MainActivity main = appointTab();
		int before = TestServer.table("appoints").size();
		// Refusals come in the order time, community, building number, backfill, type, and each is
		// reached only once the fields before it are filled.
		refused(main, "请选择预约时间");
		pickTomorrow(main);
		refused(main, "请选择小区");
		pickCommunity(main, "文新");
		refused(main, "请输入楼号");
		type(main, R.id.et_roomno, room());
		refused(main, "请选择有无回填");
		click(main, R.id.chk_have);
		refused(main, "请选择预约类型");
		// Missing type is reported last and also opens the type grid popup.
		assertTrue(popup().findViewById(R.id.gv_types) != null);
		assertEquals(before, TestServer.table("appoints").size());
	}

	@Test
	public void serviceCityNeedsLoginAndItsStreetRuleApplies() throws Exception {
		MainActivity main = appointTab();
		click(main, R.id.ll_cityname);
		// Before login, both the city selector and submit show login prompts, and the prompt's
		// login button starts LoginActivity.
		assertTrue(shown(popup()).contains("请先登录再操作"));
		click(main, R.id.btn_submit);
		assertTrue(shown(popup()).contains("请先登录后再提交"));
		popup().findViewById(R.id.tv_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		login();
		pickType(main); // 类型弹窗先在杭州建好
		click(main, R.id.ll_cityname);
		final ListView cities = (ListView) popup().findViewById(R.id.city_list);
		// City groups load asynchronously; data rows exist only once the adapter count exceeds
		// headers plus footers.
		waitFor(() -> cities.getAdapter().getCount() > cities.getHeaderViewsCount() + cities.getFooterViewsCount());
		// Only data rows are scanned; each holds a GridView of cities, and the cell showing 宁波市 is
		// clicked.
		for (int i = cities.getHeaderViewsCount(); i < cities.getAdapter().getCount() - cities.getFooterViewsCount(); i++) {
			GridView group = (GridView) cities.getAdapter().getView(i, null, cities).findViewById(R.id.gv_citys);
			for (int j = 0; j < group.getAdapter().getCount(); j++) {
				if (shown(group.getAdapter().getView(j, null, group)).contains("宁波市")) {
					group.performItemClick(null, j, j);
				}
			}
		}
		settle();
		assertEquals("宁波市", text(main, R.id.tv_cityname));
		pickType(main);
		// The type list is fetched per city, so after switching to 宁波市 the grid holds 2 types
		// instead of Hangzhou's 3.
		assertEquals(2, ((GridView) popup().findViewById(R.id.gv_types)).getAdapter().getCount()); // 宁波的类型，不是杭州的 3 种
		pickTomorrow(main);
		pickCommunity(main, "鄞州");
		type(main, R.id.et_roomno, room());
		click(main, R.id.chk_no);
		// This city requires a street, while the Hangzhou submission in the first test went
		// through without one.
		refused(main, "请输入街道");
		type(main, R.id.et_street, "天童南路");
		click(main, R.id.btn_submit);
		// The saved areaId becomes the picked city's id, 3302, instead of Hangzhou's.
		waitFor(() -> "天童南路".equals(last().getString("street")) && last().getLongValue("areaId") == 3302L);
	}

	@Test
	public void locationPicksServedCityMarksMapAndSuggestsNearestCommunity() throws Exception {
		// With no location properties, the main screen lands in Shanghai, fills the nearest
		// community, and puts exactly one marker at latitude 31.2304, within 1e-4.
		MainActivity main = start(MainActivity.class);
		waitFor(() -> "福州路小区".equals(text(main, R.id.et_community)) && "上海市".equals(text(main, R.id.tv_cityname)));
		List<Marker> markers = ((MapView) main.findViewById(R.id.map)).getMap().getMapScreenMarkers();
		assertEquals(1, markers.size());
		assertEquals(31.2304, markers.get(0).getPosition().latitude, 1e-4);
	}

	@Test
	public void cancelNeedsReasonThenServerCancels() throws Exception {
		login();
		final long id = appoint(room());
		AppointInfoActivity info = start(AppointInfoActivity.class, new Intent().putExtra("appointId", id));
		waitFor(() -> "已提交".equals(text(info, R.id.tv_statusName)));
		click(info, R.id.btn_cancel);
		View form = popup();
		form.findViewById(R.id.btn_ok).performClick();
		// OK without a reason is refused with a toast and sends nothing to the server.
		assertEquals("请选择取消理由", ShadowToast.getTextOfLatestToast());
		((GridView) form.findViewById(R.id.gv_cancelreason)).performItemClick(null, 2, 2);
		form.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "已取消".equals(text(info, R.id.tv_statusName)));
		assertEquals("cancelled", row(id).getString("status"));
		assertEquals("time", row(id).getString("cancelReason"));
		// Once the appointment is cancelled, the cancel button is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.btn_cancel).getVisibility());
		assertTrue(rows(info, R.id.list_logs).contains("取消原因：业主时间冲突"));
	}

	@Test
	public void completedAppointmentIsListedAsCompletedAndReviewedWithTags() throws Exception {
		login();
		String done = room(), open = room() + "1";
		final long id = appoint(done);
		appoint(open);
		// The backoffice endpoint marks only the first appointment completed, so the other must
		// stay out of the completed tab.
		server("/backoffice/appoint_status.jhtm", "id", String.valueOf(id), "status", "completed");
		AppointListActivity list = start(AppointListActivity.class);
		// Selecting the completed tab filters the list to completed appointments only.
		click(list, R.id.tv_completes);
		waitFor(() -> rows(list, R.id.list_appoint).contains(done + "室"));
		assertFalse(rows(list, R.id.list_appoint).contains(open + "室"));
		AppointInfoActivity info = start(AppointInfoActivity.class, new Intent().putExtra("appointId", id));
		waitFor(() -> info.findViewById(R.id.btn_review).getVisibility() == View.VISIBLE);
		click(info, R.id.btn_review);
		View form = popup();
		GridView tags = (GridView) form.findViewById(R.id.gv_tags);
		waitFor(() -> tags.getAdapter().getCount() > 0);
		// OK without a tag is refused.
		form.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择评价标签", ShadowToast.getTextOfLatestToast());
		tags.performItemClick(null, 0, 0);
		form.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> row(id).getBooleanValue("isReviewed"));
		// The rating is never touched, so the default 5 is submitted, and the first tag has id 15.
		assertEquals(5f, row(id).getFloatValue("score"), 0f);
		assertEquals("[15]", row(id).getString("tagIds"));
		waitFor(() -> info.findViewById(R.id.btn_review).getVisibility() == View.GONE);
	}

	@Test
	public void sampleListShowsSamplesUntilCancelledFromDetail() throws Exception {
		login();
		String room = room();
		long id = appoint(room);
		server("/backoffice/appoint_status.jhtm", "id", String.valueOf(id), "status", "completed");
		// Setting the sample flag needs the logged-in session, sent as JSON.
		server("/appoint/set_sample.jhtm", "id", String.valueOf(id), "isSample", "true", "session", JSON.toJSONString(Session.getInstance()));
		String other = room() + "2";
		long second = appoint(other); // 第二间样板房，排在第一行
		server("/backoffice/appoint_status.jhtm", "id", String.valueOf(second), "status", "completed");
		server("/appoint/set_sample.jhtm", "id", String.valueOf(second), "isSample", "true", "session", JSON.toJSONString(Session.getInstance()));
		SampleListActivity samples = start(SampleListActivity.class);
		waitFor(() -> rows(samples, R.id.list_appoint).contains(room) && rows(samples, R.id.list_appoint).contains(other));
		// 下拉刷新，重取回来前点了还显示着的第二行：不崩溃；回来后列表照样显示，刷新头收起
		ListView list = (ListView) samples.findViewById(R.id.list_appoint);
		ShopTest.pullDown(list);
		// Row 2 is tapped while the refresh is still in flight.
		ShopTest.tapRow(list, list.getChildAt(2));
		waitFor(() -> ShopTest.rows(list).contains(room) && !ShopTest.rows(list).contains("正在刷新"));
		AppointInfoActivity info = start(AppointInfoActivity.class, new Intent().putExtra("appointId", id));
		waitFor(() -> info.findViewById(R.id.btn_cancelsample).getVisibility() == View.VISIBLE);
		click(info, R.id.btn_cancelsample);
		// Cancelling from the detail clears isSample on the server.
		waitFor(() -> !row(id).getBooleanValue("isSample"));
		// A newly started sample list no longer shows the room.
		assertFalse(rows(start(SampleListActivity.class), R.id.list_appoint).contains(room));
	}

	@Test
	public void nearbyPlacesListsAroundAndSearchesByKeyword() throws Exception {
		NearbyPlacesActivity places = start(NearbyPlacesActivity.class);
		// The list opens with a "不显示位置" option before the places around the location, 人民广场 first.
		waitFor(() -> rows(places, R.id.list_places).startsWith("不显示位置\n人民广场\n"));
		View square = row((ListView) places.findViewById(R.id.list_places), "人民广场");
		type(places, R.id.et_searchplace, "小区");
		ShopTest.tapRow((ListView) places.findViewById(R.id.list_places), square); // 新结果回来前点了还显示着的旧行：不崩溃
		waitFor(() -> rows(places, R.id.list_places).contains("世纪公园小区"));
		// A keyword search replaces the nearby rows instead of appending to them.
		assertFalse(rows(places, R.id.list_places).contains("人民广场"));
		clickRow((ListView) places.findViewById(R.id.list_places), "福州路小区");
		assertTrue(places.isFinishing());
		Intent picked = shadowOf(places).getResultIntent();
		assertEquals("福州路小区", picked.getStringExtra("siteTitle"));
		// The picked place comes back as title and street extras.
		assertEquals("上海市上海市黄浦区福州路518弄", picked.getStringExtra("siteStreet"));
		// 定位失败（这里让纬度不是数字）：说出来，不拿 0,0 去搜
		System.setProperty("star.lat", "无");
		NearbyPlacesActivity failed = start(NearbyPlacesActivity.class);
		settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定位失败"));
		// After the failure toast the list stays empty.
		assertEquals("", rows(failed, R.id.list_places));
	}

	@Test
	public void reviewScreenSubmitsOnlyTheTagsOfTheLastRating() throws Exception {
		login();
		final long id = appoint(room());
		server("/backoffice/appoint_status.jhtm", "id", String.valueOf(id), "status", "completed");
		AppointReviewActivity review = start(AppointReviewActivity.class, new Intent().putExtra("appointId", id));
		waitFor(() -> shown(review).contains("非常专业"));
		// 非常专业 is a 5-star tag; setting 4 stars swaps in the 4-star tags and drops that earlier
		// pick.
		tag(review, "非常专业").performClick();
		((RatingBar) review.findViewById(R.id.rating)).setRating(4); // 改成 4 星，标签换成 4 星的
		waitFor(() -> shown(review).contains("耐心"));
		tag(review, "耐心").performClick();
		click(review, R.id.btn_submit);
		waitFor(() -> row(id).getBooleanValue("isReviewed"));
		// Only 耐心 is submitted, with id 14.
		assertEquals("[14]", row(id).getString("tagIds"));
	}

	@Test
	public void communitySearchPagesOnAndANewKeywordStartsOver() throws Exception {
		List<JSONObject> communities = TestServer.table("communities"), added = new ArrayList<JSONObject>();
		// Adds 25 communities with ids 9001 to 9025 in region 330106; the finally block removes
		// them so other tests see the original table.
		for (int i = 1; i <= 25; i++) {
			added.add(new JSONObject().fluentPut("id", 9000 + i).fluentPut("name", "翻页苑" + i + "期").fluentPut("regionId", 330106));
		}
		communities.addAll(added);
		try {
			AppointSearchCommunityActivity search = start(AppointSearchCommunityActivity.class, new Intent().putExtra("region", HANGZHOU));
			ListView list = (ListView) search.findViewById(R.id.list_commu);
			type(search, R.id.tv_search, "翻页苑"); // 打了字又删掉，结果还没回来：定位小区的表头仍只有一个
			type(search, R.id.tv_search, "");
			layout(list);
			// The list's header count stays at 2.
			assertEquals(2, list.getHeaderViewsCount());
			type(search, R.id.tv_search, "翻页苑");
			// The first page already includes 翻页苑20期, and onLoadMore(1) appends the rest up to 25
			// while page one stays visible.
			waitFor(() -> rows(search, R.id.list_commu).contains("翻页苑20期"));
			search.onLoadMore(1); // 下一页接在后面
			waitFor(() -> rows(search, R.id.list_commu).contains("翻页苑25期"));
			assertTrue(rows(search, R.id.list_commu).contains("翻页苑1期"));
			type(search, R.id.tv_search, "翻页苑2"); // 新关键字从第一页搜
			// 翻页苑2 matches 翻页苑2期 and 20期 to 25期 but not 1期, so the disappearance of 1期 shows the
			// list was replaced rather than appended to.
			waitFor(() -> !rows(search, R.id.list_commu).contains("翻页苑1期"));
			assertTrue(rows(search, R.id.list_commu).contains("翻页苑2期") && rows(search, R.id.list_commu).contains("翻页苑25期"));
		} finally {
			communities.removeAll(added);
		}
	}

	@Test
	public void locatedCommunityStaysWhenMoreNearbyCommunitiesLoad() throws Exception {
		JSONArray places = new JSONArray();
		// Places step 0.001 degrees of latitude north from 31.2304, so 近邻0号小区 is nearest; the JSON
		// goes to a temp file named by star.places.
		for (int i = 0; i < 25; i++) { // 从人民广场往北，一个比一个远
			places.add(new JSONObject().fluentPut("name", "近邻" + i + "号小区").fluentPut("type", "商务住宅;住宅区;住宅小区")
					.fluentPut("lat", 31.2304 + i * 0.001).fluentPut("lng", 121.4737));
		}
		File file = File.createTempFile("places", ".json");
		Files.write(file.toPath(), places.toJSONString().getBytes("UTF-8"));
		System.setProperty("star.places", file.getPath());
		try {
			AppointSearchCommunityActivity search = start(AppointSearchCommunityActivity.class, new Intent().putExtra("region", HANGZHOU));
			waitFor(() -> rows(search, R.id.list_commu).contains("近邻19号小区"));
			search.onLoadMore(1);
			waitFor(() -> rows(search, R.id.list_commu).contains("近邻24号小区"));
			// Loading more keeps the located header on the nearest place rather than moving it to
			// a later one.
			assertEquals("近邻0号小区", text(search, R.id.tv_located_commu));
			assertTrue(rows(search, R.id.list_commu).contains("近邻20号小区"));
		} finally {
			System.clearProperty("star.places");
			file.delete();
		}
	}

	/**
	 * Region extra for the community search, in the shape the search reads; its cityCode matches
	 * the one appointTab sets.
	 */
	private static final String HANGZHOU = "{\"id\":3301,\"name\":\"杭州市\",\"cityCode\":\"0571\"}";

	/** 评价界面里写着 name 的标签 */
	private static View tag(Activity activity, String name) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains name, ignoring case; the first
		// found is returned, and an empty result throws.
		activity.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** 定位在杭州（服务城市有小区数据、不在附近地点表里），从启动界面进预约标签，等服务城市定下来 */
	private static MainActivity appointTab() throws Exception {
		System.setProperty("star.cityCode", "0571");
		System.setProperty("star.lat", "30.28");
		System.setProperty("star.lng", "120.15");
		final MainActivity main = start(MainActivity.class);
		waitFor(() -> "杭州市".equals(text(main, R.id.tv_cityname)));
		// Settles once more after the city shows, so work started by the city choice finishes
		// before the caller acts.
		settle();
		return main;
	}

	private static void refused(MainActivity main, String message) throws Exception {
		click(main, R.id.btn_submit);
		// Compares only the latest toast, so the submit must raise a new one.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static void pickType(MainActivity main) throws Exception {
		click(main, R.id.ll_bizType);
		((GridView) popup().findViewById(R.id.gv_types)).performItemClick(null, 0, 0);
		popup().findViewById(R.id.btn_ok).performClick();
		settle();
		assertEquals("打压测试", text(main, R.id.tv_type));
	}

	/** 日期框默认是明天，点“确定” */
	private static void pickTomorrow(MainActivity main) throws Exception {
		click(main, R.id.ll_appointTime);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** 点小区框进搜索界面，按关键字搜，选那一行，结果交回预约表单 */
	private static void pickCommunity(MainActivity main, String keyword) throws Exception {
		click(main, R.id.et_community);
		// The captured Intent serves both to start the search and as the request that
		// receiveResult matches.
		Intent request = nextStarted(main);
		final AppointSearchCommunityActivity search = start(AppointSearchCommunityActivity.class, request);
		type(search, R.id.tv_search, keyword);
		waitFor(() -> rows(search, R.id.list_commu).contains(keyword));
		clickRow((ListView) search.findViewById(R.id.list_commu), keyword);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		settle();
		assertTrue(text(main, R.id.et_community).contains(keyword));
	}

	/** 替身服务器上直接建一个明天的预约（杭州西湖花园），返回它的 id */
	private static long appoint(String room) throws Exception {
		// The time is now plus 86400000 ms, one day ahead, with no backfill, in area 3301.
		JSONObject a = new JSONObject().fluentPut("type", "normalPress").fluentPut("areaId", 3301).fluentPut("communityName", "西湖花园")
				.fluentPut("roomNo", room).fluentPut("hasBackfill", false).fluentPut("appointTime", System.currentTimeMillis() + 86400000L);
		return server("/appoint/save.jhtm", "appoint", a.toJSONString(), "session", JSON.toJSONString(Session.getInstance()))
				.getJSONObject("data").getLongValue("id");
	}

	private static JSONObject server(String path, String... params) throws Exception {
		// Params are alternating name/value pairs; an odd count throws at params[i + 1]. Only
		// values are URL-encoded as UTF-8, and the trailing & is left in place.
		StringBuilder url = new StringBuilder(TestServer.url()).append(path).append('?');
		for (int i = 0; i < params.length; i += 2) {
			url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		try (InputStream in = new URL(url.toString()).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() read the whole body at once.
			JSONObject answer = JSON.parseObject(s.useDelimiter("\\A").next());
			// Fails unless status.succeed is 1, putting the full reply in the message.
			assertEquals(answer.toJSONString(), 1, answer.getJSONObject("status").getIntValue("succeed"));
			return answer;
		}
	}

	private static JSONObject last() {
		// The most recently appended appointment, which is the one just submitted.
		return TestServer.table("appoints").get(TestServer.table("appoints").size() - 1);
	}

	private static JSONObject row(long id) {
		// Throws NoSuchElementException when no row has this id.
		return TestServer.table("appoints").stream().filter(a -> a.getLongValue("id") == id).findFirst().get();
	}

	private static String room() {
		// Always seven digits, 1000000 to 9999999: e.g. nanoTime/1000 of 12345678 gives 3345678,
		// then 4345678. Callers append 1 or 2 for a second distinct room.
		return String.valueOf(1000000 + System.nanoTime() / 1000 % 9000000);
	}
}
