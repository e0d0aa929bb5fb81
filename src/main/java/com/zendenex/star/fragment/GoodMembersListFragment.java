/*
 * Shows a ranking of members for a selected city, switchable between weekly and monthly, with a
 * banner and grid of ads above it and a keyword search overlay on top. onCreateView builds the
 * views and the two services, then fires the first ranking and ads requests. Results come back
 * through OnMessageResponse, keyed on the request URL, and fill the adapters. The list widgets
 * call back into onRefresh and onLoadMore, which move a shared Pagination object before asking
 * again. A Handler connects popups and the list adapter back to this fragment by message code.
 */
package com.zendenex.star.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.fragment.BaseFragment;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.component.BGABanner.BGABanner;
import com.zendenex.star.R;
import com.zendenex.star.activity.GoodMemberActivity;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.adapter.GoodMembersListAdapter;
import com.zendenex.star.adapter.GoodMembersListBarItemsAdapter;
import com.zendenex.star.adapter.GoodMembersSearchAdapter;
import com.zendenex.star.component.Util;
import com.zendenex.star.listener.AdvClickListener;
import com.zendenex.star.popup.GoodMemberRulesPopup;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.popup.ServerRegionPopup;
import com.zendenex.star.protocol.AppAdvPosInfo;
import com.zendenex.star.protocol.AppCompany;
import com.zendenex.star.protocol.AppVariable;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.CompanyService;
import com.zendenex.star.service.GoodMemberService;
import com.zendenex.star.service.VariableService;
import com.zendenex.star.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Registered as listener on both XListViews: id 1 is the ranking list and id 2 the search list,
 * and onLoadMore branches on that id.
 */
public class GoodMembersListFragment extends BaseFragment implements BizResponse ,View.OnClickListener,XListView.IXListViewListener{
	private View null_pager;
	private View search_null_pager;

	private CompanyService companyService;

    private XListView list_goodmember;

    private GoodMembersListAdapter goodMembersListAdapter;
    private GoodMemberService goodMemberService;

    private ImageView img_fdj;
    private TextView tv_cancel;

    private Handler handler;
    private LinearLayout ll_head;

    /**
     * Stays null until onCreateView copies the session's default company, and is replaced when a
     * city is picked.
     */
    private Long selectedCompanyId = null;
    private ServerRegionPopup serverRegionPopup = null;
    private LoginConfirmPopup loginConfirmPopup = null;
    /**
     * The same object is passed to every ranking request, so the page number set here is what the
     * service sends next.
     */
    private Pagination pagination = new Pagination();
    private GoodMemberRulesPopup goodMemberRulesPopup = null;

    private VariableService variableService = null;
    
    private BGABanner bgaBanner;
	private GridView starbarItems;
	private List<AppAdvPosInfo> topAdvs = null;
	private List<AppAdvPosInfo> barItems = null;
	private GoodMembersListBarItemsAdapter goodMembersListBarItemsAdapter;
	
	private TextView tv_title = null;
	private LinearLayout ll_search_container = null;
	private EditText tv_search = null;
	private LinearLayout ll_searchresult = null;
	private XListView list_searchresult = null;
	private GoodMembersSearchAdapter goodMembersSearchAdapter = null;
	/**
	 * Holds the latest search box text; search responses for any other keyword are dropped against
	 * it.
	 */
	private String searchKeyword = "";
	private Pagination searchPagination = new Pagination();
	
	/**
	 * Only "week" or "month"; ll_switch flips between the two.
	 */
	private String rankingType = "week";

	private LinearLayout ll_switch = null;
	private TextView tv_switch = null;
	private TextView tv_membercount;
	
	private TextView tv_cityname;

