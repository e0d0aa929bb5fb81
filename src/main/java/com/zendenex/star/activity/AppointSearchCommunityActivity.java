/*
 * Lets the user pick a residential community name within a region passed as a "region" JSON extra.
 * The choice is returned with RESULT_OK as "commuName" plus the region as "curRegion" JSON. One
 * list is filled from two sources. With an empty search box, an AMap location fix drives a nearby
 * POI search of type "小区", paged by currentPoiPage. With text typed, CommunityService searches the
 * server by region id and keyword, paged by pagination. On the first POI page, the first result
 * goes into the header's located-community view, and the rest go both into the adapter and into
 * lstLocatedCommus, which restores the list when the box is cleared. A city popup reports a new
 * region through myHandler, and that re-runs any active keyword search.
 */
package com.zendenex.star.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.AppointSearchCommunityAdapter;
import com.zendenex.star.popup.ServiceCitysPopup;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Region;
import com.zendenex.star.service.CommunityService;
import com.zendenex.star.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AppointSearchCommunityActivity extends BaseActivity implements
BizResponse, XListView.IXListViewListener,View.OnClickListener,PoiSearch.OnPoiSearchListener,AMapLocationListener {
	
	private XListView list_commu;
	private View headView;
	
	private ImageView img_locate; //定位按钮
	private TextView tv_located_commu;   //当前定位小区
	private TextView tv_result_title; //搜索结果的列表标题
	private EditText tv_search;  //搜索框
	
	private TextView tv_cityname;  //当前城市名称

	private AppointSearchCommunityAdapter adapter;
	
	private Pagination pagination = new Pagination();
	private CommunityService communityService;
	
	/**
	 * Latest text typed; server responses carrying a different keyword are discarded.
	 */
	private String keyword="";
	/**
	 * Only ever true in this class, so the text watcher handles every change.
	 */
	private boolean userInput=true;
	
	private PoiResult poiResult; // poi返回的结果
	private List<PoiItem> poiItems;// poi数据
	
	private PoiSearch.Query query;// Poi查询条件类
	private AMapLocationClient mlocationClient;
	/**
	 * Null until the first location fix; execPoiSearch does nothing while it is null.
	 */
	private LatLonPoint lp=null;  //当前定位中心点坐标
	private Animation locatedAnim =null;
	
	/**
	 * Zero-based POI page; a new fix resets it, and onLoadMore advances it in location mode.
	 */
	private int currentPoiPage = 0;
	
	private Handler myHandler = null;  //处理服务城市被选择的处理
	
	/**
	 * Located community names except the one shown in the header, kept so an emptied search box
	 * can show them again.
	 */
	private List<String> lstLocatedCommus=new ArrayList<String>();
	
	private Region curRegion = null; //当前操作放到城市
	
	private ServiceCitysPopup serviceCitysPopup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_search_community);
		findViewById(R.id.top_view_back).setOnClickListener(this);

		
		//通过AnimationUtils.loadAnimation来加载我们定义的动画
		locatedAnim = AnimationUtils.loadAnimation(this, R.anim.locate_rotate);
		LinearInterpolator lin = new LinearInterpolator();   //设置动画匀速运动
		locatedAnim.setInterpolator(lin);
		
		findViewById(R.id.ll_city).setOnClickListener(this);
		// The region's name, id and cityCode are used later for the label, the server search and
		// the city popup.
		this.curRegion = JSON.parseObject(getIntent().getStringExtra("region"), Region.class);
		
		tv_cityname = (TextView) findViewById(R.id.tv_cityname);
		this.tv_cityname.setText(curRegion.name);

		list_commu = (XListView) findViewById(R.id.list_commu);
		list_commu.setPullLoadEnable(false);
		list_commu.setPullRefreshEnable(false);
		list_commu.setRefreshTime();
		list_commu.setXListViewListener(this,1);		
		list_commu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,long position) {
				// A -1 id, as a header row reports, is ignored; any other id is used directly as
				// the index into adapter.list.
				if (position == -1)
					return;
				
				Intent intent = new Intent();
				intent.putExtra("commuName", adapter.list.get(Long.valueOf(position).intValue()));
				intent.putExtra("curRegion", JSON.toJSONString(AppointSearchCommunityActivity.this.curRegion));
				
				AppointSearchCommunityActivity.this.setResult(Activity.RESULT_OK, intent);
				AppointSearchCommunityActivity.this.finish();
				
			}
		});

		headView =LayoutInflater.from(this).inflate(R.layout.appoint_search_community_head,null);
		list_commu.addHeaderView(headView);
		
		tv_located_commu = (TextView) headView.findViewById(R.id.tv_located_commu);
		tv_located_commu.setOnClickListener(this);
		tv_result_title = (TextView) headView.findViewById(R.id.tv_result_title);
		
		img_locate = (ImageView)headView.findViewById(R.id.img_locate);
		
		headView.findViewById(R.id.ll_relocate).setOnClickListener(this);
		
        tv_search = (EditText) this.findViewById(R.id.tv_search);
        tv_search.addTextChangedListener(new TextWatcher() {
        	@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(userInput){
                    keyword = String.valueOf(s);
                    if(  keyword.length() == 0 ) {  //如果 文本内容为空，  则显示 当前定位小区信息
                    	// A copy is taken, so server results later added to adapter.list leave
                    	// lstLocatedCommus untouched.
                    	AppointSearchCommunityActivity.this.adapter.list = new ArrayList<String>(AppointSearchCommunityActivity.this.lstLocatedCommus);
                        adapter.notifyDataSetChanged();
          
                        // Removing before adding puts the header back after a search removed it,
                        // without adding it twice.
                        list_commu.removeHeaderView(headView);
                        list_commu.addHeaderView(headView);
                        
                    }else{ //如果 不 为空， 则从第一页查询
                    	// Every keystroke starts a fresh page-1 search; out-of-date answers are
                    	// filtered by keyword in OnMessageResponse.
                    	pagination.page = 1;
                    	AppointSearchCommunityActivity.this.communityService.search(AppointSearchCommunityActivity.this.curRegion.id, keyword, pagination);
                    	
                    }
                }			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		this.myHandler= new Handler(){
			@Override
			public void handleMessage(Message msg) {				
				// Code 10 matches the value passed to ServiceCitysPopup when the city row is
				// clicked.
				if(msg.what==10){
					curRegion = (Region)msg.obj;
					tv_cityname.setText(curRegion.name);
					
					CommonUtils.closeKeyboard(tv_search, AppointSearchCommunityActivity.this);
					  
					// A new search runs only in keyword mode; in location mode the nearby list is
					// kept as it is.
					if( tv_search.getText().length()>0){
						pagination.page=1;
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						communityService.search(curRegion.id, tv_search.getText().toString(), pagination);
					}
					
					serviceCitysPopup.dismiss();
				}
				
			}
		};

		adapter = new AppointSearchCommunityAdapter(this);
		list_commu.setAdapter(adapter);
		
		communityService = new CommunityService(this);
		communityService.addBizResponseListener(this);
		
		// Simulates a tap on the relocate row at startup, which starts the spinner and the first
		// location request.
		headView.findViewById(R.id.ll_relocate).callOnClick();
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		if (url.endsWith("/community/search.jhtm")) {
			// This stops a reply that arrives after the box was emptied from overwriting the
			// restored located list.
			if( 0==this.tv_search.getText().length()){  //如果在访问服务器的时候,   输入 框的值为空, 则return
				return;
			}
			
			
			JSONObjectResponse objRes = (JSONObjectResponse) response;
			// The server echoes the keyword it searched for. If the user types "a" and then "ab",
			// a late reply for "a" is dropped here.
			if(this.keyword.equals(objRes.getJsobObj().getString("keyword"))){  //仍然是同一个keyword
				list_commu.removeHeaderView(headView);
				
				List<String> commus = JSON.parseArray(objRes.getJsobObj().getString("data"),String.class);
				if (pagination.page == 1) //第一页替换列表，后面的页接在后面
					adapter.list.clear();
				adapter.list.addAll( commus );
	        	adapter.notifyDataSetChanged();

	        	// A "more" value of 0 in the paginated object turns pull-to-load-more off; any
	        	// other value turns it on.
	        	int more = objRes.getJsobObj().getJSONObject("paginated").getIntValue("more");
				if (more == 0) { //没更多数据了
					list_commu.setPullLoadEnable(false);
				} else {
					list_commu.setPullLoadEnable(true);
				}
			}
		}

	}

	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {
    	// An empty box means location mode, so load-more fetches the next POI page; otherwise it
    	// fetches the next server page for the same keyword.
    	if( this.tv_search.getText().length()==0 ){  //如果是 当前定位模式
    		currentPoiPage++;
    		this.execPoiSearch();
    	}else{
    		pagination.page++;
    		communityService.search(this.curRegion.id, keyword, pagination);
    	}
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.top_view_back:
			this.finish();
			break;
		case R.id.ll_city:
	        // The popup gets myHandler and the code 10 it must send back along with the chosen
	        // Region.
	        this.serviceCitysPopup = new ServiceCitysPopup(this,this.myHandler, 10,this.curRegion.cityCode, this.curRegion.name);
	        this.serviceCitysPopup.showAsDropDown(list_commu);
			break;
		case R.id.tv_located_commu:{
			if(tv_located_commu.getText().length()>0){
				Intent intent = new Intent();
				intent.putExtra("commuName", tv_located_commu.getText().toString());
				intent.putExtra("curRegion", JSON.toJSONString(this.curRegion));
				
				this.setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
			
		    break;
		}
		case R.id.ll_relocate:  //重新定位
		{
	    	img_locate.startAnimation(locatedAnim);  //开始动画
	    	// The location client is created once and reused by later relocations; onDestroy
	    	// releases it.
	    	if (mlocationClient == null) {
			    mlocationClient = new AMapLocationClient(this);
			    mlocationClient.setLocationListener(this);
	    	}
		    
	        mlocationClient.startLocation();
		}
			
			break;
		default:
			break;
		}
	}
	/**
	 * POI详情查询回调方法
	 */
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rcode) {
		
	}

	/**
	 * POI查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		try{
			// In AMap, 1000 is the success code; other codes only stop the spinner.
			if (rcode == 1000) {  //查询成功
				poiResult = result;
				if(poiResult!=null
						&&poiResult.getQuery()!=null
						&&poiResult.getQuery().equals(query)){// 是否是同一条
					
					// 取得当前页的poiitem数据，页数从数字0开始
					poiItems = poiResult.getPois();
				       
					// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					poiResult.getSearchSuggestionCitys();

					if (poiItems != null && poiItems.size() > 0) {
						// On page 0 the first POI becomes the header entry and the loop starts at
						// 1. With 20 results, the header gets item 0 and the list gets 19; later
						// pages add all their items.
						if (this.currentPoiPage == 0)
							this.tv_located_commu.setText(poiItems.get(0).getTitle());  //第一页的第一个为定位小区
						for(int i=this.currentPoiPage == 0 ? 1 : 0;i<poiItems.size();i++){
							PoiItem poiItem = poiItems.get(i);
							this.adapter.list.add(poiItem.getTitle());
							this.lstLocatedCommus.add(poiItem.getTitle());
						}
						this.adapter.notifyDataSetChanged();
					}

					// Load-more is switched off when the current page index equals the page count
					// the result reports.
					if(poiResult.getPageCount()==this.currentPoiPage){
						list_commu.setPullLoadEnable(false);
					}else{
						list_commu.setPullLoadEnable(true);
					}
				}
			}
			
			img_locate.clearAnimation();
		}catch(Exception e){
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Each fix restarts from POI page 0 with an empty list and an empty saved list; location
		// updates are stopped so one relocate tap gives one search.
		lp = new LatLonPoint(location.getLatitude(),location.getLongitude());
		this.currentPoiPage=0;
		adapter.list.clear();
		adapter.notifyDataSetChanged();
		lstLocatedCommus.clear();
		
	    mlocationClient.stopLocation();
	    
	    this.execPoiSearch();
	}
	
	private void execPoiSearch(){
		try{
			query = new PoiSearch.Query("", "小区", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
			query.setPageSize(20);// 设置每页最多返回多少条poiitem
			query.setPageNum(currentPoiPage);// 设置查询的页码
			
			if(this.lp!=null){
				PoiSearch poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(this);
				
				// Searches within 5000 metres of the last fix, with results sorted by distance.
				poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));
				poiSearch.searchPOIAsyn();// 异步搜索
			}
			
		}catch(Exception e){
			
		}
	}
}
