/*
 * Covers the material-bill screens: building a bill from catalogue specs and self-defined items,
 * the bill list, detail, modify, delete, saving the bill as an image and sharing it. Screens run
 * under Robolectric against TestServer, and results are checked both on screen and in the server's
 * "bills" table. The helper receiver fills the contact fields through the UI, while newBill writes
 * a bill straight through BillService and waits for the row, so list, modify and share tests can
 * start from a stored bill. The tap helper clicks an adapter row by its text and then settles.
 */
package com.zendenex.star;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.activity.BillInfoActivity;
import com.zendenex.star.activity.ModifyBillActivity;
import com.zendenex.star.activity.MyBillActivity;
import com.zendenex.star.activity.RegionPickActivity;
import com.zendenex.star.fragment.MyBillListFragment;
import com.zendenex.star.protocol.AppBill;
import com.zendenex.star.protocol.AppBillItem;
import com.zendenex.star.service.BillService;
import com.zendenex.star.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import starserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 材料清单（新建、列表、详情、修改、删除、存为图片、分享） */
public class BillTest extends StarTestBase {

	@Test
	public void createBillFromMaterialsAndOwnItems() throws Exception {
		login();
		int before = TestServer.table("bills").size();
		MyBillActivity bills = start(MyBillActivity.class);
		ListView cats = (ListView) bills.findViewById(R.id.list_category);
		waitFor(() -> shown(cats).contains("管材"));
		click(bills, R.id.et_area);
		Intent pick = nextStarted(bills);
		RegionPickActivity regions = start(RegionPickActivity.class, pick);
		// Each tap settles, letting the next region level load before it is tapped.
		for (String name : new String[] { "浙江省", "杭州市", "西湖区" }) {
			tap((ListView) regions.findViewById(R.id.region_list), name);
		}
		shadowOf(bills).receiveResult(pick, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
		String community = receiver(bills);
		tap(cats, "管材");
		ListView materials = (ListView) bills.findViewById(R.id.list_material);
		waitFor(() -> shown(materials).contains("PPR冷水管"));
		// The spec popup is the application's latest PopupWindow; two taps on add give the 25mm
		// spec quantity 2.
		row(materials, "PPR冷水管").findViewById(R.id.tv_selectspec).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View spec = row((ListView) popup.getContentView().findViewById(R.id.list_specs), "25mm");
		spec.findViewById(R.id.img_add).performClick();
		spec.findViewById(R.id.img_add).performClick();
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		click(bills, R.id.fl_selectedMaterials);
		View chosen = row((ListView) bills.findViewById(R.id.list_seledmat), "PPR冷水管25mm");
		TextView chosenQuantity = (TextView) chosen.findViewById(R.id.quantity);
		chosenQuantity.setText(""); // 清空数量再点减号、加号
		// Decrease on an empty field is followed by clearing it again, and two increases from
		// empty give 2, so an empty quantity counts as 0.
		chosen.findViewById(R.id.decrease).performClick();
		chosenQuantity.setText("");
		chosen.findViewById(R.id.increase).performClick();
		chosen.findViewById(R.id.increase).performClick();
		assertEquals("2", chosenQuantity.getText().toString());
		click(bills, R.id.mask); // 点上方的罩子收起已选材料，罩子也退掉
		assertEquals(View.GONE, bills.findViewById(R.id.mask).getVisibility());
		tap(cats, "自定义");
		// The row showing + is the blank entry for a self-defined item.
		View own = row((ListView) bills.findViewById(R.id.list_selfdef), "+");
		((TextView) own.findViewById(R.id.prod_name)).setText("水泥");
		((TextView) own.findViewById(R.id.quantity)).setText(""); // 清空数量再点减号
		own.findViewById(R.id.decrease).performClick();
		own.findViewById(R.id.increase).performClick();
		settle();
		// Total 3 is the two pipes plus one cement, the cement's empty quantity having gone to 1
		// through decrease and increase.
		assertEquals("3", ((TextView) bills.findViewById(R.id.tv_quantity)).getText().toString());
		click(bills, R.id.btn_createbill);
		waitFor(() -> TestServer.table("bills").size() == before + 1);
		// The new bill is the row at index before, appended after the existing ones.
		JSONObject saved = TestServer.table("bills").get(before);
		// areaName stores the picked province, city and district names joined.
		assertEquals("浙江省杭州市西湖区", saved.getString("areaName"));
		String detail = shown(start(BillInfoActivity.class, opened(bills, BillInfoActivity.class)));
		// The detail opened after saving shows the community, the spec line name and the
		// self-defined item.
		assertTrue(detail, detail.contains(community) && detail.contains("PPR冷水管25mm") && detail.contains("水泥"));
	}

	@Test
	public void listOpensDetailAndDeletes() throws Exception {
		login();
		MyBillActivity bills = start(MyBillActivity.class);
		String community = newBill(bills);
		click(bills, R.id.tv_mybills);
		ListView list = (ListView) bills.findViewById(R.id.list_bill);
		waitFor(() -> shown(list).contains(community));
		int rows = list.getCount();
		((MyBillListFragment) bills.getFragmentManager().findFragmentById(R.id.fragment_sub)).loadData(); // 从新清单的详情返回时这样刷新
		settle();
		assertEquals(rows, list.getCount()); // 第 1 页替换已有的行
		tap(list, community);
		Intent open = nextStarted(bills);
		assertEquals(BillInfoActivity.class.getName(), open.getComponent().getClassName());
		int count = TestServer.table("bills").size();
		// Delete asks for confirmation; the dialog's positive button confirms it.
		row(list, community).findViewById(R.id.tv_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.positive).performClick();
		waitFor(() -> TestServer.table("bills").size() == count - 1);
		settle();
		assertFalse(shown(bills).contains(community));
	}

	@Test
	public void modifyFromDetailUpdatesBill() throws Exception {
		login();
		MyBillActivity bills = start(MyBillActivity.class);
		newBill(bills);
		JSONObject saved = TestServer.table("bills").get(TestServer.table("bills").size() - 1);
		// The detail is opened by bill id taken from the server row.
		Intent intent = new Intent(bills, BillInfoActivity.class).putExtra("id", saved.getLongValue("id"));
		BillInfoActivity detail = start(BillInfoActivity.class, intent);
		row((ListView) detail.findViewById(R.id.list_billitems), "修改").findViewById(R.id.ll_modify).performClick();
		ModifyBillActivity modify = start(ModifyBillActivity.class, nextStarted(detail));
		waitFor(() -> "李四".equals(((TextView) modify.findViewById(R.id.et_consignee)).getText().toString()));
		click(modify, R.id.fl_selectedMaterials); // 已选材料弹出时上方也罩住，点那里收起
		assertEquals(View.VISIBLE, modify.findViewById(R.id.mask).getVisibility());
		click(modify, R.id.mask);
		assertEquals(View.GONE, modify.findViewById(R.id.selectedMaterials).getVisibility());
		assertEquals(View.GONE, modify.findViewById(R.id.mask).getVisibility());
		type(modify, R.id.et_consignee, "王五");
		click(modify, R.id.btn_createbill);
		waitFor(() -> "王五".equals(saved.getString("consignee")));
		// Saving the modified bill keeps its single item.
		assertEquals(1, saved.getJSONArray("appBillItems").size());
		assertTrue(shown(start(BillInfoActivity.class, opened(modify, BillInfoActivity.class))).contains("王五"));
	}

	@Test
	public void shareSavesImageAndSendsToWeChat() throws Exception {
		login();
		MyBillActivity bills = start(MyBillActivity.class);
		newBill(bills);
		long id = TestServer.table("bills").get(TestServer.table("bills").size() - 1).getLongValue("id");
		BillInfoActivity detail = start(BillInfoActivity.class,
				new Intent(bills, BillInfoActivity.class).putExtra("id", id).putExtra("shareAtOnce", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.ll_url).performClick();
		// String.valueOf keeps the wait from failing while no toast exists yet.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The image goes to a 星管家 folder under the public DCIM directory.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "星管家");
		assertTrue(dir.list().length > 0);
		click(detail, R.id.btn_share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wx).performClick();
		settle();
		Intent wx = nextStarted(detail);
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// WXEntryActivity finishes as soon as it starts.
		assertTrue(start(WXEntryActivity.class, wx).isFinishing());
		// 清单还没取到（这里已被删除）时点分享再选一项：什么也不做
		BillInfoActivity missing = start(BillInfoActivity.class, new Intent(bills, BillInfoActivity.class).putExtra("id", 999999L));
		click(missing, R.id.btn_share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_url).performClick();
		settle();
		// Choosing an option when the bill id matches no bill only shows 清单不存在.
		assertEquals("清单不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void incompleteBillRefused() throws Exception {
		login();
		int before = TestServer.table("bills").size();
		MyBillActivity bills = start(MyBillActivity.class);
		waitFor(() -> shown(bills).contains("管材"));
		// Refusals come in the order region, contact phone, materials.
		click(bills, R.id.btn_createbill);
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
		click(bills, R.id.et_area);
		// A hand-built result with regionId and fullRegionName stands in for the picker's reply.
		Intent area = new Intent().putExtra("regionId", 330106L).putExtra("fullRegionName", "浙江省杭州市西湖区");
		shadowOf(bills).receiveResult(nextStarted(bills), Activity.RESULT_OK, area);
		receiver(bills);
		// receiver filled a phone, so it is cleared to reach the phone refusal.
		type(bills, R.id.et_phone, "");
		click(bills, R.id.btn_createbill);
		assertEquals("请填写联系人电话", ShadowToast.getTextOfLatestToast());
		type(bills, R.id.et_phone, "13900000009");
		click(bills, R.id.btn_createbill);
		assertEquals("请选择物料", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestServer.table("bills").size());
	}

	/** 填联系人各栏，返回新的小区名 */
	private static String receiver(Activity bills) throws Exception {
		// Settles first so pending work such as a delivered region result finishes before typing.
		settle();
		// nanoTime keeps each community name distinct, so lookups by text find this bill.
		String community = "清单小区" + System.nanoTime();
		type(bills, R.id.et_communityName, community);
		type(bills, R.id.et_address, "1栋101");
		type(bills, R.id.et_consignee, "张三");
		type(bills, R.id.et_phone, "13900000009");
		return community;
	}

	/** 经 BillService 存一份清单（一项自定义材料），返回它的小区名 */
	private static String newBill(Activity activity) throws Exception {
		int before = TestServer.table("bills").size();
		AppBill bill = new AppBill();
		bill.setAreaId(330106L);
		bill.setCommunityName("清单小区" + System.nanoTime());
		bill.setConsignee("李四");
		bill.setPhone("13900000008");
		bill.setAddress("2栋202");
		AppBillItem item = new AppBillItem();
		item.setName("水泥");
		item.setQuantity(3);
		bill.setAppBillItems(Arrays.asList(item));
		new BillService(activity).create(bill);
		// Creation is asynchronous; returns only once the table has grown by one.
		waitFor(() -> TestServer.table("bills").size() == before + 1);
		return bill.getCommunityName();
	}

	static void tap(AdapterView<?> list, String text) throws Exception {
		View row = row(list, text);
		// The position comes from the row view, and the item id from the adapter at that position,
		// so the click matches a real user tap.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		settle();
	}
}
