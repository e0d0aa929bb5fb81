/*
 * Exercises the points-exchange shop end to end: hot gifts, categories and filters, gift detail,
 * the gift cart, settlement and order creation, cancelling, receipt, and the per-company points
 * pages. Tests that touch the cart first clear that member's cart rows in TestServer, directly or
 * through onlyInCart, so carts do not carry over between tests. Checks read the screens through
 * rows and text, and read TestServer tables directly through cartQuantity, points and order.
 * placeOrder builds and creates an order through OrderService without any screen. The gesture and
 * list helpers at the end are package-visible and are also called from StarBarTest.
 */
package com.zendenex.star;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.activity.MainActivity;
import com.zendenex.star.activity.MyPointsActivity;
import com.zendenex.star.activity.MyPointsListActivity;
import com.zendenex.star.activity.NewAddressActivity;
import com.zendenex.star.activity.OrderInfoActivity;
import com.zendenex.star.activity.OrderListActivity;
import com.zendenex.star.activity.OrderSettleActivity;
import com.zendenex.star.activity.ProductBigPhotoActivity;
import com.zendenex.star.activity.ProductDetailActivity;
import com.zendenex.star.activity.ProductListActivity;
import com.zendenex.star.activity.RegionPickActivity;
import com.zendenex.star.activity.ShoppingCartActivity;
import com.zendenex.star.adapter.Bee_PageAdapter;
import com.zendenex.star.adapter.ShoppingCartAdapter;
import com.zendenex.star.fragment.PointExchangeFragment;
import com.zendenex.star.protocol.AppCartItem;
import com.zendenex.star.protocol.AppOrderInfo;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.OrderBuildResponse;
import com.zendenex.star.service.CartService;
import com.zendenex.star.service.OrderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 积分兑换（热门礼品、分类与筛选、礼品详情、礼品车、结算下单、订单、取消、确认收货、物流、我的积分） */
public class ShopTest extends StarTestBase {

	@Test
	public void hotGiftAddedToCartIsInShoppingCart() throws Exception {
		login();
		TestServer.table("carts").removeIf(c -> c.getLongValue("memberId") == 1); // 礼品车先清空，测试互不依赖
		MainActivity main = shopTab();
		// The click only records a started Intent; the detail page is then started from that
		// Intent, so it gets the extras the list put in.
		row((ListView) main.findViewById(R.id.list_hotprods), "不粘炒锅").performClick();
		settle();
		ProductDetailActivity detail = start(ProductDetailActivity.class, opened(main, ProductDetailActivity.class));
		waitFor(() -> text(detail, R.id.prod_name).equals("不粘炒锅"));
		click(detail, R.id.add_to_cart);
		// Adding goes to the server first and the toast follows its reply, so the toast is polled
		// for.
		waitFor(() -> "已加入礼品车".equals(ShadowToast.getTextOfLatestToast()));
		click(detail, R.id.ll_shopcart);
		ShoppingCartActivity cart = start(ShoppingCartActivity.class, opened(detail, ShoppingCartActivity.class));
		ListView list = (ListView) cart.findViewById(R.id.shop_car_list);
		waitFor(() -> rows(list).contains("不粘炒锅"));
		// The cart was emptied beforehand, so one pan at 300 points is the whole 300积分 total.
		assertEquals("300积分", text(cart, R.id.shop_cart_footer_total));
	}