    public GoodMembersListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (goodMembersListAdapter != null ) {
            goodMembersListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Without a network it returns a placeholder whose handler, on message 1, asks the tabs
     * fragment to rebuild this tab. Otherwise it wires all views and listeners first, because the
     * requests at the end deliver into the adapters and views set up here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (!Util.isNetworkAvailable(getActivity())) {
            handler=new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                    	TabsFragment.tabsFragment.recreateTab("tab_two");
                    }
                }
            };
            view = getNoWifiView(inflater,handler,1);
            return view;
        }
        // Message codes: 1 unpraises and 2 praises the member id in msg.obj, 3 carries an
        // AppCompany, and 4 shows the login prompt. Code 3 is the one passed to the region popup
        // below.
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	//点赞、取消点赞、切换城市、提示登录
                if(msg.what == 1){
                    goodMemberService.unpraise((Long) msg.obj);
                }else if(msg.what == 2){
                	goodMemberService.praise((Long) msg.obj);
                }else if(msg.what == 3) {
    				// A new city restarts paging: page 1, empty list, then a fresh ranking
    				// request. Without the clear, the response would be appended to the old city's
    				// rows.
    				AppCompany selectedCompany = (AppCompany) msg.obj;
    				tv_cityname.setText(selectedCompany.getShortAreaName());
    				selectedCompanyId = selectedCompany.getId();

    				pagination.page = 1;
    				goodMembersListAdapter.list.clear();
    				goodMembersListAdapter.notifyDataSetChanged();
    				goodMemberService.ranking(selectedCompanyId, rankingType, pagination);
    			}
                else if (msg.what == 4) {
                    // The prompt is built once and reused; it is given code 5 for its own
                    // callbacks to this handler.
                    if (loginConfirmPopup == null) {
                        loginConfirmPopup = new LoginConfirmPopup(getActivity(), handler, 5);
                    }
                    loginConfirmPopup.setMessage("请先登录再点赞");
                    loginConfirmPopup.showAsDropDown(ll_head);
                }
            }
        };
        if (!Util.isNetworkAvailable(getActivity())) {
            view = getNoWifiView(inflater,handler,4);
            return view;
        }
        view = inflater.inflate(R.layout.goodmembers_list, null);
        View headView = inflater.inflate(R.layout.goodmembers_list_head, null);

        ll_searchresult = (LinearLayout) view.findViewById(R.id.ll_searchresult);
        ll_searchresult.setOnClickListener(this);
        list_searchresult = (XListView) view.findViewById(R.id.list_searchresult);
        list_searchresult.addHeaderView(inflater.inflate(R.layout.goodmembers_search_head, null));
        list_searchresult.addFooterView(inflater.inflate(R.layout.goodmembers_search_foot, null));
        // Pull gestures are off for search results; more pages load only by scrolling to the end,
        // which calls onLoadMore with id 2.
        list_searchresult.setPullLoadEnable(false);
        list_searchresult.setPullRefreshEnable(false);
        list_searchresult.setRefreshTime();
        list_searchresult.setXListViewListener(this,2);
        list_searchresult.setScrollEndLoadEnable(true);
        ll_searchresult.setVisibility(View.GONE);
        list_searchresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long position) {
				// The fourth argument is the row id, not the view position. Ids outside the search
				// list, such as negative ones, are ignored before indexing.
				if (position<0 || position>=goodMembersSearchAdapter.list.size()) {
	                return;
	            }
	            Member member = goodMembersSearchAdapter.list.get(new Long(position).intValue());
	            CommonUtils.closeKeyboard(tv_search, getActivity());
	            Intent intent = new Intent(getActivity(), GoodMemberActivity.class);
	            intent.putExtra("memberId", member.id);
	            getActivity().startActivity(intent);
			}
        });
        
        img_fdj = (ImageView) view.findViewById(R.id.img_fdj);
        tv_cancel  = (TextView) view.findViewById(R.id.tv_cancel);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        ll_search_container = (LinearLayout) view.findViewById(R.id.ll_search_container);
        ll_search_container.setVisibility(View.GONE);
        tv_search = (EditText) view.findViewById(R.id.tv_search);
        

        ll_head = (LinearLayout) headView.findViewById(R.id.ll_head);
        tv_membercount = (TextView) headView.findViewById(R.id.tv_membercount);
        ll_switch = (LinearLayout) headView.findViewById(R.id.ll_switch);
        ll_switch.setOnClickListener(this);
        tv_switch = (TextView) headView.findViewById(R.id.tv_switch);

        tv_cityname = (TextView) view.findViewById(R.id.tv_cityname);
        view.findViewById(R.id.ll_cityname).setOnClickListener(this);
        view.findViewById(R.id.ll_search).setOnClickListener(this);
        null_pager = view.findViewById(R.id.null_pager);
        ((TextView)null_pager.findViewById(R.id.tv_noresult)).setText("抱歉，没有记录！");
        search_null_pager = view.findViewById(R.id.search_null_pager);
        ((TextView)search_null_pager.findViewById(R.id.tv_noresult)).setText("抱歉，没有记录！");
        view.findViewById(R.id.img_help).setOnClickListener(this);
        list_goodmember = (XListView) view.findViewById(R.id.list_goodmembers);
        list_goodmember.setPullLoadEnable(false);
        list_goodmember.setPullRefreshEnable(true);
        list_goodmember.setRefreshTime();
        // Pull-to-refresh is on here, and load-more starts off until a ranking response reports
        // more pages.
        list_goodmember.setXListViewListener(this,1);
        list_goodmember.setScrollEndLoadEnable(true);
        list_goodmember.addHeaderView(headView);
        list_goodmember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long position) {
                if (position<0 || position>=goodMembersListAdapter.list.size()) {
                    return;
                }
                // Same id bounds check as the search list, against the ranking list this time.
                Member member = goodMembersListAdapter.list.get(new Long(position).intValue());
                CommonUtils.closeKeyboard(tv_search, getActivity());
                Intent intent = new Intent(getActivity(), GoodMemberActivity.class);
                intent.putExtra("memberId", member.id);
                getActivity().startActivity(intent);
            }
        });

        tv_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke starts a new search from page 1 with an emptied list. A blank
				// keyword only hides the results panel and sends nothing.
				searchKeyword = String.valueOf(s);
				if (StringUtils.isBlank(searchKeyword)) {
					ll_searchresult.setVisibility(View.GONE);
				} else {
					searchPagination.page = 1;
					goodMembersSearchAdapter.list.clear();
					goodMembersSearchAdapter.notifyDataSetChanged();
					// Earlier requests may still answer; the keyword check in OnMessageResponse
					// keeps their results out.
					goodMemberService.search(searchKeyword, searchPagination);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
		bgaBanner = (BGABanner) headView.findViewById(R.id.banner_guide_content);
		starbarItems = (GridView)headView.findViewById(R.id.starbarItems);
		goodMembersListBarItemsAdapter = new GoodMembersListBarItemsAdapter(getActivity());
		starbarItems.setAdapter(goodMembersListBarItemsAdapter);
		starbarItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the adapter list by grid position, so the grid must show exactly that
				// list in order.
				AppAdvPosInfo advPosInfo = goodMembersListBarItemsAdapter.list.get(position);
				AdvClickListener listener = new AdvClickListener(getActivity(), advPosInfo, null);
				listener.onClick(null);
			}
		});
		
        // The "userInfo" preferences also hold the first-visit flag checked further down.
        final SharedPreferences mySharedPreferences= getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        final Long hasViewRules = mySharedPreferences.getLong("point", 0L);
        goodMemberService = new GoodMemberService(getActivity());
        goodMemberService.addBizResponseListener(this);

        //添加适配器
        goodMembersListAdapter = new GoodMembersListAdapter(getActivity());
        // The adapter gets this fragment's handler, so its messages reach the praise and login
        // branches above.
        goodMembersListAdapter.parentHandler=handler;
        list_goodmember.setAdapter(goodMembersListAdapter);

        goodMembersSearchAdapter = new GoodMembersSearchAdapter(getActivity());
        list_searchresult.setAdapter(goodMembersSearchAdapter);
        
        // The first ranking uses the session's default company and the current rankingType, "week"
        // unless it has been switched.
        selectedCompanyId = Session.getInstance().getDefaultCompanyId();
        tv_cityname.setText(Session.getInstance().getDefaultCompanyName());
        goodMemberService.ranking(selectedCompanyId, rankingType, pagination);

        variableService = new VariableService(getActivity());
        variableService.addBizResponseListener(this);
        
		SharedPreferences.Editor editor=mySharedPreferences.edit();
		int screenWidth = CommonUtils.getWidth(getActivity());
        // The banner is one third of the screen width tall; on a 1080-pixel-wide screen that is
        // 360 pixels.
        FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth/3);
        bgaBanner.setLayoutParams(layoutParams);
		//判断是否第一次进入
		boolean isFirst=mySharedPreferences.getBoolean("isFirstViewGoodMembers", true);
		// On the first visit the rules popup is opened once and the flag saved as false. Later
		// visits open it only from the help icon.
		if(isFirst){
			popupRules();
	        editor.putBoolean("isFirstViewGoodMembers", false);
	        editor.commit();
		}
		
		// Ads load separately from the ranking; both answers come back through OnMessageResponse.
		goodMemberService.advs();
        return view;
    }


    /**
     * Dispatches on the URL suffix to the handler for ranking, rules variable, ads or search.
     */
    @Override
    public void OnMessageResponse(String url, Response jsonResponse, AjaxStatus ajaxStatus) {
        if (url.endsWith("/good_member/ranking.jhtm")) {
        	@SuppressWarnings("unchecked")
			ListResponse<Member> resp = (ListResponse<Member>)jsonResponse;
        	// Results are appended, not replaced. Callers that restart at page 1 clear the list
        	// first, so load-more pages add on to it.
        	goodMembersListAdapter.list.addAll(resp.data);
            if (goodMembersListAdapter.list.size() == 0) {
                null_pager.setVisibility(View.VISIBLE);
                list_goodmember.setVisibility(View.GONE);
                // With no rows at all, the empty page replaces both the list and its header.
                ll_head.setVisibility(View.GONE);
            }
            else {
            	ll_head.setVisibility(View.VISIBLE);
                null_pager.setVisibility(View.GONE);
                list_goodmember.setVisibility(View.VISIBLE);
                // hasSelf is reset on every response and set only when the first row carries a
                // goodMemberRanking.
                goodMembersListAdapter.hasSelf = false;
                if (goodMembersListAdapter.list.size() > 0 && goodMembersListAdapter.list.get(0).goodMemberRanking != null) {
					goodMembersListAdapter.hasSelf = true;
				}
                goodMembersListAdapter.notifyDataSetChanged();
            }
            tv_membercount.setText("共有" + resp.paginated.total + "位工友参加");
            // Load-more is enabled only while the server reports more pages, so the last page
            // stops further onLoadMore calls.
            if (resp.paginated.hasMore()) {
                list_goodmember.setPullLoadEnable(true);
                list_goodmember.setScrollEndLoadEnable(true);
            } 
            else {
                list_goodmember.setPullLoadEnable(false);
                list_goodmember.setScrollEndLoadEnable(false);
            }
            list_goodmember.stopRefresh();
        }else if (url.endsWith("/variable/view.jhtm")) {
            SignalDataResponse<AppVariable> resp = (SignalDataResponse<AppVariable>)jsonResponse;
            // The rules popup is built and shown only on the first response; later popupRules
            // calls reuse it and send no request.
            if (goodMemberRulesPopup == null) {
                goodMemberRulesPopup = new GoodMemberRulesPopup(getActivity(), handler, 2);
                goodMemberRulesPopup.setRules(resp.data.getValue());
                goodMemberRulesPopup.showAsDropDown(tv_cityname);
            }
        }else if (url.endsWith("/good_member/advs.jhtm")) {
			JSONObjectResponse resp = (JSONObjectResponse)jsonResponse;
			// Image URLs and parsed ads are filled in the same order, so banner position i maps to
			// topAdvs entry i on click.
			JSONArray aryTopAdvs = resp.getJsobObj().getJSONArray("scrollAdvs");
			topAdvs = new ArrayList<>();
			List<String> imageUrls = new ArrayList<>();
    		List<String> tips = new ArrayList<>();
			for(int i=0;i<aryTopAdvs.size();i++){
				JSONObject obj = aryTopAdvs.getJSONObject(i);
				imageUrls.add(obj.getString("image"));
				// One empty tip per image keeps the tips list the same length as the image list
				// passed to setData.
				tips.add("");
    			topAdvs.add(JSON.parseObject(obj.toString(), AppAdvPosInfo.class));
    		}
    		bgaBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
				@Override
				public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
					try {
						// Any exception thrown while starting the image load is caught and
						// dropped, so one banner item cannot stop the others.
						Glide.with(GoodMembersListFragment.this.getActivity())
		                .load(model)
		                .placeholder(R.drawable.default_image)
		                .error(R.drawable.default_image)
		                .centerCrop()
		                .dontAnimate()
		                .into(itemView);
					} catch (Exception e) {
					}
				} 
			});
			bgaBanner.setDelegate(new BGABanner.Delegate<ImageView, String>(){
				@Override
				public void onBannerItemClick(BGABanner banner, ImageView itemView, String model,int position) {
					AdvClickListener listener = new AdvClickListener(getActivity(), topAdvs.get(position) ,"readFromList");
					listener.onClick(itemView);
				}
			});
			bgaBanner.setData(imageUrls, tips);
			// With no scrolling ads, the banner is hidden rather than left empty.
			if(topAdvs.size()==0){
				bgaBanner.setVisibility(View.GONE);
			}
			else{
				bgaBanner.setVisibility(View.VISIBLE);
			}
			// Grid items are replaced, not appended, so a repeated ads response does not duplicate
			// them.
			goodMembersListBarItemsAdapter.list.clear();
			JSONArray aryBarItemAdvs = resp.getJsobObj().getJSONArray("barItems");
			for(int i=0;i<aryBarItemAdvs.size();i++){
				goodMembersListBarItemsAdapter.list.add(JSON.parseObject(aryBarItemAdvs.getString(i), AppAdvPosInfo.class));
			}
			goodMembersListBarItemsAdapter.notifyDataSetChanged();
		}else if (url.endsWith("/good_member/search.jhtm")) {
        	JSONObjectResponse resp = (JSONObjectResponse)jsonResponse;
        	// Drops the response when its echoed keyword no longer matches the search box.
        	// Otherwise an older, slower search could add its results to the current list.
        	if (searchKeyword.equals(resp.getJsobObj().getString("keyword"))) {
        		ll_searchresult.setVisibility(View.VISIBLE);
        		List<Member> members = JSON.parseArray(resp.getJsobObj().getString("data"), Member.class);
				goodMembersSearchAdapter.list.addAll(members);
				// When the list is still empty, the no-result page shows; the results panel itself
				// is already visible.
				if (goodMembersSearchAdapter.list.size() > 0) {
					search_null_pager.setVisibility(View.GONE);
					list_searchresult.setVisibility(View.VISIBLE);
					goodMembersSearchAdapter.notifyDataSetChanged();
				}
				else {
					search_null_pager.setVisibility(View.VISIBLE);
					list_searchresult.setVisibility(View.GONE);
				}
			}
        }
    }

    /**
     * Handles the clicks for city choice, help, search toggle, tapping the search overlay, ranking
     * switch and the empty-result text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_cityname:
                if (serverRegionPopup == null) {
					serverRegionPopup = new ServerRegionPopup(getActivity(), handler, 3);
					serverRegionPopup.setTitle("选择城市");
				}
				serverRegionPopup.showAsDropDown(tv_cityname);
                break;
            case R.id.img_help:
                popupRules();
                break;
            case R.id.ll_search:
            	// The title's visibility tells which mode is active. When it is hidden, search is
            	// open and this click closes it; otherwise it opens search and shows the keyboard.
            	if (tv_title.getVisibility() == View.GONE) {
                    CommonUtils.closeKeyboard(tv_search, getActivity());
            		tv_title.setVisibility(View.VISIBLE);
            		ll_search_container.setVisibility(View.GONE);
            		ll_searchresult.setVisibility(View.GONE);
            		tv_cancel.setVisibility(View.GONE);
            		img_fdj.setVisibility(View.VISIBLE);
				}
            	else {
            		tv_title.setVisibility(View.GONE);
            		ll_search_container.setVisibility(View.VISIBLE);
            		tv_cancel.setVisibility(View.VISIBLE);
            		img_fdj.setVisibility(View.GONE);
                    
                    tv_search.requestFocus();
                    CommonUtils.openKeyboard(tv_search, getActivity());
				}
            	// Clearing the text in either direction fires the TextWatcher with a blank
            	// keyword, which hides the results panel.
            	tv_search.setText("");
            	break;
            case R.id.ll_searchresult:
            	ll_searchresult.setVisibility(View.GONE);
            	break;
            case R.id.ll_switch:
            	// The switch label names the other period, so after switching to "month" it offers
            	// the weekly ranking.
            	if ("week".equals(rankingType)) {
					rankingType = "month";
					tv_switch.setText("切换为周排名");
				}
            	else {
					rankingType = "week";
					tv_switch.setText("切换为月排名");
				}
            	pagination.page = 1;
            	goodMembersListAdapter.list.clear();
            	goodMembersListAdapter.notifyDataSetChanged();
            	// Load-more stays off until the new ranking's response turns it back on based on
            	// hasMore.
            	list_goodmember.setScrollEndLoadEnable(false);
            	goodMemberService.ranking(selectedCompanyId, rankingType, pagination);
            	break;
            //跳转到登录界面
			case R.id.tv_noresult:
				// Opens the login screen when the clicked view is the empty-result text.
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
				break;
            default:
                break;
        }
    }

    /**
     * Called from pull-to-refresh; only the ranking list enables it, so it always restarts the
     * ranking from page 1.
     */
    @Override
	public void onRefresh(int id) {
		pagination.page = 1;
		goodMembersListAdapter.list.clear();
		goodMembersListAdapter.notifyDataSetChanged();
        goodMemberService.ranking(selectedCompanyId, rankingType, pagination);
	}

	@Override
	public void onLoadMore(int id) {
		// Id 1 asks for the next ranking page. Any other id moves to the next search page for the
		// current keyword, which is appended to the search results.
		if (id == 1) {
			pagination.page = pagination.page + 1;
	        goodMemberService.ranking(selectedCompanyId, rankingType, pagination);
		}
		else {
			searchPagination.page++;
	        goodMemberService.search(searchKeyword, searchPagination);
		}
	}
	
	/**
	 * The first call fetches the rules variable, and the response creates and shows the popup.
	 * Later calls show the existing popup below the city name.
	 */
	private void popupRules() {
		if (goodMemberRulesPopup == null) {
	        variableService.view("GOODMEMBER_RULES");
        }
		else {
		    goodMemberRulesPopup.showAsDropDown(tv_cityname);
		}
	}
    
}
