/*
 * Drives the shipping-address screens under Robolectric against the in-process TestServer,
 * checking each outcome both on screen and in the server's "receivers" table. Every test logs in
 * first and starts each activity itself. When one screen opens another, the test captures the
 * Intent, starts the target with it, and hands the target's result back with receiveResult. The
 * consignee name is the key that links the helpers: fresh makes a name unlikely to repeat, saved
 * stores an address under it and waits for the row, and receiver finds that row again.
 */
package com.zendenex.star;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.activity.AddressListActivity;
import com.zendenex.star.activity.NewAddressActivity;
import com.zendenex.star.activity.RegionPickActivity;
import com.zendenex.star.service.AddressService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import starserver.TestServer;

import static com.zendenex.star.ShopTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收货地址（列表、逐级选地区新增、编辑、设为默认、删除） */
public class AddressTest extends StarTestBase {

	@Test
	public void addressAddedWithRegionPickAppearsInList() throws Exception {
		login();
		AddressListActivity list = start(AddressListActivity.class);
		click(list, R.id.address_manage_add);
		NewAddressActivity form = start(NewAddressActivity.class, opened(list, NewAddressActivity.class));
		String name = fresh();
		type(form, R.id.add_address_name, name);
		type(form, R.id.add_address_telNum, "13900000001");
		type(form, R.id.add_address_detail, "江南大道1号");
		// Tapping the region field must start RegionPickActivity; the captured Intent is kept
		// because receiveResult needs that same request to route the result back to the form.
		click(form, R.id.add_address_address);
		Intent pick = opened(form, RegionPickActivity.class);
		RegionPickActivity regions = start(RegionPickActivity.class, pick);
		ListView areas = (ListView) regions.findViewById(R.id.region_list);
		for (String area : new String[] { "浙江省", "杭州市", "滨江区" }) {
			// Each level of regions loads asynchronously after the previous click, so the loop
			// waits for the area's text before looking up its row; the isFinishing alternative
			// ends the wait if the picker has already closed.
			waitFor(() -> regions.isFinishing() || rows(areas).contains(area));
			View row = row(areas, area);
			// The click position comes from getPositionForView on the real row, not from counting
			// entries.
			areas.performItemClick(row, areas.getPositionForView(row), 0);
		}
		// After the third level the picker finishes itself and its result Intent carries the
		// chosen region back.
		waitFor(regions::isFinishing);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
		// The form shows the three level names joined without separators.
		assertEquals("浙江省杭州市滨江区", text(form, R.id.add_address_address));
		click(form, R.id.add_address_add);
		waitFor(() -> receiver(name) != null && form.isFinishing());
		// The stored area is the id of the district picked last, 330108 here, not of the province
		// or city.
		assertEquals(330108L, receiver(name).getLongValue("area"));
		// A second list instance loads from the server, so the row proves the save went through
		// rather than being a local list entry.
		AddressListActivity again = start(AddressListActivity.class);
		waitFor(() -> rows((ListView) again.findViewById(R.id.address_manage_list)).contains(name));
	}

