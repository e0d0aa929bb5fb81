/*
 * Builds a points-exchange screen that lists hot products under a header showing login state, the
 * member's total points and a grid of product categories. If there is no network when the view is
 * created, it shows a no-network view whose retry message rebuilds the "tab_four" tab. Otherwise
 * it registers itself as the callback for four services and asks for member info (only when logged
 * in), the root categories and the first hot-product page. OnMessageResponse routes each reply by
 * URL suffix. One Handler takes the coded messages from popups and the adapter and opens the
 * product list or detail screens. Category and product taps go through only for a logged-in,
 * loaded and approved member.
 */
package com.zendenex.star.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.fragment.BaseFragment;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.MyPointsActivity;
import com.zendenex.star.activity.OrderListActivity;
import com.zendenex.star.activity.ProductDetailActivity;
import com.zendenex.star.activity.ProductListActivity;
import com.zendenex.star.adapter.HotProductListAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.component.Util;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.popup.ProductFilterPopup;
import com.zendenex.star.popup.ServerRegionPopup;
import com.zendenex.star.protocol.AppMemberCompany;
import com.zendenex.star.protocol.AppProduct;
import com.zendenex.star.protocol.AppProductCategory;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.PointResponse;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.CompanyService;
import com.zendenex.star.service.MemberService;
import com.zendenex.star.service.MenuAnalyseService;
import com.zendenex.star.service.ProductCategoryService;
import com.zendenex.star.service.ProductService;
import com.zendenex.star.util.ImageUtils;

import java.util.List;
import java.util.Map;

/**
 * BizResponse receives service replies, OnClickListener serves the title bar and header clicks,
 * and IXListViewListener receives pull-to-refresh and load-more from the hot product list.
 */
