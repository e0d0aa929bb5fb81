/*
 * Drives a bill-building screen. A category list is filled from the root-categories response, with
 * a synthetic contact entry first and a custom-item entry last; picking an entry shows the
 * receiver form, a paged material list or the custom-item list. Materials and their page state are
 * cached per category in two maps, and adapters report quantity edits through one shared Handler
 * that recomputes category counts and the grand total. An "id" extra of 0 or more switches to edit
 * mode: the bill is fetched after categories arrive, and its items are matched to materials as
 * pages load. Submitting validates the form, gathers items from three sources and calls create or
 * update, with every response routed by URL suffix in OnMessageResponse.
 */
package com.zendenex.star.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.activity.BillInfoActivity;
import com.zendenex.star.activity.RegionPickActivity;
import com.zendenex.star.adapter.CreateBillSelectedMaterialsListAdapter;
import com.zendenex.star.adapter.CreateBillSelfDefAdapter;
import com.zendenex.star.adapter.MaterialCategoryAdapter;
import com.zendenex.star.adapter.MaterialListAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppBill;
import com.zendenex.star.protocol.AppBillItem;
import com.zendenex.star.protocol.AppMaterial;
import com.zendenex.star.protocol.AppMaterialCategory;
import com.zendenex.star.protocol.AppMaterialSpec;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.BillService;
import com.zendenex.star.service.MaterialCategoryService;
import com.zendenex.star.service.MaterialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as the callback for list refresh and load-more, for every click it registers, and for the
 * responses of all three services.
 */