	@Test
	public void requiredFieldsAreRefusedInTurn() throws Exception {
		login();
		int before = TestServer.table("receivers").size();
		// Each submit stops at the first missing field, in the order name, phone, detail, region,
		// and shows a toast for it; the test fills one field after each refusal.
		NewAddressActivity form = start(NewAddressActivity.class);
		click(form, R.id.add_address_add);
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.add_address_name, fresh());
		click(form, R.id.add_address_add);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(form, R.id.add_address_telNum, "13900000001");
		click(form, R.id.add_address_add);
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(form, R.id.add_address_detail, "江南大道1号");
		click(form, R.id.add_address_add);
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		// The region refusal also opens the picker.
		opened(form, RegionPickActivity.class);
		// No row may have been added by any of the refused submits.
		assertEquals(before, TestServer.table("receivers").size());
	}

	@Test
	public void addressEditedFromTheList() throws Exception {
		login();
		String name = saved("文三路1号");
		int count = TestServer.table("receivers").size();
		AddressListActivity list = start(AddressListActivity.class, // 应用只从结算页打开它（flag=1）
				new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra("flag", 1));
		ListView view = (ListView) list.findViewById(R.id.address_manage_list);
		waitFor(() -> rows(view).contains(name));
		// The edit control sits inside the row, so it is found within the row view and clicked
		// directly.
		row(view, name).findViewById(R.id.tv_edit).performClick();
		NewAddressActivity form = start(NewAddressActivity.class, opened(list, NewAddressActivity.class));
		// Title and prefilled name are joined into one string so a single assert checks both the
		// edit mode and the loaded consignee.
		assertEquals("编辑地址 " + name, text(form, R.id.top_view_text) + " " + text(form, R.id.add_address_name));
		type(form, R.id.add_address_detail, "文三路2号");
		click(form, R.id.add_address_add);
		waitFor(() -> "文三路2号".equals(receiver(name).getString("address")) && form.isFinishing());
		// Only the detail was retyped, so the area stays at the 330106 that saved stored, and the
		// unchanged row count shows the edit updated the existing row instead of inserting one.
		assertEquals(330106L, receiver(name).getLongValue("area"));
		assertEquals(count, TestServer.table("receivers").size());
		row(view, name).findViewById(R.id.ll_address).performClick(); // 点这一行仍是选中它
		settle();
		// Opened with flag=1, a row tap finishes the list and returns the chosen address text in
		// the "address" extra.
		assertTrue(list.isFinishing() && shadowOf(list).getResultIntent().getStringExtra("address").contains(name));
	}

	@Test
	public void defaultIsSetAndCannotBeDeletedOthersCan() throws Exception {
		login();
		String first = saved("文一路1号"), second = saved("文二路2号");
		AddressListActivity list = start(AddressListActivity.class);
		ListView view = (ListView) list.findViewById(R.id.address_manage_list);
		waitFor(() -> rows(view).contains(second));
		row(view, first).findViewById(R.id.check_default).performClick();
		waitFor(() -> receiver(first).getBooleanValue("isDefault"));
		// Exactly one row for member 1 may be marked default after the switch.
		assertEquals(1, TestServer.table("receivers").stream().filter(r -> r.getLongValue("memberId") == 1 && r.getBooleanValue("isDefault")).count());
		row(view, first).findViewById(R.id.tv_delete).performClick();
		// Deletion asks for confirmation first; the latest dialog's positive button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		settle();
		assertEquals("默认地址不能删除", ShadowToast.getTextOfLatestToast());
		// A refused delete leaves the address both on the server and in the list.
		assertTrue(receiver(first) != null && rows(view).contains(first));
		row(view, second).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		// The non-default address is actually removed, and receiver returning null is how removal
		// is detected.
		waitFor(() -> receiver(second) == null);
		assertFalse(rows(view).contains(second));
	}

	private static String fresh() {
		// Only the last six digits of nanoTime vary, so two calls give different names as long as
		// those digits differ, e.g. nanoTime 123456789012 gives 收货人789012.
		return "收货人" + System.nanoTime() % 1000000;
	}

	/** 经 AddressService 为已登录的会员存一个地址（杭州西湖区），返回收货人 */
	private static String saved(String detail) throws Exception {
		String name = fresh();
		new AddressService(RuntimeEnvironment.getApplication()).addAddress(name, "13900000002", "13900000002", "", detail, 330106L, false);
		// The save completes asynchronously, so the helper polls the server table until the new
		// consignee appears.
		waitFor(() -> receiver(name) != null);
		return name;
	}

	private static JSONObject receiver(String consignee) {
		// Returns the first row whose consignee matches, or null when none does; callers rely on
		// null both to wait for creation and to confirm deletion.
		return TestServer.table("receivers").stream().filter(r -> consignee.equals(r.getString("consignee"))).findFirst().orElse(null);
	}
}