public class PointExchangeFragment extends BaseFragment implements BizResponse, View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Built in onCreateView and shared with every popup, the adapter and the no-network view. In
	 * the online branch, the message codes are 1 for the filter result, 3 for the region pick, 4
	 * for the no-network retry, 6 for a product tap and 7 for a category tap; codes 2 and 5 do
	 * nothing.
	 */
	private Handler handler;

	private TextView tv_filter;
	private ProductFilterPopup productFilterPopup = null;
	/**
	 * Filled only from the /member/info.jhtm reply. Until that arrives, a logged-in user's taps
	 * still get the login popup.
	 */
	private Member member = null;

	private TextView tv_cityname;
	private ServerRegionPopup serverRegionPopup = null;
	private ProductCategoryService productCategoryService;
	private LinearLayout ll_prodcat;
	/**
	 * Read and reset to null by message 3, so a selection opens the product list at most once.
	 */
	private AppProductCategory selectedappProductCategory = null;
	private ProductService productService;
	private MemberService memberService;
	/**
	 * The first onResume skips reload() because onCreateView has just requested member info.
	 */
	private boolean firstResume = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View null_pager;
	private LinearLayout ll_nologin;
	private LinearLayout ll_login;
	private XListView list_hotprods;
	private LoginConfirmPopup loginConfirmPopup = null;
	private TextView tv_point = null;
	private HotProductListAdapter hotProductListAdapter = null;
	/**
	 * Paging state shared by onRefresh, onLoadMore and the onResume reload. Page is reset to 1
	 * before each fresh fetch and incremented for each next page.
	 */
	private Pagination hotProdPagination = new Pagination();
	private CompanyService companyService;
	private MenuAnalyseService menuAnalyseService;

	/**
	 * Static, so code outside this instance can ask for a refetch; the next onResume with network
	 * consumes it and clears it.
	 */
	public static boolean reloadHotProd = false;

	/**
	 * False means onCreateView returned the no-network view and the list, header and service
	 * fields were never assigned, so onResume must not touch them.
	 */
	private boolean isNetWorkEnable = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// Offline at creation: here message 1 only rebuilds the tab, unlike the online handler
		// where 1 means a filter result.
		if (!Util.isNetworkAvailable(getActivity())) {
			isNetWorkEnable = false;
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						TabsFragment.tabsFragment.recreateTab("tab_four");
					}
				}
			};			
			view = getNoWifiView(inflater, handler, 1);				
		}else{
			isNetWorkEnable = true;			
			handler = new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// 筛选
						Map<String, Object> param = (Map<String, Object>) msg.obj;
						Long startPoint =null;
						Long endPoint = null;
						String start = (String) param.get("startPoint");
						if(start!=null&&!"".equals(start)){
							startPoint = Long.valueOf(start);
						}
						String end = (String) param.get("endPoint");
						if(end!=null&&!"".equals(end)){
							endPoint = Long.valueOf(end);
						}
						// A direct cast, so the filter popup must put a Long or null under this
						// key.
						Long productCategoryId = (Long) param
								.get("productCategoryId");

						Intent intent = new Intent(getActivity(),
								ProductListActivity.class);
						intent.putExtra("productCategoryId", productCategoryId);
						intent.putExtra("startPoint", startPoint);
						intent.putExtra("endPoint", endPoint);
						getActivity().startActivity(intent);
					} else if (msg.what == 2) {

					} else if (msg.what == 3) {
						if (selectedappProductCategory != null) {
							Intent intent = new Intent(getActivity(),
									ProductListActivity.class);
							intent.putExtra("productCategoryId",
									selectedappProductCategory.getId());
							selectedappProductCategory = null;
							getActivity().startActivity(intent);	
						}
					} else if (msg.what == 4) {
						TabsFragment.tabsFragment.recreateTab("tab_four");
					} else if (msg.what == 5) {
						
					} else if (msg.what == 6){
						// Each detail tap needs a login, a loaded member and a TRUE isApproved
						// flag; without approval only a toast is shown.
						if (Session.chkIsMemberLogin()
								&& member != null) {
							// isApproved is a Boolean, so null is handled as not approved rather
							// than unboxed.
							if (member.isApproved!=null&&member.isApproved) {
								AppProduct appProduct = (AppProduct) msg.obj;
								Intent intent = new Intent(getActivity(),
										ProductDetailActivity.class);
								intent.putExtra("productId", appProduct.getId());
								startActivity(intent);
							} else {
								MyToastView.toast(getActivity(),"服务完成、积分到账后才可查看礼品哦！");								
							}
						} else {
							// Created once and reused. It reports back with code 5, which this
							// handler ignores.
							if (loginConfirmPopup == null) {
								loginConfirmPopup = new LoginConfirmPopup(
										getActivity(), handler, 5);
							}
							loginConfirmPopup.setMessage("请先登录后再查看礼品");
							loginConfirmPopup.showAsDropDown(tv_cityname);
						}						
					} else if (msg.what == 7) {
						AppProductCategory appProdCat = (AppProductCategory) msg.obj;

						// Analytics are saved before the login check, so every category tap is
						// counted, even refused ones.
						menuAnalyseService.saveAnalyse("积分兑换-"+appProdCat.getName());

						if (Session.chkIsMemberLogin()
								&& member != null) {
							if (member.isApproved!=null&&member.isApproved) {
								Intent intent = new Intent(getActivity(),
										ProductListActivity.class);
								intent.putExtra("productCategoryId", appProdCat.getId());
								getActivity().startActivity(intent);								
							} else {
								MyToastView.toast(getActivity(),"服务完成、积分到账后才可查看礼品哦！");								
							}
						} else {
							if (loginConfirmPopup == null) {
								loginConfirmPopup = new LoginConfirmPopup(
										getActivity(), handler, 5);
							}
							loginConfirmPopup.setMessage("请先登录后再查看礼品");
							loginConfirmPopup.showAsDropDown(tv_cityname);
						}
					}
				}
			};
			// Network is checked again after the handler exists. If it is gone, the no-network
			// view retries with code 4, which rebuilds the tab.
			if (!Util.isNetworkAvailable(getActivity())) {
				isNetWorkEnable = false;
				view = getNoWifiView(inflater, handler, 4);
			}else{
				view = inflater.inflate(R.layout.pointexchange_list, null);

				tv_filter = (TextView) view.findViewById(R.id.tv_filter);
				tv_filter.setOnClickListener(this);
				tv_cityname = (TextView) view.findViewById(R.id.tv_cityname);
				view.findViewById(R.id.ll_cityname).setOnClickListener(this);
				null_pager = view.findViewById(R.id.null_pager);
				TextView tv_noresult = (TextView)null_pager.findViewById(R.id.tv_noresult);
				tv_noresult.setText("抱歉，您没有积分，不能在线兑换礼品");

				View headView = inflater.inflate(R.layout.pointexchange_head,
						null);
				headView.findViewById(R.id.btn_login).setOnClickListener(this);
				ll_nologin = (LinearLayout) headView
						.findViewById(R.id.ll_nologin);
				ll_login = (LinearLayout) headView.findViewById(R.id.ll_login);
				headView.findViewById(R.id.ll_orderlist).setOnClickListener(
						this);
				headView.findViewById(R.id.ll_point).setOnClickListener(this);
				tv_point = (TextView) headView.findViewById(R.id.tv_point);
				ll_prodcat = (LinearLayout) headView
						.findViewById(R.id.ll_prodcat);

				list_hotprods = (XListView) view
						.findViewById(R.id.list_hotprods);
				// Pull-load starts off and is switched on only by a hotlist reply whose pagination
				// has more pages; refresh stays off.
				list_hotprods.setPullLoadEnable(false);
				list_hotprods.setPullRefreshEnable(false);
				list_hotprods.setRefreshTime();
				list_hotprods.setXListViewListener(this, R.id.list_hotprods);
				// The header goes in before setAdapter, which older ListView versions require.
				list_hotprods.addHeaderView(headView);


				SharedPreferences sp = getActivity().getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				Long point = sp.getLong("point", 0);

				productCategoryService = new ProductCategoryService(
						getActivity());
				productCategoryService.addBizResponseListener(this);
				menuAnalyseService = new MenuAnalyseService(getActivity());
				menuAnalyseService.addBizResponseListener(this);


				productService = new ProductService(getActivity());
				productService.addBizResponseListener(this);

				memberService = new MemberService(getActivity());
				memberService.addBizResponseListener(this);

				hotProductListAdapter = new HotProductListAdapter(getActivity());
				// Gives rows a way to post messages to this fragment's handler.
				hotProductListAdapter.parentHandler = handler;
				list_hotprods.setAdapter(hotProductListAdapter);

				// Three requests go out independently, and their replies may reach
				// OnMessageResponse in any order.
				if (Session.chkIsMemberLogin()) {
					memberService.getUserInfo(true,false);
				}
				productCategoryService.root(1L);
				productService.hotlist(hotProdPagination);				
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Offline instances skip all of this because ll_nologin, ll_login and the services are
		// null.
		if (isNetWorkEnable) {
			if (!firstResume) {
				this.reload();
			}
			firstResume = false;
			if (!Session.chkIsMemberLogin()) {
				ll_nologin.setVisibility(View.VISIBLE);
				ll_login.setVisibility(View.GONE);
			} else {
				ll_nologin.setVisibility(View.GONE);
				ll_login.setVisibility(View.VISIBLE);
			}
		}		
		// Clearing the list and resetting to page 1 stops the refetched first page from being
		// appended after stale rows.
		if (reloadHotProd && isNetWorkEnable) {
			hotProductListAdapter.list.clear();
			hotProductListAdapter.notifyDataSetChanged();
			hotProdPagination.page = 1;
			productService.hotlist(hotProdPagination);
			reloadHotProd = false;
		}
	}

	/**
	 * Re-fetches member info so the point total and approval state are current. The null check
	 * covers the offline case, where memberService is never created.
	 */
	public void reload() {
		if (Session.chkIsMemberLogin()&&memberService!=null) {
			memberService.getUserInfo(true,false);
		}
	}

	@Override
	public void OnMessageResponse(String url,Response jsonObject,AjaxStatus status) {
		// Replies are told apart by URL suffix, and each cast relies on that service returning the
		// matching response type.
		if(url.endsWith("/productcategory/roots.jhtm")){
			ListResponse<AppProductCategory> resp = (ListResponse<AppProductCategory>) jsonObject;
			displayProdCat(resp.data);
		}else if(url.endsWith("/member/info.jhtm")){
			SignalDataResponse<Member> resp = (SignalDataResponse<Member>) jsonObject;
			member = resp.data;
			// Points are summed over all companies: 120 and 30 show "150". If companys is null,
			// tv_point keeps its previous text.
			if(resp.data.companys!=null){
				long point = 0;
				for (AppMemberCompany c : resp.data.companys) {
					point += c.getPoint();
				}
				tv_point.setText(String.valueOf(point));	
			}
		}else if(url.endsWith("/member/member_point.jhtm")){
			PointResponse resp = (PointResponse) jsonObject;
		}else if(url.endsWith("/product/hotlist.jhtm")){
			ListResponse<AppProduct> resp = (ListResponse<AppProduct>)jsonObject;
			// Appends rather than replaces, so pages loaded by onLoadMore accumulate; callers that
			// restart at page 1 clear the list first.
			hotProductListAdapter.list.addAll(resp.data);
			hotProductListAdapter.notifyDataSetChanged();
			// Load-more is offered only while the server reports more pages, which keeps
			// onLoadMore from paging past the end.
			if (resp.paginated.hasMore()) {
				list_hotprods.setPullLoadEnable(true);
			} else {
				list_hotprods.setPullLoadEnable(false);
			}
		}
	}
	
	/**
	 * Lays categories out in rows of five product_cat_row views. For example, 7 categories give 2
	 * rows: a full one, then one with only slots 1 and 2 filled, with slots 3 to 5 left as
	 * inflated. Rows are appended without clearing ll_prodcat, so each call adds more rows.
	 */
	private void displayProdCat(List<AppProductCategory> data) {
		for (int i = 0; i < data.size(); i+=5) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.product_cat_row, null);
			if (data.size() > i) {
				LinearLayout ll = (LinearLayout)v.findViewById(R.id.ll_prodcat1);
				ImageView img = (ImageView)v.findViewById(R.id.img_prodcat1);
				ImageUtils.delayLoadImage(getActivity(), data.get(i).getImage(), img);
				TextView tv = (TextView)v.findViewById(R.id.tv_prodcat1);
				tv.setText(data.get(i).getName());
				ll.setOnClickListener(new ProdCatClick(data.get(i)));
			}
			if (data.size() > i+1) {
				LinearLayout ll = (LinearLayout)v.findViewById(R.id.ll_prodcat2);
				ImageView img = (ImageView)v.findViewById(R.id.img_prodcat2);
				ImageUtils.delayLoadImage(getActivity(), data.get(i+1).getImage(), img);
				TextView tv = (TextView)v.findViewById(R.id.tv_prodcat2);
				tv.setText(data.get(i+1).getName());
				ll.setOnClickListener(new ProdCatClick(data.get(i+1)));
			}
			if (data.size() > i+2) {
				LinearLayout ll = (LinearLayout)v.findViewById(R.id.ll_prodcat3);
				ImageView img = (ImageView)v.findViewById(R.id.img_prodcat3);
				ImageUtils.delayLoadImage(getActivity(), data.get(i+2).getImage(), img);
				TextView tv = (TextView)v.findViewById(R.id.tv_prodcat3);
				tv.setText(data.get(i+2).getName());
				ll.setOnClickListener(new ProdCatClick(data.get(i+2)));
				
			}
			if (data.size() > i+3) {
				LinearLayout ll = (LinearLayout)v.findViewById(R.id.ll_prodcat4);
				ImageView img = (ImageView)v.findViewById(R.id.img_prodcat4);
				ImageUtils.delayLoadImage(getActivity(), data.get(i+3).getImage(), img);
				TextView tv = (TextView)v.findViewById(R.id.tv_prodcat4);
				tv.setText(data.get(i+3).getName());
				ll.setOnClickListener(new ProdCatClick(data.get(i+3)));
			}
			if (data.size() > i+4) {
				LinearLayout ll = (LinearLayout)v.findViewById(R.id.ll_prodcat5);
				ImageView img = (ImageView)v.findViewById(R.id.img_prodcat5);
				ImageUtils.delayLoadImage(getActivity(), data.get(i+4).getImage(), img);
				TextView tv = (TextView)v.findViewById(R.id.tv_prodcat5);
				tv.setText(data.get(i+4).getName());
				ll.setOnClickListener(new ProdCatClick(data.get(i+4)));
				
			}
			ll_prodcat.addView(v);
		}
	}
	/**
	 * Click handler bound to one category, applying the same analytics and login/approval rules as
	 * handler message 7.
	 */
	private class ProdCatClick implements View.OnClickListener{
		private AppProductCategory cat;
		public ProdCatClick (AppProductCategory cat){
			this.cat = cat;
		}
		@Override
		public void onClick(View v) {

			menuAnalyseService.saveAnalyse("积分兑换-"+cat.getName());

			if (Session.chkIsMemberLogin()
					&& member != null) {
				if (member.isApproved!=null&&member.isApproved) {
					Intent intent = new Intent(getActivity(),
							ProductListActivity.class);
					intent.putExtra("productCategoryId", cat.getId());
					getActivity().startActivity(intent);								
				} else {
					MyToastView.toast(getActivity(),"服务完成、积分到账后才可查看礼品哦！");								
				}
			} else {
				if (loginConfirmPopup == null) {
					loginConfirmPopup = new LoginConfirmPopup(
							getActivity(), handler, 5);
				}
				loginConfirmPopup.setMessage("请先登录后再查看礼品");
				loginConfirmPopup.showAsDropDown(tv_cityname);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// ll_cityname opens the region popup, the login and point/order entries open their
		// activities, and tv_filter opens the filter popup. Region and filter popups are created
		// once and reused.
		switch (v.getId()) {
		case R.id.ll_cityname:
			if (serverRegionPopup == null) {
				serverRegionPopup = new ServerRegionPopup(getActivity(),
						handler, 3);
				serverRegionPopup.setTitle("选择城市");
			}
			serverRegionPopup.showAsDropDown(tv_cityname);
			break;
		case R.id.tv_noresult:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.btn_login:
			intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.ll_point:
			intent = new Intent(getActivity(), MyPointsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_orderlist:
			intent = new Intent(getActivity(), OrderListActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.tv_filter:
			if (productFilterPopup == null) {
				productFilterPopup = new ProductFilterPopup(getActivity(),
						handler, 1);
			}
			productFilterPopup.showAsDropDown(tv_filter);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
		// Refresh restarts from page 1 and clears the adapter so the reply is not appended to old
		// rows.
		hotProductListAdapter.list.clear();
		hotProductListAdapter.notifyDataSetChanged();
		hotProdPagination.page = 1;
		productService.hotlist(hotProdPagination);
	}

	@Override
	public void onLoadMore(int id) {
		// The page is advanced before the request, and the reply appends to the list.
		hotProdPagination.page++;
		productService.hotlist(hotProdPagination);
	}
}