public class CreateBillFragment extends Fragment implements
		XListView.IXListViewListener, View.OnClickListener, BizResponse {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static int REQUEST_REGION_PICK = 1;
	private static int BILL_INFO_BACK = 2;
	private XListView list_category;
	private XListView list_material;
	private XListView list_seledmat;
	private XListView list_selfdef;
	private MaterialCategoryService materialCategoryService;
	private MaterialService materialService;
	private MaterialListAdapter materialAdapter;
	private MaterialCategoryAdapter catAdapter;

	private CreateBillSelectedMaterialsListAdapter createBillSelectedMaterialsListAdapter;
	private Handler handler;

	/**
	 * Stays null until a region is picked or an edited bill is loaded; a region result without
	 * "regionId" stores -1, and submit rejects both null and -1.
	 */
	private Long areaId = null;

	/**
	 * Set by the host; it is sent 1 when the selected-materials panel opens, 2 when it closes, and
	 * 3 with R.id.tv_mybills after the bill info screen returns RESULT_OK.
	 */
	public Handler parentHandler = null;

	// 自定义清单
	private List<AppBillItem> selfDefBillItems = new ArrayList<AppBillItem>();
	private BillService billService;
	private CreateBillSelfDefAdapter createBillSelfDefAdapter;

	// 加入清单
	private Button btnAddSelfDefBillItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.create_bill, null);

		// Defaults to -1 when the intent has no "id"; a negative value means create mode, anything
		// else means edit mode.
		updateBillId = getActivity().getIntent().getLongExtra("id", -1L);

		// 统计数目
		view.findViewById(R.id.fl_selectedMaterials)
				.setOnClickListener(this);
		view.findViewById(R.id.btn_createbill).setOnClickListener(this);
		btn_modbill = (Button) view.findViewById(R.id.btn_modbill);
		btn_modbill.setOnClickListener(this);
		tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);

		createBillReceiver = view.findViewById(R.id.createBillReceiver);
		et_area = (EditText) createBillReceiver.findViewById(R.id.et_area);
		et_address = (EditText) createBillReceiver.findViewById(R.id.et_address);
		et_communityName = (EditText) createBillReceiver
				.findViewById(R.id.et_communityName);
		et_consignee = (EditText) createBillReceiver
				.findViewById(R.id.et_consignee);
		et_phone = (EditText) createBillReceiver.findViewById(R.id.et_phone);
		createBillReceiver.findViewById(R.id.fl_area).setOnClickListener(this);
		createBillReceiver.findViewById(R.id.et_area).setOnClickListener(this);
		
		createBillSelfDef = view.findViewById(R.id.createBillSelfDef);
		
		selectedMaterials = view.findViewById(R.id.selectedMaterials);
		selectedMaterials.setOnClickListener(this);
		selectedMaterials.findViewById(R.id.img_clear).setOnClickListener(this);
		selectedMaterials.findViewById(R.id.tv_clear).setOnClickListener(this);
		list_seledmat = (XListView) selectedMaterials
				.findViewById(R.id.list_seledmat);
		list_seledmat.setPullLoadEnable(false);
		list_seledmat.setPullRefreshEnable(false);
		list_seledmat.setRefreshTime();

		list_selfdef = (XListView) createBillSelfDef
				.findViewById(R.id.list_selfdef);
		list_selfdef.setPullLoadEnable(false);
		list_selfdef.setPullRefreshEnable(false);
		list_selfdef.setRefreshTime();
		createBillSelfDefAdapter = new CreateBillSelfDefAdapter(getActivity());
		list_selfdef.setAdapter(createBillSelfDefAdapter);
		
		// In create mode one blank row is seeded so the custom list is not empty; in edit mode the
		// custom rows come from the fetched bill instead.
		if (updateBillId<0) { 
			// 缺省 1 条记录
			AppBillItem billitem = new AppBillItem();
			selfDefBillItems.add(billitem);
		}
		
		// The adapter holds the same list instance, so later additions to selfDefBillItems (add
		// button, bill view) appear after notifyDataSetChanged without reassigning it.
		createBillSelfDefAdapter.list = selfDefBillItems;

		View selfDefHead = inflater.inflate(R.layout.create_bill_selfdef_head,
				null);
		list_selfdef.addHeaderView(selfDefHead);

		View selfDefFoot = inflater.inflate(R.layout.create_bill_selfdef_foot,
				null);
		btnAddSelfDefBillItem = (Button) selfDefFoot
				.findViewById(R.id.btnAddSelfDefBillItem);
		btnAddSelfDefBillItem.setOnClickListener(this);
		// The footer carries the add-row button, so it stays below every custom row.
		list_selfdef.addFooterView(selfDefFoot);

		list_category = (XListView) view.findViewById(R.id.list_category);
		list_category.setPullLoadEnable(false);
		list_category.setPullRefreshEnable(false);
		list_category.setRefreshTime();
		// The id argument is ignored by onRefresh and onLoadMore, which always act on the current
		// category.
		list_category.setXListViewListener(this, 1);
		list_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 左边分类
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long position) {

				// Click positions are one ahead of catAdapter.list, so position 1 picks entry 0,
				// the contact entry.
				AppMaterialCategory category = catAdapter.list.get(pos - 1);
				catAdapter.selectedPosition = pos - 1;
				// 联系人
				if (category.getId() == -1L) {
					createBillReceiver.setVisibility(View.VISIBLE);
					list_material.setVisibility(View.GONE);
					createBillSelfDef.setVisibility(View.GONE);
					catAdapter.notifyDataSetChanged();
				}
				// 自定义 
				else if (category.getId() == -2L) {
					createBillSelfDef.setVisibility(View.VISIBLE);
					list_material.setVisibility(View.GONE);
					createBillReceiver.setVisibility(View.GONE);
					catAdapter.notifyDataSetChanged();
					createBillSelfDefAdapter.notifyDataSetChanged();
				}
				// 物料
				else {
					// curCategoryId must be set before loadData, which reads it to choose the
					// category to request.
					curCategoryId = category.getId();
					catAdapter.notifyDataSetChanged();
					List<AppMaterial> materials = mpCatMaterials
							.get(curCategoryId);
					// An empty list is stored on first visit so that later pages append into the
					// same instance that materialAdapter.list and the cache both hold.
					if (materials == null) {
						materials = new ArrayList<AppMaterial>();
						mpCatMaterials.put(curCategoryId, materials);
					}
					materialAdapter.list = materials;
					pagination = mpCatPage.get(curCategoryId);
					// A missing Pagination marks a category that was never requested; a cached one
					// means its materials are shown again without a new request.
					if (pagination == null) {
						pagination = new Pagination();
						mpCatPage.put(curCategoryId, pagination);
						loadData();
					} else {
						materialAdapter.notifyDataSetChanged();
					}
					createBillReceiver.setVisibility(View.GONE);
					list_material.setVisibility(View.VISIBLE);
					createBillSelfDef.setVisibility(View.GONE);
				}
			}
		});

		list_material = (XListView) view.findViewById(R.id.list_material);
		list_material.setPullLoadEnable(false);
		list_material.setPullRefreshEnable(false);
		list_material.setRefreshTime();
		list_material.setXListViewListener(this, 2);

		// Messages come from the adapters: 2 recounts custom rows, 4 recounts the current material
		// category, 3 recounts the root category of the AppBillItem in msg.obj.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// 刷新自定义清单的数目
				if (msg.what == 2) {

					// Custom quantities are summed into the last category entry, which is the
					// custom entry; for example rows of 2 and 3 show 5 on it.
					int quantity = 0;
					for (AppBillItem billitem : createBillSelfDefAdapter.list) {
						quantity += billitem.getQuantity();
					}
					AppMaterialCategory cat = catAdapter.list.get(catAdapter.list
							.size() - 1);
					cat.setQuantity(quantity);
					catAdapter.notifyDataSetChanged();
					// 重新统计
					resetTotalNum();
				}
				// 数量变更
				else if (msg.what == 4) {
					// materialAdapter.list is the cached list of curCategoryId, so its material
					// totals give that category's count.
					AppMaterialCategory cat = null;
					for (AppMaterialCategory tmpCat : catAdapter.list) {
						if (tmpCat.getId().equals(curCategoryId)) {
							cat = tmpCat;
							break;
						}
					}
					cat.setQuantity(0);
					for (AppMaterial material : materialAdapter.list) {
						cat.setQuantity(cat.getQuantity() + material.getQuantity());
					}

					catAdapter.notifyDataSetChanged();
					materialAdapter.notifyDataSetChanged();
					// 重新统计
					resetTotalNum();
				}
				// 刷新清单项所属分类的数量
				else if (msg.what == 3) {

					Long catId = ((AppBillItem) msg.obj).getRootCatId();
					AppMaterialCategory cat = null;
					for (AppMaterialCategory tmpCat : catAdapter.list) {
						if (tmpCat.getId().equals(catId)) {
							cat = tmpCat;
							break;
						}
					}
					List<AppMaterial> materials = mpCatMaterials.get(catId);

					// A category whose materials are loaded is counted from them; otherwise its
					// count comes from edited-bill items still waiting in updateBillItems with the
					// same root id.
					if (materials != null && cat != null) {
						int quantity = 0;
						for (AppMaterial material : materials) {
							quantity += material.getQuantity();
						}
						cat.setQuantity(quantity);
						catAdapter.notifyDataSetChanged();
					} else if (cat != null) {
						int quantity = 0;
						for (AppBillItem billItem : updateBillItems.values()) {
							if (billItem.getRootCatId() != null
									&& billItem.getRootCatId().compareTo(
											cat.getId()) == 0) {
								quantity += billItem.getQuantity();
							}
						}
						cat.setQuantity(quantity);
						catAdapter.notifyDataSetChanged();
					}

					// 重新统计
					resetTotalNum();
				}
			}
		};

		// All adapters share this handler, so every quantity change flows back through it into the
		// category counts and resetTotalNum.
		createBillSelfDefAdapter.parentHandler = handler;

		billService = new BillService(getActivity());
		// Each service reports to OnMessageResponse, which tells the requests apart by URL.
		billService.addBizResponseListener(this);
		materialService = new MaterialService(getActivity());
		materialService.addBizResponseListener(this);
		materialCategoryService = new MaterialCategoryService(getActivity());
		materialCategoryService.addBizResponseListener(this);

		materialAdapter = new MaterialListAdapter(getActivity());
		materialAdapter.parentHandler = handler;
		list_material.setAdapter(materialAdapter);

		createBillSelectedMaterialsListAdapter = new CreateBillSelectedMaterialsListAdapter(
				getActivity());
		createBillSelectedMaterialsListAdapter.parentHandler = handler;
		list_seledmat.setAdapter(createBillSelectedMaterialsListAdapter);

		catAdapter = new MaterialCategoryAdapter(getActivity());
		catAdapter.parentHandler = handler;
		list_category.setAdapter(catAdapter);
		// Requesting root categories starts everything else; the edit-mode bill fetch is chained
		// from its response.
		materialCategoryService.root();
		return view;
	}

	/**
	 * The total is the sum of the category counts, so it is only right when every category count
	 * is current.
	 */
	public void resetTotalNum() {
		int total = 0;
		for (AppMaterialCategory cat : catAdapter.list) {
			total += cat.getQuantity();
		}

		tv_quantity.setText(String.valueOf(total));
	}

	/**
	 * Uses the pagination and curCategoryId fields as they stand, so callers set both first.
	 */
	public void loadData() {
		materialService.list(curCategoryId, pagination);
	}

	/**
	 * Keyed by category id; lists and paginations live as long as the fragment, and clear() zeroes
	 * quantities but keeps the entries.
	 */
	private Map<Long, List<AppMaterial>> mpCatMaterials = new HashMap<Long, List<AppMaterial>>();
	private Map<Long, Pagination> mpCatPage = new HashMap<Long, Pagination>();

	/**
	 * Points at the current category's entry in mpCatPage, so onLoadMore advances that category's
	 * page.
	 */
	private Pagination pagination = new Pagination();
	private Long curCategoryId = null;

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		if (url.endsWith("/materialcategory/roots.jhtm")) {
			list_category.stopRefresh();

			ListResponse<AppMaterialCategory> resp = (ListResponse<AppMaterialCategory>) response;
			// Entries are appended in order contact, server roots, custom; handler message 2
			// relies on the custom entry being last.
			AppMaterialCategory first = new AppMaterialCategory();
			first.setId(-1L);
			first.setName("联系人");
			catAdapter.list.add(first);
			catAdapter.list.addAll(resp.data);
			AppMaterialCategory last = new AppMaterialCategory();
			last.setId(-2L);
			last.setName("自定义");
			catAdapter.list.add(last);
			
			// Selects the contact entry and shows the receiver form first.
			catAdapter.selectedPosition = 0;
			catAdapter.notifyDataSetChanged();

			createBillReceiver.setVisibility(View.VISIBLE);
			list_material.setVisibility(View.GONE);
			createBillSelfDef.setVisibility(View.GONE);
			
			// 修改
			if (updateBillId>=0) {
				billService.view(updateBillId);
			}
			
		} else if (url.endsWith("/material/list.jhtm")) {
			ListResponse<AppMaterial> resp = (ListResponse<AppMaterial>) response;

			// Each spec string becomes an AppMaterialSpec; its quantity is taken from an
			// edited-bill item keyed sn_spec (sn "A1", spec "L" gives "A1_L"), and the match is
			// removed so getSelectedItems does not add that item twice.
			for (AppMaterial material : resp.data) {
				for (String spec : material.getSpecs()) {
					AppMaterialSpec appSpec = new AppMaterialSpec();
					appSpec.setSpec(spec);
					appSpec.setQuantity(0);
					if (updateBillItems.get(material.getSn() + "_" + spec) != null) {
						appSpec.setQuantity(updateBillItems.get(material.getSn() + "_" + spec).getQuantity());
						updateBillItems.remove(material.getSn() + "_" + spec );
					}
					appSpec.setMaterial(material);
					material.getAppSpecs().add(appSpec);
					// The material's total is recomputed after each spec is added.
					material.recalQuantity();
				}
			}

			// The page is appended to the adapter list, which is the same instance cached in
			// mpCatMaterials for the current category.
			materialAdapter.list.addAll(resp.data);
			materialAdapter.notifyDataSetChanged();
			
		}
		else if (url.endsWith("/bill/view.jhtm")) {
			SignalDataResponse<AppBill> resp = (SignalDataResponse<AppBill>) response;
			updatedBill = resp.data;
			
			int total = 0;
			int selfDefTotal = 0;
			// An item with a blank sn is a custom row; the others wait in updateBillItems until
			// their material page loads.
			for (AppBillItem billItem : updatedBill.getAppBillItems()) {
				total+=billItem.getQuantity();
				
				if (StringUtils.isBlank(billItem.getSn())) {
					selfDefBillItems.add(billItem);
					selfDefTotal+=billItem.getQuantity();
				}	else {
					updateBillItems.put(billItem.getSn()+"_"+billItem.getSpec(), billItem);
				}	
			}
			
			// Contact gets 0, custom gets the custom sum, and each other category sums the items
			// whose rootCatId equals its id.
			for (AppMaterialCategory cat : catAdapter.list) {
				int num = 0;
				
				if (cat.getId()!=-1) {
					if (cat.getId()==-2){
						num = selfDefTotal;
					} else {
						for (AppBillItem billItem : updatedBill.getAppBillItems()) {
							if (billItem.getRootCatId() != null
									&& billItem.getRootCatId().compareTo(
											cat.getId()) == 0) {
								num += billItem.getQuantity();
							}
						}
					}					 
				}
				cat.setQuantity(num);
			}
			
			catAdapter.notifyDataSetChanged();
			
			// The total counts every bill item directly rather than summing category counts.
			tv_quantity.setText(String.valueOf(total));
			
			et_address.setText(updatedBill.getAddress());
			et_area.setText(updatedBill.getAreaName());
			// Restoring areaId lets submit pass without picking the region again.
			areaId = updatedBill.getAreaId();
			et_communityName.setText(updatedBill.getCommunityName());
			et_consignee.setText(updatedBill.getConsignee());
			et_phone.setText(updatedBill.getPhone());
		}
		else if (url.endsWith("/bill/create.jhtm")) {
			// After a create, selections and receiver fields are reset, then the bill info screen
			// opens with shareAtOnce; its result arrives as BILL_INFO_BACK.
			MyToastView.toast(getActivity(), "创建成功");
			SignalDataResponse<AppBill> resp = (SignalDataResponse<AppBill>) response;

			Intent intent = new Intent(getActivity(), BillInfoActivity.class);
			intent.putExtra("id", resp.data.getId());
			intent.putExtra("shareAtOnce", true);

			clear();
			clearAddress();			

			startActivityForResult(intent, BILL_INFO_BACK);
		}
		else if (url.endsWith("/bill/update.jhtm")) {
			// After an update, the bill info screen opens with no result expected and the form is
			// kept.
			MyToastView.toast(getActivity(), "修改成功");
			SignalDataResponse<AppBill> resp = (SignalDataResponse<AppBill>) response;
			
			Intent intent = new Intent(getActivity(), BillInfoActivity.class);
			intent.putExtra("id", resp.data.getId());
			
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(int id) {
		// Clearing materialAdapter.list also empties the cached list for the current category,
		// since both are one instance.
		pagination.page = 1;
		materialAdapter.list.clear();
		loadData();
	}

	@Override
	public void onLoadMore(int id) {
		pagination.page++;
		loadData();
	}

	private View createBillReceiver = null;
	private View createBillSelfDef = null;
	private View selectedMaterials = null;
	private TextView tv_quantity = null;
	private Button btn_modbill = null;
	private EditText et_area = null;
	private EditText et_address = null;
	private EditText et_communityName = null;
	private EditText et_consignee = null;
	private EditText et_phone = null;
	private AppBill updatedBill = null;
	private Long updateBillId = null;
	private Map<String, AppBillItem> updateBillItems = new HashMap<String, AppBillItem>();
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fl_selectedMaterials:
			// Opening the panel rebuilds its list with getSelectedItems(false), so each item
			// carries its material reference.
			if (selectedMaterials.getVisibility() == View.GONE) {
				if (parentHandler != null)
					parentHandler.sendEmptyMessage(1);
				selectedMaterials.setVisibility(View.VISIBLE);
				createBillSelectedMaterialsListAdapter.list = getSelectedItems(false);
				createBillSelectedMaterialsListAdapter.notifyDataSetChanged();
				btn_modbill.setText("确定修改");
			} else {
				if (parentHandler != null)
					parentHandler.sendEmptyMessage(2);
				selectedMaterials.setVisibility(View.GONE);
				btn_modbill.setText("修改清单");
			}
			break;
		// A tap on the panel itself closes it.
		case R.id.selectedMaterials:
			if (parentHandler != null)
				parentHandler.sendEmptyMessage(2);
			selectedMaterials.setVisibility(View.GONE);
			break;
		case R.id.btn_modbill:
			if (selectedMaterials.getVisibility() == View.GONE) {
				if (parentHandler != null)
					parentHandler.sendEmptyMessage(1);
				selectedMaterials.setVisibility(View.VISIBLE);
				createBillSelectedMaterialsListAdapter.list = getSelectedItems(false);
				createBillSelectedMaterialsListAdapter.notifyDataSetChanged();
				btn_modbill.setText("确定修改");
			} else {
				if (parentHandler != null)
					parentHandler.sendEmptyMessage(2);
				selectedMaterials.setVisibility(View.GONE);
				btn_modbill.setText("修改清单");
			}

			break;
			
		case R.id.btn_createbill:
			// Checks run in order: area, community, address, consignee, phone, then items; each
			// form failure clicks position 1, the contact entry, so the receiver form is shown.
			if (areaId == null || areaId == -1) {
				MyToastView.toast(getActivity(), "请选择省市区");
				list_category.performItemClick(list_category.getChildAt(1), 1,
						list_category.getItemIdAtPosition(1));
				break;
			}
			if (et_communityName.getText().toString().trim().length() == 0) {
				list_category.performItemClick(list_category.getChildAt(1), 1,
						list_category.getItemIdAtPosition(1));
				MyToastView.toast(getActivity(), "请填写小区名称");
				break;
			}

			if (et_address.getText().toString().trim().length() == 0) {
				list_category.performItemClick(list_category.getChildAt(1), 1,
						list_category.getItemIdAtPosition(1));
				MyToastView.toast(getActivity(), "请填写地址");
				break;
			}

			if (et_consignee.getText().toString().trim().length() == 0) {
				list_category.performItemClick(list_category.getChildAt(1), 1,
						list_category.getItemIdAtPosition(1));
				MyToastView.toast(getActivity(), "请填写联系人姓名");
				break;
			}

			if (et_phone.getText().toString().trim().length() == 0) {
				list_category.performItemClick(list_category.getChildAt(1), 1,
						list_category.getItemIdAtPosition(1));
				MyToastView.toast(getActivity(), "请填写联系人电话");
				break;
			}

			// Items built for submit leave the material reference unset.
			List<AppBillItem> selectedBillItems = getSelectedItems(true);
			if (selectedBillItems.size() == 0) {
				MyToastView.toast(getActivity(), "请选择物料");
				break;
			}

			AppBill bill = new AppBill();
			bill.setAreaId(areaId);
			bill.setCommunityName(et_communityName.getText().toString());
			bill.setConsignee(et_consignee.getText().toString());
			bill.setPhone(et_phone.getText().toString());
			bill.setAddress(et_address.getText().toString());
			bill.setAppBillItems(selectedBillItems);
			
			// 创建清单
			if (updateBillId < 0) {
				billService.create(bill);
			} else {
				// 修改清单
				bill.setId(updateBillId);
				billService.update(bill);
			}
			
			break;
		// The area row and its text field both open the region picker.
		case R.id.fl_area:
			Intent intent = new Intent(getActivity(), RegionPickActivity.class);
			startActivityForResult(intent, REQUEST_REGION_PICK);
			break;
		case R.id.et_area:
			intent = new Intent(getActivity(), RegionPickActivity.class);
			startActivityForResult(intent, REQUEST_REGION_PICK);
			break;
		// Both clear controls zero every selection, close the panel and reset the button label.
		case R.id.img_clear:
			clear();

			if (parentHandler != null)
				parentHandler.sendEmptyMessage(2);
			selectedMaterials.setVisibility(View.GONE);

			btn_modbill.setText("修改清单");

			break;

		case R.id.tv_clear:
			clear();

			if (parentHandler != null)
				parentHandler.sendEmptyMessage(2);
			selectedMaterials.setVisibility(View.GONE);

			btn_modbill.setText("修改清单");

			break;
		case R.id.btnAddSelfDefBillItem:
			
			// Blank rows are skipped at submit until they have a non-blank name and a quantity
			// above 0.
			selfDefBillItems.add(new AppBillItem());
			createBillSelfDefAdapter.notifyDataSetChanged();
			
			break;
		}

	}
	
	/**
	 * A null areaId makes the next submit require a region pick.
	 */
	private void clearAddress() {
		et_area.setText("");
		et_address.setText("");
		et_communityName.setText("");
		et_consignee.setText("");
		et_phone.setText("");
		areaId = null;		
	}
	
	/**
	 * Quantities are zeroed on every cached material and spec while the lists stay cached; custom
	 * rows and unmatched edited-bill items are dropped, then counts and the total are reset.
	 */
	private void clear() {
		Iterator<Long> ite = mpCatMaterials.keySet().iterator();
		while (ite.hasNext()) {
			Long catId = ite.next();
			List<AppMaterial> materials = mpCatMaterials.get(catId);
			for (AppMaterial material : materials) {
				material.setQuantity(0);
				for (AppMaterialSpec spec : material.getAppSpecs()) {
					spec.setQuantity(0);
				}
			}
		}
		
		if (updateBillItems != null) {
			updateBillItems.clear();
		}
		// selfDefBillItems is the adapter's list, so the custom view empties too and no blank row
		// is added back.
		selfDefBillItems.clear();

		for (AppMaterialCategory cat : catAdapter.list) {
			cat.setQuantity(0);
		}
		catAdapter.notifyDataSetChanged();
		resetTotalNum();
		materialAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_REGION_PICK) {
			if (data != null) {
				// A null data intent leaves the previous area in place; a result without
				// "regionId" stores -1.
				areaId = data.getLongExtra("regionId", -1L);
				String fullRegionName = data.getStringExtra("fullRegionName");
				et_area.setText(fullRegionName);
			}
		} else if (requestCode == CreateBillFragment.BILL_INFO_BACK) {

			// On RESULT_OK the host receives message 3 with R.id.tv_mybills as its object.
			if (resultCode == getActivity().RESULT_OK) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = R.id.tv_mybills;

				parentHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Closes the panel like the close click does, but leaves the button label as it is.
	 */
	public void hideSelectedMaterials() {
		if (parentHandler != null)
			parentHandler.sendEmptyMessage(2);
		selectedMaterials.setVisibility(View.GONE);
	}

	/**
	 * Items are gathered in order: one per spec with quantity above 0 from loaded materials, then
	 * edited-bill items not yet matched, then custom rows; a material with specs S=2 and M=0
	 * yields one item, S with quantity 2.
	 */
	private List<AppBillItem> getSelectedItems(boolean forCreate) {
		List<AppBillItem> selectedItems = new ArrayList<AppBillItem>();
		Iterator<Long> ite = mpCatMaterials.keySet().iterator();
		while (ite.hasNext()) {
			Long catId = ite.next();
			List<AppMaterial> materials = mpCatMaterials.get(catId);

			for (AppMaterial material : materials) {
				// The material total is checked first so that materials with nothing chosen are
				// skipped without looking at their specs.
				if (material.getQuantity() > 0) {
					for (AppMaterialSpec spec : material.getAppSpecs()) {
						if (spec.getQuantity() > 0) {

							AppBillItem billItem = new AppBillItem();
							// The cache key is the category id shown in the category list, so
							// rootCatId ties the item back to that category's count.
							billItem.setRootCatId(catId);
							billItem.setQuantity(spec.getQuantity());
							billItem.setSpec(spec.getSpec());
							billItem.setName(material.getName());
							billItem.setImage(material.getImage());
							billItem.setSn(material.getSn());
							// 创建不需要material
							if (!forCreate)
								billItem.setMaterial(material);

							selectedItems.add(billItem);
						}
					}
				}
			}
		}
		
		// Edited-bill items whose materials were never loaded are sent as they came from the
		// server.
		if (updateBillItems != null) {
			Iterator<String> keyIte = updateBillItems.keySet().iterator();
			while (keyIte.hasNext()) {
				String sn = keyIte.next();
				selectedItems.add(updateBillItems.get(sn));
			}
		}

		// Every custom row gets rootCatId -2 in place, including rows that are then left out for a
		// blank name or a zero quantity.
		for (AppBillItem billitem : selfDefBillItems) {
			// 强制为自定义
			billitem.setRootCatId(-2L);
			
			if (StringUtils.isNotBlank(billitem.getName()) 
					&& billitem.getQuantity()>0) {
				selectedItems.add(billitem);
			}
		}
		return selectedItems;
	}
}
