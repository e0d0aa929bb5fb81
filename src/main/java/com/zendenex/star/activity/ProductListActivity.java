/*
 * Shows a paged, pull-to-refresh product list filtered by the category and point range taken from
 * the launching Intent, sorted by the current orderType, and fetched through ProductService.list
 * with the shared pagination. Sort buttons, the filter popup and pull-to-refresh all go through
 * reload(), which resets to page 1 and empties the adapter before fetching, while load-more only
 * advances the page. Each reply is appended in OnMessageResponse, which dispatches service replies
 * by URL suffix. One Handler takes open and add-to-cart requests from the adapter and the chosen
 * values from the filter popup. Adding to the cart needs a logged-in member; otherwise a login
 * confirmation popup appears.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.SearchResultAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.popup.ProductFilterPopup;
import com.zendenex.star.protocol.AppProduct;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.service.CartService;
import com.zendenex.star.service.ProductCategoryService;
import com.zendenex.star.service.ProductService;

import java.util.Map;

/**
 * 礼品列表：按分类、积分区间筛选，按综合/销量/积分/最新排序，大图与列表两种显示
 */
public class ProductListActivity extends BaseActivity implements BizResponse, XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Code the filter popup posts back with its chosen values; it shares msgHandler with the
	 * adapter's codes, so it has to differ from them.
	 */
	private static final int MSG_FILTER = 5;
	/**
	 * Reply code handed to LoginConfirmPopup when it is created.
	 */
	private static final int MSG_LOGIN = 6;

	private ProductService productService;
	private CartService cartService;
	private XListView list_product;
	private SearchResultAdapter adapter;
	private View null_pager;
	private TextView tv_listtype;
	private TextView tv_order_top;
	private TextView tv_order_sales;
	private TextView tv_order_point;
	private TextView tv_order_date;

	/**
	 * Filter values; each is null when the Intent carries no such extra or the popup clears it.
	 */
	private Long productCategoryId;
	private Long startPoint;
	private Long endPoint;
	/**
	 * Starts on the same sort whose button onCreate highlights, so the label and the first request
	 * agree.
	 */
	private AppProduct.OrderType orderType = AppProduct.OrderType.topDesc;
	/**
	 * Shared page counter: reload() sets it to 1 and onLoadMore() adds one, so a load-more fetches
	 * the page after the last one requested.
	 */
	private Pagination pagination = new Pagination();

	private Handler msgHandler;
	private ProductFilterPopup productFilterPopup = null;
	private LoginConfirmPopup loginConfirmPopup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);

		// getSerializableExtra gives null when the extra is absent; a present extra must be a Long
		// or the cast throws.
		productCategoryId = (Long) getIntent().getSerializableExtra("productCategoryId");
		startPoint = (Long) getIntent().getSerializableExtra("startPoint");
		endPoint = (Long) getIntent().getSerializableExtra("endPoint");

		findViewById(R.id.top_view_back).setOnClickListener(this);
		findViewById(R.id.tv_filter).setOnClickListener(this);
		tv_listtype = (TextView) findViewById(R.id.tv_listtype);
		tv_listtype.setOnClickListener(this);
		tv_order_top = (TextView) findViewById(R.id.tv_order_top);
		tv_order_sales = (TextView) findViewById(R.id.tv_order_sales);
		tv_order_point = (TextView) findViewById(R.id.tv_order_point);
		tv_order_date = (TextView) findViewById(R.id.tv_order_date);
		tv_order_top.setOnClickListener(this);
		tv_order_sales.setOnClickListener(this);
		tv_order_point.setOnClickListener(this);
		tv_order_date.setOnClickListener(this);
		null_pager = findViewById(R.id.null_pager);

		list_product = (XListView) findViewById(R.id.list_product);
		// Load-more stays off until a reply reports more pages; OnMessageResponse switches it on.
		list_product.setPullLoadEnable(false);
		list_product.setPullRefreshEnable(true);
		list_product.setRefreshTime();
		list_product.setXListViewListener(this, R.id.list_product);
		adapter = new SearchResultAdapter(this);
		list_product.setAdapter(adapter);

		// what: 1 打开礼品, 2 加入礼品车, 5 筛选
		msgHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SearchResultAdapter.HANDLER_REQUEST_TYPE_OPEN_PROD) {
					AppProduct product = (AppProduct) msg.obj;
					Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
					intent.putExtra("productId", product.getId());
					startActivity(intent);
				} else if (msg.what == SearchResultAdapter.HANDLER_REQUEST_TYPE_ADD_CART) {
					if (Session.chkIsMemberLogin()) {
						// Adds one unit; the confirmation toast comes later from the
						// /cart/add.jhtm reply.
						cartService.addCartItem(((AppProduct) msg.obj).getId(), 1);
					} else {
						// The popup is built on first use and reused, keeping msgHandler and
						// MSG_LOGIN fixed for its lifetime.
						if (loginConfirmPopup == null) {
							loginConfirmPopup = new LoginConfirmPopup(ProductListActivity.this, msgHandler, MSG_LOGIN);
						}
						loginConfirmPopup.setMessage("请先登录后再加入礼品车");
						loginConfirmPopup.showAsDropDown(list_product);
					}
				} else if (msg.what == MSG_FILTER) {
					Map<String, Object> param = (Map<String, Object>) msg.obj;
					// The popup gives point bounds as strings; toLong turns " 200 " into 200 and a
					// blank or non-numeric text such as "abc" into null, so a bad entry drops that
					// bound.
					startPoint = toLong((String) param.get("startPoint"));
					endPoint = toLong((String) param.get("endPoint"));
					// The point bounds are always replaced, but the category changes only when the
					// popup supplies one.
					if (param.get("productCategoryId") != null) {
						productCategoryId = (Long) param.get("productCategoryId");
					}
					reload();
				}
			}
		};
		// Must be set before any row can post a message, because the adapter sends through this
		// handler.
		adapter.parentHandler = msgHandler;

		productService = new ProductService(this);
		productService.addBizResponseListener(this);
		cartService = new CartService(this);
		cartService.addBizResponseListener(this);

		selectOrder(tv_order_top);
		loadData();
	}

	/**
	 * Trims first, so whitespace alone counts as empty; NumberFormatException is caught so any
	 * unparsable text yields null.
	 */
	private static Long toLong(String s) {
		try {
			return s == null || s.trim().length() == 0 ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void loadData() {
		productService.list(null, null, productCategoryId, startPoint, endPoint, orderType, pagination);
	}

	private void reload() {
		// The page is reset and rows cleared before fetching, because the reply only appends;
		// otherwise page 1 of the new query would follow the old rows.
		pagination.page = 1;
		adapter.list.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}

	private void selectOrder(TextView selected) {
		TextView[] all = {tv_order_top, tv_order_sales, tv_order_point, tv_order_date};
		for (TextView tv : all) {
			// Exactly one of the four sort labels gets the highlight colour; the rest get the grey
			// one.
			tv.setTextColor(tv == selected ? Color.rgb(51, 205, 114) : Color.rgb(100, 100, 100));
		}
	}

	private void showFilter() {
		if (productFilterPopup == null) {
			productFilterPopup = new ProductFilterPopup(this, msgHandler, MSG_FILTER);
		}
		productFilterPopup.showAsDropDown(list_product);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.tv_filter:
			// The roots reply calls showFilter(), so the popup opens once the categories arrive;
			// each such click builds a new service.
			if (ProductCategoryService.rootProductCategories == null) {
				// 分类还没取到（礼品首页没取成功），先取分类再弹出
				ProductCategoryService productCategoryService = new ProductCategoryService(this);
				productCategoryService.addBizResponseListener(this);
				productCategoryService.root(1L);
			} else {
				showFilter();
			}
			break;
		case R.id.tv_listtype:
			// The label shows the mode a tap will switch to, not the current one.
			if (adapter.listType == SearchResultAdapter.LIST_TYPE_TABLE) {
				adapter.listType = SearchResultAdapter.LIST_TYPE_LIST;
				tv_listtype.setText("大图");
			} else {
				adapter.listType = SearchResultAdapter.LIST_TYPE_TABLE;
				tv_listtype.setText("列表");
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_order_top:
			orderType = AppProduct.OrderType.topDesc;
			// Clears any arrow left from point sorting, since arrows appear only while sorting by
			// points.
			tv_order_point.setText("积分");
			selectOrder(tv_order_top);
			reload();
			break;
		case R.id.tv_order_sales:
			orderType = AppProduct.OrderType.salesDesc;
			tv_order_point.setText("积分");
			selectOrder(tv_order_sales);
			reload();
			break;
		case R.id.tv_order_point:
			// 再点一次切换升序/降序
			if (orderType == AppProduct.OrderType.pointAsc) {
				orderType = AppProduct.OrderType.pointDesc;
				tv_order_point.setText("积分↓");
			} else {
				orderType = AppProduct.OrderType.pointAsc;
				tv_order_point.setText("积分↑");
			}
			selectOrder(tv_order_point);
			reload();
			break;
		case R.id.tv_order_date:
			orderType = AppProduct.OrderType.dateDesc;
			tv_order_point.setText("积分");
			selectOrder(tv_order_date);
			reload();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		if (url.endsWith("/product/list.jhtm")) {
			list_product.stopRefresh();
			list_product.stopLoadMore();
			ListResponse<AppProduct> resp = (ListResponse<AppProduct>) response;
			// Appends to whatever is shown; page 1 starts from an empty list only because reload()
			// cleared it.
			adapter.list.addAll(resp.data);
			adapter.notifyDataSetChanged();
			// Load-more is enabled only when the reply has pagination info and hasMore() is true;
			// a missing paginated field disables it.
			list_product.setPullLoadEnable(resp.paginated != null && resp.paginated.hasMore());
			// The empty view appears only when nothing at all has been loaded, not when one page
			// comes back empty.
			null_pager.setVisibility(adapter.list.size() == 0 ? View.VISIBLE : View.GONE);
		} else if (url.endsWith("/productcategory/roots.jhtm")) {
			showFilter();
		} else if (url.endsWith("/cart/add.jhtm")) {
			MyToastView.toast(this, "已加入礼品车");
		}
	}

	@Override
	public void onRefresh(int id) {
		reload();
	}

	@Override
	public void onLoadMore(int id) {
		// Advances the shared counter before fetching, so the reply is appended after the earlier
		// pages.
		pagination.page++;
		loadData();
	}
}