	@Test
	public void categoryAndFilterListTheirGifts() throws Exception {
		login();
		MainActivity main = shopTab();
		assertEquals("厨房用品", text(main, R.id.tv_prodcat1));
		main.findViewById(R.id.ll_prodcat1).performClick();
		ProductListActivity kitchen = start(ProductListActivity.class, opened(main, ProductListActivity.class));
		waitFor(() -> rows((ListView) kitchen.findViewById(R.id.list_product)).contains("不粘炒锅"));
		// The cart test prices 电热水壶 at 200 points, since two make 400, and its absence here shows
		// the list is narrowed to the category.
		assertFalse(rows((ListView) kitchen.findViewById(R.id.list_product)).contains("电热水壶"));
		// 筛选：生活电器，300-500 积分
		click(main, R.id.tv_filter);
		// The filter opens as a PopupWindow; its fields are set directly on the content view
		// instead of being typed.
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) filter.findViewById(R.id.tv_startpoint)).setText("300");
		((TextView) filter.findViewById(R.id.tv_endpoint)).setText("500");
		TextView appliances = (TextView) filter.findViewById(R.id.tv_cat2);
		assertEquals("生活电器", appliances.getText().toString());
		// Choosing the category and pressing OK starts a new ProductListActivity from main, which
		// is read like the category click.
		appliances.performClick();
		filter.findViewById(R.id.btn_ok).performClick();
		settle();
		ProductListActivity found = start(ProductListActivity.class, opened(main, ProductListActivity.class));
		waitFor(() -> rows((ListView) found.findViewById(R.id.list_product)).contains("榨汁机"));
		// 电热水壶 at 200 points is below the 300 floor, so the range alone keeps it out while 榨汁机
		// passes.
		assertFalse(rows((ListView) found.findViewById(R.id.list_product)).contains("电热水壶"));
	}

	@Test
	public void giftDetailShowsImagesDescriptionParametersAndBigPhotos() throws Exception {
		login();
		ProductDetailActivity detail = start(ProductDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", 1L));
		waitFor(() -> text(detail, R.id.prod_name).equals("不粘炒锅"));
		// Point, serial number and brand are joined so that one assertion shows all three on
		// failure.
		assertEquals("300 P001 家家乐", text(detail, R.id.point) + " " + text(detail, R.id.sn) + " " + text(detail, R.id.brand_name));
		// The description is given to the WebView as a server URL with the productId, and the test
		// downloads that URL itself to check the body.
		String desc = shadowOf((WebView) detail.findViewById(R.id.webview_proddesc)).getLastLoadedUrl();
		assertEquals(TestServer.url() + "/product/productdesc.jhtm?productId=1", desc);
		assertTrue(fetch(desc).contains("32cm不粘炒锅"));
		click(detail, R.id.txtProdParam);
		WebView param = (WebView) detail.findViewById(R.id.webview_prodparam);
		// The parameter WebView becomes visible only after its tab is clicked.
		assertEquals(View.VISIBLE, param.getVisibility());
		assertTrue(fetch(shadowOf(param).getLastLoadedUrl()).contains("铝合金"));
		ViewPager images = (ViewPager) detail.findViewById(R.id.prod_images_viewpager);
		assertEquals(2, images.getAdapter().getCount());
		((Bee_PageAdapter) images.getAdapter()).mListViews.get(1).performClick();
		ProductBigPhotoActivity big = start(ProductBigPhotoActivity.class, opened(detail, ProductBigPhotoActivity.class));
		ViewPager photos = (ViewPager) big.findViewById(R.id.fullscreen_viewpager);
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals(1, photos.getCurrentItem());
		// 音量等其他按键交给系统
		assertFalse(detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// 进程被回收后大图页重建：静态的礼品已不在，图集为空而不崩溃
		ProductBigPhotoActivity.appProduct = null;
		ProductBigPhotoActivity restored = start(ProductBigPhotoActivity.class);
		assertEquals(0, ((ViewPager) restored.findViewById(R.id.fullscreen_viewpager)).getAdapter().getCount());
	}

	@Test
	public void cartQuantityChangesAndItemsDelete() throws Exception {
		login();
		// Member 1 now has only product 2, 电热水壶, with quantity 1.
		onlyInCart(1, 2);
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.shop_car_list);
		waitFor(() -> rows(list).contains("电热水壶"));
		row(list, "电热水壶").findViewById(R.id.increase).performClick();
		// One to two kettles at 200 points each makes the footer 400; both the server row and the
		// footer are polled because either may lag.
		waitFor(() -> cartQuantity(1, 2) == 2 && text(cart, R.id.shop_cart_footer_total).equals("400积分"));
		View prod = row(list, "电热水壶").findViewById(R.id.ll_prod); // 长按只弹菜单，不打开礼品
		// The long press is sent as real touch events held past the long-press timeout; a null
		// next Intent proves no detail page opened.
		longPress(prod);
		settle();
		assertNull(nextStarted(cart));
		click(cart, R.id.ll_edit);
		click(cart, R.id.tv_delete);
		// Deleting asks for confirmation in a dialog, and the positive button sends the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		// cartQuantity sums to 0 once no cart item of member 1 has product 2.
		waitFor(() -> cartQuantity(1, 2) == 0 && cart.findViewById(R.id.shop_car_null).getVisibility() == View.VISIBLE);
		// 打开时礼品车就是空的：点全选、结算、删除都只是提示
		ShoppingCartActivity empty = start(ShoppingCartActivity.class);
		// With nothing in the cart, select-all selects nothing and settling stops at the toast.
		click(empty, R.id.select_all);
		click(empty, R.id.settle);
		assertEquals("请选择礼品", ShadowToast.getTextOfLatestToast());
		click(empty, R.id.ll_edit);
		click(empty, R.id.tv_delete);
		assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());
		new ListView(cart).setAdapter(new ShoppingCartAdapter(cart, new ArrayList<AppCartItem>())); // 空礼品车也能放进列表
	}

	@Test
	public void settleRowReusedForAnotherCompanyKeepsEachShipping() throws Exception {
		login();
		// Products 3 and 4 come from different service centres, so settlement shows two orders,
		// each with its own shipping choice.
		onlyInCart(1, 3);
		new CartService(RuntimeEnvironment.getApplication()).addCartItem(4L, 1); // 另一服务中心的礼品
		waitFor(() -> cartQuantity(1, 4) == 1);
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		waitFor(() -> rows((ListView) cart.findViewById(R.id.shop_car_list)).contains("保温杯"));
		click(cart, R.id.settle);
		OrderSettleActivity settle = start(OrderSettleActivity.class, opened(cart, OrderSettleActivity.class));
		ListView orders = (ListView) settle.findViewById(R.id.order_info);
		View first = row(orders, "收纳箱三件套");
		// Self-pickup chosen on the 收纳箱三件套 order is the state that must survive when its row view
		// is reused.
		first.findViewById(R.id.rb_selftake).performClick();
		settle();
		// Passing first as convertView makes the adapter rebind that same view to the 保温杯 order,
		// as ListView does while scrolling.
		orders.getAdapter().getView(StarBarTest.rowOf(orders, "保温杯"), first, orders); // 滚动时这一行换给另一张订单
		settle();
		// A null convertView builds a fresh view, so the checked radio can only come from that
		// order's own saved shipping choice.
		View again = orders.getAdapter().getView(StarBarTest.rowOf(orders, "收纳箱三件套"), null, orders);
		assertTrue(((RadioButton) again.findViewById(R.id.rb_selftake)).isChecked());
	}

	@Test
	public void hotGiftsReloadOnResumeFromTheirFirstPage() throws Exception {
		// The current network info is kept so it can be restored after the offline start; null
		// makes the app see no connection.
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class).setup();
		click(offline.get(), R.id.fl_menu4); // 没网时积分兑换页只有“重新加载”
		// reloadHotProd is static and outlives this test, so the finally block resets it whatever
		// happens.
		PointExchangeFragment.reloadHotProd = true;
		try {
			offline.pause().resume();
			shadowOf(network).setActiveNetworkInfo(connected);
			PointExchangeFragment.reloadHotProd = false;
			ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup();
			click(online.get(), R.id.fl_menu4);
			ListView list = (ListView) online.get().findViewById(R.id.list_hotprods);
			waitFor(() -> rows(list).contains("不粘炒锅"));
			PointExchangeFragment shop = (PointExchangeFragment) online.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			shop.onLoadMore(R.id.list_hotprods); // 已翻到下一页
			settle();
			// The test relies on the fragment clearing reloadHotProd when it reloads; waiting for
			// false shows the resume was acted on.
			PointExchangeFragment.reloadHotProd = true;
			online.pause().resume();
			waitFor(() -> !PointExchangeFragment.reloadHotProd);
			settle();
			// Page one's gift is visible again after onLoadMore, so the list restarted from its
			// first page.
			assertTrue(rows(list).contains("不粘炒锅"));
		} finally {
			PointExchangeFragment.reloadHotProd = false;
		}
	}

	@Test
	public void quantityEditResultChangesTheEditedItem() throws Exception {
		login();
		onlyInCart(1, 2);
		new CartService(RuntimeEnvironment.getApplication()).addCartItem(3L, 1);
		waitFor(() -> cartQuantity(1, 3) == 1);
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.shop_car_list);
		waitFor(() -> rows(list).contains("电热水壶") && rows(list).contains("收纳箱三件套"));
		// The second data row is read past any header views; other is whichever of products 2 and
		// 3 that row is not, because the server decides the row order.
		AppCartItem second = (AppCartItem) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
		long other = second.product.getId() == 2L ? 3L : 2L;
		row(list, second.product.getName()).findViewById(R.id.quantity).performClick(); // 点第二件的数量，改成 3
		settle();
		// The quantity editor's reply is delivered directly with request code 2 and the quantity
		// as a String; it must change the item that was clicked.
		cart.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("quantity", "3"));
		waitFor(() -> cartQuantity(1, second.product.getId()) == 3);
		// The other item still at quantity 1 shows the reply did not land on a different row.
		assertEquals(1, cartQuantity(1, other));
	}

	@Test
	public void settleRecalculatesShippingAndCreatesOrder() throws Exception {
		login();
		onlyInCart(1, 3);
		// Points are read before ordering, so the deduction can be checked as a difference.
		long points = points(1);
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		waitFor(() -> rows((ListView) cart.findViewById(R.id.shop_car_list)).contains("收纳箱三件套"));
		click(cart, R.id.settle);
		OrderSettleActivity settle = start(OrderSettleActivity.class, opened(cart, OrderSettleActivity.class));
		// get() throws if member 1 has no default receiver, which fails the test.
		JSONObject receiver = TestServer.table("receivers").stream()
				.filter(r -> r.getLongValue("memberId") == 1 && r.getBooleanValue("isDefault")).findFirst().get();
		assertEquals(receiver.getString("consignee") + " " + receiver.getString("mobile"), text(settle, R.id.balance_name) + " " + text(settle, R.id.balance_phoneNum));
		// Product 3 costs 120 points plus 10 freight, giving 130; self-pickup drops the freight,
		// giving 120.
		assertEquals("130积分 10积分", text(settle, R.id.tv_finalPoint) + " " + text(settle, R.id.tv_total_freight));
		row((ListView) settle.findViewById(R.id.order_info), "收纳箱三件套").findViewById(R.id.rb_selftake).performClick();
		waitFor(() -> text(settle, R.id.tv_finalPoint).equals("120积分"));
		// Orders are appended, so the new order sits at index before once the size grows by one.
		int before = TestServer.table("orders").size();
		click(settle, R.id.tv_submit);
		waitFor(() -> TestServer.table("orders").size() == before + 1);
		JSONObject order = TestServer.table("orders").get(before);
		// take is the stored shipping method for self-pickup.
		assertEquals("take", order.getString("shippingMethod"));
		// Exactly the 120-point self-pickup total is deducted.
		assertEquals(points - 120, points(1));
		OrderListActivity orders = start(OrderListActivity.class, opened(settle, OrderListActivity.class));
		waitFor(() -> rows((ListView) orders.findViewById(R.id.trade_list)).contains("订单编号" + order.getString("sn")));
	}

	@Test
	public void orderCancelledWithReasonRefundsPoints() throws Exception {
		login();
		// placeOrder ships product 3 by express, so it costs 130; points are read afterwards, so
		// the refund is measured from the reduced balance.
		String sn = placeOrder(3L);
		long points = points(1);
		OrderListActivity orders = start(OrderListActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.trade_list);
		waitFor(() -> rows(list).contains("订单编号" + sn));
		row(list, "订单编号" + sn).performClick();
		OrderInfoActivity info = start(OrderInfoActivity.class, opened(orders, OrderInfoActivity.class));
		waitFor(() -> text(info, R.id.orderStatus).equals("待确认"));
		click(info, R.id.btn_cancel);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Confirming without a reason only shows a toast and keeps the popup open.
		popup.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择取消理由", ShadowToast.getTextOfLatestToast());
		GridView reasons = (GridView) popup.findViewById(R.id.gv_cancelreason);
		// Clicking position 1 picks the second cancel reason; the view is built from the adapter
		// only to be passed along.
		reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
		popup.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> text(info, R.id.orderStatus).equals("已取消"));
		JSONObject order = order(sn);
		// The second reason is stored as infoWrong.
		assertEquals("cancelled infoWrong", order.getString("orderStatus") + " " + order.getString("cancelReason"));
		// The whole 130 points of the express order come back: 120 for the product and 10 freight.
		assertEquals(points + 130, points(1));
		assertEquals(View.GONE, info.findViewById(R.id.btn_cancel).getVisibility());
	}

	@Test
	public void shippedOrderShowsTrackingAndConfirmsReceipt() throws Exception {
		login();
		String sn = placeOrder(3L);
		// The URL is fetched only to mark the order shipped; the body is ignored.
		fetch(TestServer.url() + "/backoffice/order_ship.jhtm?sn=" + sn + "&trackingNo=SF1001"); // 替身后台：商家发货
		OrderInfoActivity info = start(OrderInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("sn", sn));
		waitFor(() -> text(info, R.id.orderStatus).equals("已发货"));
		// The tracking number set by the ship call shows in the progress line and again beside the
		// carrier name.
		assertEquals("商家已发货，运单号SF1001", text(info, R.id.express_progress));
		assertEquals("顺丰速运 SF1001", text(info, R.id.trackingInfo));
		assertEquals(View.GONE, info.findViewById(R.id.btn_cancel).getVisibility());
		click(info, R.id.btn_confirmReceive);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		waitFor(() -> text(info, R.id.orderStatus).equals("已完成"));
		assertEquals("completed", order(sn).getString("orderStatus"));
		assertEquals(View.GONE, info.findViewById(R.id.btn_confirmReceive).getVisibility());
		// 下拉刷新：订单重新取回后刷新头收起
		ListView lines = (ListView) info.findViewById(R.id.lv_order_info);
		// The refresh header appears as soon as the pull is released and goes away after the order
		// is fetched again.
		pullDown(lines);
		assertTrue(rows(lines).contains("正在刷新"));
		waitFor(() -> !rows(lines).contains("正在刷新"));
	}

	@Test
	public void myPointsByCompanyAndTheirDetails() throws Exception {
		login();
		MainActivity main = shopTab();
		main.findViewById(R.id.ll_point).performClick();
		MyPointsActivity mine = start(MyPointsActivity.class, opened(main, MyPointsActivity.class));
		// The total on the points page must equal the sum of all of member 1's point rows across
		// companies.
		waitFor(() -> text(mine, R.id.tv_points).equals(String.valueOf(points(1))));
		ListView list = (ListView) mine.findViewById(R.id.list_points);
		View hangzhou = row(list, "杭州");
		// The row's real position is passed, so the activity resolves the company from its
		// adapter.
		list.performItemClick(hangzhou, list.getPositionForView(hangzhou), 0);
		Intent details = opened(mine, MyPointsListActivity.class);
		// 杭州 is company 1, and -1 would mean the extra is missing.
		assertEquals(1L, details.getLongExtra("companyId", -1));
		MyPointsListActivity log = start(MyPointsListActivity.class, details);
		waitFor(() -> rows((ListView) log.findViewById(R.id.list_points)).contains("预约服务完成奖励"));
		ListView entries = (ListView) log.findViewById(R.id.list_points);
		pullDown(entries); // 下拉刷新：重取回来后刷新头收起
		waitFor(() -> rows(entries).contains("预约服务完成奖励") && !rows(entries).contains("正在刷新"));
	}

	@Test
	public void orderingWithoutAddressOpensNewAddressAndPointsAreChecked() throws Exception {
		login("小美", "123456");
		// With member 5's receivers removed, settlement has no default address and first goes to
		// the new-address form.
		TestServer.table("receivers").removeIf(r -> r.getLongValue("memberId") == 5);
		onlyInCart(5, 3);
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		waitFor(() -> rows((ListView) cart.findViewById(R.id.shop_car_list)).contains("收纳箱三件套"));
		click(cart, R.id.settle);
		NewAddressActivity form = start(NewAddressActivity.class, opened(cart, NewAddressActivity.class));
		type(form, R.id.add_address_name, "小美");
		type(form, R.id.add_address_telNum, "13800000002");
		type(form, R.id.add_address_detail, "江南大道8号");
		click(form, R.id.add_address_address); // 地区直接给出 RegionPickActivity 的结果（逐级选择见 AddressTest）
		// receiveResult delivers the region as if RegionPickActivity had returned, using the
		// Intent the click started.
		shadowOf(form).receiveResult(opened(form, RegionPickActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("regionId", 330108L).putExtra("fullRegionName", "浙江省杭州市滨江区"));
		click(form, R.id.add_address_add);
		// Saving the address goes on to settlement with that address filled in.
		OrderSettleActivity settle = start(OrderSettleActivity.class, opened(form, OrderSettleActivity.class));
		waitFor(() -> text(settle, R.id.balance_name).equals("小美"));
		int before = TestServer.table("orders").size();
		click(settle, R.id.tv_submit);
		// The toast names the company whose points fall short.
		waitFor(() -> "您在杭州的积分不足".equals(ShadowToast.getTextOfLatestToast()));
		// The unchanged order count shows no order was created.
		assertEquals(before, TestServer.table("orders").size());
	}

	@Test
	public void giftsNeedLoginAndApprovedMember() throws Exception {
		MainActivity guest = shopTab();
		row((ListView) guest.findViewById(R.id.list_hotprods), "不粘炒锅").performClick();
		settle();
		// A guest tap shows a login popup instead of opening the gift.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(shown(popup.getContentView()).contains("请先登录后再查看礼品"));
		login("小美", "123456"); // 还没有服务完成、积分到账
		MainActivity main = shopTab();
		row((ListView) main.findViewById(R.id.list_hotprods), "不粘炒锅").performClick();
		settle();
		assertEquals("服务完成、积分到账后才可查看礼品哦！", ShadowToast.getTextOfLatestToast());
	}

	/** 主界面切到“积分兑换”，等热门礼品与（已登录时）积分到齐 */
	private static MainActivity shopTab() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.fl_menu4);
		// The hot-gift list loads from the server, so its first gift is polled for.
		waitFor(() -> rows((ListView) main.findViewById(R.id.list_hotprods)).contains("不粘炒锅"));
		settle(); // 会员信息（是否已审核、积分）同时取的，也已回来
		return main;
	}

	/** 经 CartService、OrderService 兑换一件礼品（默认地址，快递），返回订单号 */
	private static String placeOrder(long productId) throws Exception {
		// A one-element array lets the listener lambda hand back the order number, since a lambda
		// can capture only effectively final locals.
		final String[] sn = new String[1];
		final OrderService orders = new OrderService(RuntimeEnvironment.getApplication());
		// The listener chains the two requests: the build reply's orders and default address id go
		// straight to createOrder, so buildOrder alone drives both.
		orders.addBizResponseListener((url, response, status) -> {
			if (url.endsWith("/order/build.jhtm")) {
				orders.createOrder(((OrderBuildResponse) response).orders, ((OrderBuildResponse) response).defaultAddress.id);
			} else if (url.endsWith("/order/create.jhtm")) {
				@SuppressWarnings("unchecked")
				ListResponse<AppOrderInfo> created = (ListResponse<AppOrderInfo>) response;
				sn[0] = created.data.get(0).getSn();
			}
		});
		// The cart is reset after the listener is added and before buildOrder, so the build sees
		// only this product; the wait ends when the create reply sets sn.
		onlyInCart(1, productId);
		orders.buildOrder();
		waitFor(() -> sn[0] != null);
		return sn[0];
	}

	/** 替身服务器上先清掉这位会员的礼品车（各测试互不依赖），再经 CartService 放进一件礼品 */
	private static void onlyInCart(long memberId, long productId) throws Exception {
		TestServer.table("carts").removeIf(c -> c.getLongValue("memberId") == memberId);
		new CartService(RuntimeEnvironment.getApplication()).addCartItem(productId, 1);
		waitFor(() -> cartQuantity(memberId, productId) == 1);
	}

	private static int cartQuantity(long memberId, long productId) {
		// Adds up the quantity over every cart row and item of the member for that product, so a
		// missing cart or product gives 0.
		return TestServer.table("carts").stream().filter(c -> c.getLongValue("memberId") == memberId)
				.flatMap(c -> c.getJSONArray("items").toJavaList(JSONObject.class).stream())
				.filter(i -> i.getLongValue("productId") == productId).mapToInt(i -> i.getIntValue("quantity")).sum();
	}

	private static long points(long memberId) {
		// A member's points are kept as separate rows, one per company, and the total is their
		// sum, 0 when there are none.
		return TestServer.table("points").stream().filter(p -> p.getLongValue("memberId") == memberId).mapToLong(p -> p.getLongValue("point")).sum();
	}

	private static JSONObject order(String sn) {
		// get() throws NoSuchElementException when no order has this sn.
		return TestServer.table("orders").stream().filter(o -> sn.equals(o.getString("sn"))).findFirst().get();
	}

	private static String fetch(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter matches only the start of input, so next() returns the whole body
			// as one token; an empty body makes next() throw.
			return in.useDelimiter("\\A").next();
		}
	}

	/** 在列表顶上往下拉再松开（下拉刷新）；AppointTest 也用 */
	static void pullDown(ListView list) {
		// The list is laid out first so its rows exist under the touch points.
		layout(list);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moving from y 10 to y 500 within 50 ms is a downward drag from the top, and the up at y
		// 500 releases it.
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500, 0));
	}

	/** 手指按住这个视图过了长按时间再松开；TopicTest 也用 */
	static void longPress(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling the main looper for the long-press timeout plus 200 ms lets the pending
		// long-press callback run before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** 手指点一下列表里已排好的这一行（不先重新排版）；AppointTest 也用 */
	static void tapRow(ListView list, View child) {
		long t = SystemClock.uptimeMillis();
		// The tap lands on the centre of the child, in list coordinates taken from its current
		// layout.
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** 列表排好后可见的全部文字 */
	static String rows(ListView list) {
		// Layout makes the list create its visible children before shown reads their text.
		layout(list);
		return shown(list);
	}
}
