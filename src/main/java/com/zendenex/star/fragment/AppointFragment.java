/*
 * Runs an appointment booking screen that joins a map, a booking form and a chain of popups. A
 * location fix or a map tap goes to addMarker, which places a single marker, starts a 5000 m
 * search for residential compounds (its first hit fills the community field) and reverse-geocodes
 * the street on a background thread. A successful fix also asks AreaService for the service city,
 * and setRegion then applies that Region to the draft appointment and to the form rows. Popups
 * report back through myHandler using integer message codes, and every server reply comes into
 * OnMessageResponse, which picks a branch by URL suffix. On the first resume an ad is requested,
 * and closing it (or getting no ad) leads to the lucky-draw lookup.
 */
package com.zendenex.star.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.fragment.BaseFragment;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.activity.AppointInfoActivity;
import com.zendenex.star.activity.AppointSearchCommunityActivity;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.NotificationMenuActivity;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.listener.DatePickerClickListener;
import com.zendenex.star.popup.AdvPopup;
import com.zendenex.star.popup.AppointCompleteLotteryPopup;
import com.zendenex.star.popup.AppointTimeSelectPopup;
import com.zendenex.star.popup.AppointTypeSelectPopup;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.popup.LotteryLosePopup;
import com.zendenex.star.popup.LotteryReceiverPopup;
import com.zendenex.star.popup.LotteryResultPopup;
import com.zendenex.star.popup.LotteryStartPopup;
import com.zendenex.star.popup.LotteryWinPopup;
import com.zendenex.star.popup.ServiceCitysPopup;
import com.zendenex.star.protocol.AppAdvPosInfo;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.protocol.AppLottery;
import com.zendenex.star.protocol.AppLuckyDraw;
import com.zendenex.star.protocol.CountResponse;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Region;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.AdvPosInfoService;
import com.zendenex.star.service.AppointService;
import com.zendenex.star.service.AreaService;
import com.zendenex.star.service.CompanyService;
import com.zendenex.star.service.LotteryService;
import com.zendenex.star.service.NotificationService;
import com.zendenex.star.util.CommonUtils;

import java.util.Date;
import java.util.List;

public class AppointFragment extends BaseFragment
implements BizResponse, View.OnClickListener
, LocationSource ,AMapLocationListener,AMap.OnMapClickListener,AMap.OnMarkerClickListener,PoiSearch.OnPoiSearchListener
{
	private View topView = null;

	private AMap aMap = null;
	MapView mMapView = null;
	/**
	 * Point of the last placed marker and the centre of the POI search; doSearchQuery does nothing
	 * while it is null.
	 */
	private LatLonPoint lp = null;
	/**
	 * Marker icon loaded in onCreateView before init, so every marker addMarker draws uses it.
	 */
	private BitmapDescriptor bitmap;
	
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiResult poiResult; // poi返回的结果
	private List<PoiItem> poiItems;
	private PoiSearch poiSearch;
	/**
	 * Kept so that onPoiSearched can drop replies that belong to an earlier query.
	 */
	private PoiSearch.Query query;
	
	private LinearLayout ll_street , ll_appointTime ,ll_bizType;
	private TextView tv_type , tv_appointtime  ,tv_cityname;
	private EditText et_buildingno , et_building_subno , et_roomno , et_street , et_homeowner , et_homeownerPhone , et_memo;
	private RadioGroup rdg_check;
	public Button btn_submit;
	private TextView et_community;
	private View line_street;
	
	private TextView tv_msg_num;
	
	/**
	 * Receives results from popups and pickers, keyed by msg.what: 1 type chosen, 2 and 3 time
	 * chosen, 4 rebuild the community text, 5 draw the lottery, 6 and 7 check again for pending
	 * draws, 9 mark the draw as requested, 10 city chosen.
	 */
	private Handler myHandler; 
	
	private AppointService appointService;
	private CompanyService companyService;
	private AdvPosInfoService advPosInfoService;
	private LotteryService lotteryService;
	private AreaService areaService;
	
	private NotificationService notificationService;
	
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Built lazily in activate and destroyed and nulled in deactivate, so a later activate creates
	 * a new client.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	
	
	private AppointTimeSelectPopup appointTimeSelectPopup = null;
	private AppointTypeSelectPopup appointBizTypeSelectPopup = null;
	/**
	 * Popups are cached after first use; setRegion clears the type popup because its list comes
	 * from the region.
	 */
	private ServiceCitysPopup serviceCitysPopup = null;
	
	/**
	 * Draft appointment filled by myHandler, setRegion and submit, and swapped for a fresh
	 * instance after a successful save.
	 */
	private AppAppoint appAppoint = new AppAppoint();
	
	private LoginConfirmPopup loginConfirmPopup=null;
	private AppointCompleteLotteryPopup appointCompleteLotteryPopup = null;
	private LotteryWinPopup lotteryWinPopup = null;
	private LotteryLosePopup lotteryLosePopup = null;
	
	
	/**
	 * When true, setRegion submits straight after applying the region, so a submit blocked only by
	 * a missing city can finish once one is picked.
	 */
	public boolean submitAfterPickRegion = false;

	private AdvPopup advPopup = null;
	/**
	 * Makes the ad request happen only on the first onResume.
	 */
	private boolean advLoaded = false;
	
	private AppLuckyDraw luckyDraw = null;
	/**
	 * Once true, onResume stops asking for unlottered draws; set by message 9 or by a lucky-draw
	 * reply for a logged-in member.
	 */
	private boolean lotteryRequested = false;
	
	/**
	 * Taken from the last successful fix; ServiceCitysPopup only gets the values present when it
	 * is first constructed, because the popup is cached.
	 */
	private String  locatedCityCode=null;
	private String locatedCityName=null;
	
	private boolean popupAddressAfterPickCity = false;
	
	/**
	 * Null until some region is applied; submit and the community search both refuse to go on
	 * without it.
	 */
	private Region curRegion = null;
	
	/**
	 * Applies a region from the city popup (relocate true), the service-city reply or the
	 * community search (both false). With relocate, the marker moves to the region coordinates,
	 * which in turn starts a new POI search and street lookup.
	 */
	public void setRegion(Region region,boolean relocate){ 
		curRegion = region;
		appointBizTypeSelectPopup = null;
		appAppoint.setAreaId(region.id);
		if(relocate &&  region.lat!=null && region.lng!=null){
			LatLng latLng = new LatLng(region.lat.floatValue(), region.lng.floatValue());
			this.addMarker(latLng);
		}
		// needDispStreet is a Boolean, so null counts as false and hides the street row; submit
		// asks for a street only when it is true.
		if(region.needDispStreet!=null && region.needDispStreet){
			this.ll_street.setVisibility(View.VISIBLE);
			this.line_street.setVisibility(View.VISIBLE);
		}else{
			this.ll_street.setVisibility(View.GONE);
			this.line_street.setVisibility(View.GONE);
		}
		// When the type row is hidden, submit sets the type to "water" instead of asking for one.
		if(region.appointTypes.size()>0)
			ll_bizType.setVisibility(View.VISIBLE);
		else
			ll_bizType.setVisibility(View.GONE);
		if(this.submitAfterPickRegion){
			submit();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getResources();
		// Keeps the keyboard hidden on entry and pans the window rather than resizing it, so the
		// map layout is not squeezed.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View view =  inflater.inflate(R.layout.appoint, null);
		
		view.findViewById(R.id.ll_address).setOnClickListener(this);
		appointService = new AppointService(getActivity());
		appointService.addBizResponseListener(this);
		
		rdg_check = (RadioGroup) view.findViewById(R.id.rdg_check);
		tv_type = (TextView) view.findViewById(R.id.tv_type);
		et_street = (EditText) view.findViewById(R.id.et_street);
		et_buildingno = (EditText) view.findViewById(R.id.et_buildingno);
		et_building_subno = (EditText) view.findViewById(R.id.et_building_subno);
		et_roomno = (EditText) view.findViewById(R.id.et_roomno);
		et_homeowner = (EditText) view.findViewById(R.id.et_homeowner);
		et_homeownerPhone = (EditText) view.findViewById(R.id.et_homeownerPhone);
		et_memo = (EditText) view.findViewById(R.id.et_memo);
		tv_msg_num = (TextView) view.findViewById(R.id.tv_msg_num);
		
		tv_appointtime = (TextView) view.findViewById(R.id.tv_appointtime);
		tv_cityname = (TextView) view.findViewById(R.id.tv_cityname);
		
		ll_street = (LinearLayout) view.findViewById(R.id.ll_street);
		ll_bizType = (LinearLayout) view.findViewById(R.id.ll_bizType);
		line_street = view.findViewById(R.id.line_street);
		btn_submit = (Button)view.findViewById(R.id.btn_submit);
		view.findViewById(R.id.btn_submit).setOnClickListener(this);
		view.findViewById(R.id.ll_cityname).setOnClickListener(this);
		view.findViewById(R.id.fl_msg).setOnClickListener(this);
		
		
		companyService = new CompanyService(getActivity());
		companyService.addBizResponseListener(this);
		
		areaService = new AreaService(getActivity());
		areaService.addBizResponseListener(this);
		
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The type popup sends a JSONObject; the display name goes to the label and the
				// appointType code goes to the draft.
				if (msg.what == 1) {
					JSONObject obj = (JSONObject) msg.obj;
					tv_type.setText(obj.getString("appointTypeName"));
					appAppoint.setType(obj.getString("appointType"));
				} else if(msg.what == 2) {
					appAppoint.setAppointTime((Date)msg.obj);
					tv_appointtime.setText(CommonUtils.formatDateMinutes(appAppoint.getAppointTime()));
				}else if(msg.what==3){
					tv_appointtime.setText((String)msg.obj);
					appAppoint.setAppointTime(CommonUtils.formatDate((String)msg.obj, "yyyy-MM-dd"));
				}else if(msg.what==4){
					StringBuffer community = new StringBuffer(500);
					community.append(appAppoint.getCommunityName());
					if(appAppoint.getBuildingNo().length()>0)
						community.append(appAppoint.getBuildingNo()).append("幢");
					if(appAppoint.getBuildingSubNo().length()>0)
						community.append(appAppoint.getBuildingSubNo()).append("单元");
					if(appAppoint.getRoomNo().length()>0)
						community.append(appAppoint.getRoomNo()).append("号");
					et_community.setText(community.toString());
				}else if(msg.what==5){
					if(Session.chkIsMemberLogin()){
						lotteryService.submitLottery(luckyDraw.getId(), luckyDraw.getRefId());
					}else{
						if(loginConfirmPopup==null)
							loginConfirmPopup = new LoginConfirmPopup(getActivity(),myHandler,999);
						loginConfirmPopup.setMessage("请先登录再抽奖");
						loginConfirmPopup.showAsDropDown(btn_submit);
					}
					
				}else if(msg.what==6){
					lotteryService.getUnlotteredLuckyDraw();
				}else if(msg.what==7){
					isAdvPopupClosed = true;
					lotteryService.getUnlotteredLuckyDraw();
				}else if(msg.what==9){
					lotteryRequested = true;
				}else if(msg.what==10){
					Region region = (Region) msg.obj;
					tv_cityname.setText(region.name);
					setRegion(region,true);
					CommonUtils.closeKeyboard(et_homeowner, getActivity());
					serviceCitysPopup.dismiss();
				}
			}
		};
		
		et_homeowner.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				// IME Send or a hardware Enter moves focus to the phone field; returning true
				// consumes the event.
				if ((actionId == EditorInfo.IME_ACTION_SEND) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					et_homeownerPhone.requestFocus();
					ret = true;
				}
				return ret;
			}
		});
		
		view.findViewById(R.id.ll_bizType).setOnClickListener(this);
		
		// Formats today, parses it back with yyyy-MM-dd to drop the time, and adds one day; at
		// 15:30 on any day the earliest selectable time is 00:00 of the next day. The picker opens
		// one day from now.
		Long minDateTime = CommonUtils.addDate(CommonUtils.formatDate(CommonUtils.formatDate(new Date()),"yyyy-MM-dd"), 1).getTime();
		DatePickerClickListener cpMadeDatelistener = new DatePickerClickListener(getActivity() , tv_appointtime,myHandler,3,minDateTime);
		cpMadeDatelistener.defaultDate = CommonUtils.addDate(new Date(), 1);
        ll_appointTime = (LinearLayout)view.findViewById(R.id.ll_appointTime);
        ll_appointTime.setOnClickListener(cpMadeDatelistener);
		
		et_community = (TextView) view.findViewById(R.id.et_community);
		et_community.setOnClickListener(this);

		mMapView = (MapView) view.findViewById(R.id.map);
		// MapView must get onCreate with the saved state before init calls getMap; the other
		// lifecycle overrides forward to it for the same reason.
		mMapView.onCreate(savedInstanceState);
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker);

		// Runs after the map view is created and the marker icon is loaded.
		init();
		
		advPosInfoService = new AdvPosInfoService(getActivity());
		advPosInfoService.addBizResponseListener(this);
		
		lotteryService = new LotteryService(getActivity());
		lotteryService.addBizResponseListener(this);
		
		notificationService = new NotificationService(getActivity());
		notificationService.addBizResponseListener(this);
		
		// Kept as the anchor view for the type popup.
		topView = view;
		return view;
	}

	/**
	 * Gets the map and sets up location only once; the listeners are set again on every call.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mMapView.getMap();
			setUpMap();
		}
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setMyLocationEnabled(true);
	}

	private void setUpMap() {
		// Registering this as the location source makes the map call activate and deactivate,
		// which start and stop the location client.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(1);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		if(!advLoaded){
			isAdvPopupClosed = false;
			advPosInfoService.advs(AppAdvPosInfo.AdvPosition.appointAdv);
			advLoaded = true;
		}
		else if(!lotteryRequested && isAdvPopupClosed)
			lotteryService.getUnlotteredLuckyDraw();
		if(Session.getInstance().uid>0){
			notificationService.unreadNums();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		try {
			mListener = listener;
			if (mlocationClient == null) {
				mlocationClient = new AMapLocationClient(getActivity());
				mLocationOption = new AMapLocationClientOption();
				mlocationClient.setLocationListener(this);
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				mlocationClient.setLocationOption(mLocationOption);
				mlocationClient.startLocation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deactivate() {
		try {
			mListener = null;
			if (mlocationClient != null) {
				mlocationClient.stopLocation();
				mlocationClient.onDestroy();
			}
			mlocationClient = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		try{
			if (mListener != null && amapLocation != null) {
				if (amapLocation != null&& amapLocation.getErrorCode() == 0) {
					locatedCityCode = amapLocation.getCityCode();
					locatedCityName = amapLocation.getDistrict();
					if(locatedCityCode!=null) areaService.getServiceCity(locatedCityCode,locatedCityName);
					mListener.onLocationChanged(amapLocation);
					LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
					this.addMarker(latlng);
					
				} else {
					// Failed fixes are only logged; the city and marker stay as they were.
					String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
					Log.e("AmapErr",errText);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		this.addMarker(latLng);
	}
	
	/**
	 * Moves the single marker to the point, zooms to level 15, stops automatic location so later
	 * fixes cannot overwrite a point the user chose, then starts the compound search and a reverse
	 * geocode. Any exception is swallowed.
	 */
	private void addMarker(LatLng latLng){
		try {
			
			double latitude = latLng.latitude;
			double longitude = latLng.longitude;
			lp = new LatLonPoint(latitude, longitude);
			System.out.println("latitude=" + latitude
					+ ",longitude=" + longitude);
			// Clears every overlay so that only the new marker remains.
			aMap.clear();
			LatLng point = new LatLng(latitude, longitude);
			MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
			aMap.addMarker(option);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
			deactivate();
			
			doSearchQuery();
			
			final Geocoder geoCoder = new Geocoder(getActivity());
			// 反查地址要联网：放到后台线程，查到后回主线程填街道
			new Thread() {
				@Override
				public void run() {
					try {
						// Takes only the first address and posts its first line to et_street on
						// the UI thread; on an empty list or an error the street stays unchanged.
						List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);
						if (addresses.size() > 0) {
							final Address addres = addresses.get(0);
							et_street.post(new Runnable() {
								@Override
								public void run() {
									et_street.setText(addres.getAddressLine(0).toString());
								}
							});
						}
					} catch (Exception e) {
					}
				}
			}.start();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts an async search for the 小区 category with no keyword: the first page of up to 20 items
	 * within 5000 m of lp. Results come to onPoiSearched.
	 */
	protected void doSearchQuery() {
		try {
			currentPage = 0;
			query = new PoiSearch.Query("","小区","");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
			query.setPageSize(20);// 设置每页最多返回多少条poiitem
			query.setPageNum(currentPage);// 设置查第一页
			if (lp != null) {
				poiSearch = new PoiSearch(getActivity(), query);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.setBound(new PoiSearch.SearchBound(lp,5000,true));// 设置搜索区域为以lp点为圆心，其周围5000米范围
				poiSearch.searchPOIAsyn();// 异步搜索
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		try {
			if (rcode == 1000) {
				if (result != null && result.getQuery() != null) {
					if (result.getQuery().equals(query)) {
						poiResult = result;
						poiItems = poiResult.getPois();
						poiResult.getSearchSuggestionCitys();
						if (poiItems != null && poiItems.size() > 0) {
							et_community.setText(poiItems.get(0).getTitle());
							appAppoint.setCommunityName(et_community.getText().toString().trim());
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus ajaxStatus) {
		this.btn_submit.setEnabled(true);
		 if(url.endsWith("/appoint/save.jhtm")){
			SignalDataResponse<AppAppoint> resp = (SignalDataResponse<AppAppoint>)response;
			// After a successful save it opens the info screen with the new id and any lottery
			// alert data, then clears the form fields and the draft. The city label and curRegion
			// are kept.
			if (resp.getStatus().succeed == 1) {
				MyToastView.toast(getActivity(), "预约成功");
				Intent intent = new Intent(getActivity(), AppointInfoActivity.class);
				intent.putExtra("appointId", resp.data.getId());
				if(resp.data.getAlertLottery()){
					intent.putExtra("alertLottery", true);
					intent.putExtra("alertLotteryPic", resp.data.getAlertLotteryPic());
				}
				tv_appointtime.setText("");
				tv_type.setText("*预约类型");
				et_street.setText("");
				et_community.setText("");
				et_building_subno.setText("");
				et_buildingno.setText("");
				et_roomno.setText("");
				et_homeowner.setText("");
				et_homeownerPhone.setText("");
				et_memo.setText("");
				appAppoint = new AppAppoint();
				getActivity().startActivity(intent);
			}
			else{
				MyToastView.toast(getActivity(), resp.getStatus().error_desc);
			}
		}else if(url.endsWith("/area/service_city.jhtm")){
			// Reply to the request made in onLocationChanged; it is ignored without a name, and
			// relocate is false because the marker already sits at the fix.
			SignalDataResponse<Region> resp = (SignalDataResponse<Region>)response;
			if(resp.data==null || resp.data.name == null)
				return;
			tv_cityname.setText(resp.data.name);
			this.setRegion(resp.data,false);
		}else if(url.endsWith("/lottery/get_unlotteryed_appoint.jhtm")){
			SignalDataResponse<AppAppoint> resp = (SignalDataResponse<AppAppoint>)response;
			// A pending appointment lottery opens a popup whose draw request comes back as message
			// 5.
			if (resp.data != null) {
				if(appointCompleteLotteryPopup==null)
					appointCompleteLotteryPopup = new AppointCompleteLotteryPopup(getActivity(),myHandler,5);
				appointCompleteLotteryPopup.showAsDropDown(btn_submit);
			}
		}else if(url.endsWith("/lottery/get_unlotteryed_luckydraw.jhtm")){
			// Only members are marked as requested, so guests are asked again on a later resume
			// once the ad is closed.
			if(Session.chkIsMemberLogin())
				this.lotteryRequested = true;
			SignalDataResponse<AppLuckyDraw> resp = (SignalDataResponse<AppLuckyDraw>)response;
			if (resp.data != null) {
				this.luckyDraw = resp.data;
				LotteryStartPopup lotteryStartPopup = new LotteryStartPopup(getActivity(),myHandler,5,9,luckyDraw);
				lotteryStartPopup.showAsDropDown(btn_submit);
			}
		}
		else if(url.endsWith("/lottery/submitLottery1.jhtm")){
			SignalDataResponse<AppLottery> resp = (SignalDataResponse<AppLottery>)response;
			// Prize draws that need a receiver open a popup that closes with code 7, the others
			// close with 6, and both lead to another pending-draw check.
			if (resp.data != null) {
				if(resp.data.getRequireReceiver()){
					LotteryReceiverPopup lotteryReceiverPopup = new LotteryReceiverPopup(getActivity(),myHandler,7,resp.data);
					lotteryReceiverPopup.showAsDropDown(btn_submit);
				}else{
					LotteryResultPopup lotteryResultPopup = new LotteryResultPopup(getActivity(),myHandler,6,resp.data);
					lotteryResultPopup.showAsDropDown(btn_submit);
				}
			}
		}else if(url.endsWith("/adv_pos_info/advs.jhtm")){
			ListResponse<AppAdvPosInfo> resp = (ListResponse<AppAdvPosInfo>)response;
			// Shows only the first ad, and closing it posts code 7; when there is no ad, the
			// lottery check runs at once.
			if(resp.data!=null && resp.data.size()>0){
				advPopup = new AdvPopup(getActivity(),myHandler,7, resp.data.get(0));
				advPopup.showAsDropDown(this.btn_submit);
			}
			else
				lotteryService.getUnlotteredLuckyDraw();
		}else if(url.endsWith("/notification/unread_notifications_num.jhtm")){
			CountResponse resp = (CountResponse)response;
			// A null or zero count hides the badge; counts from 1 to 99 show the number and larger
			// counts show a fixed placeholder.
			if(resp.getCount()!=null && resp.getCount()>0){
				if(resp.getCount()>99)
					tv_msg_num.setText("••");
				else
					tv_msg_num.setText(resp.getCount().toString());
				tv_msg_num.setVisibility(View.VISIBLE);
			} else
				tv_msg_num.setVisibility(View.GONE);
		}
	}
	/**
	 * Starts true, is set false by onResume before the ad request and set true again by message 7.
	 */
	private boolean isAdvPopupClosed = true;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_address:
			// Acts only while the draft has no area: it opens the city picker anchored below the
			// community field.
			if(appAppoint.getAreaId()==null){
				this.popupAddressAfterPickCity = true;
				if(serviceCitysPopup==null)
					serviceCitysPopup = new ServiceCitysPopup(getActivity() , myHandler,10 , locatedCityCode , locatedCityName);
				serviceCitysPopup.showAsDropDown(et_community);
			}
			break;
		case R.id.ll_cityname:
			// Choosing a city and opening notifications both need a member login; otherwise a
			// shared login prompt is shown.
			if(Session.chkIsMemberLogin()){
				if(this.serviceCitysPopup==null)
					serviceCitysPopup = new ServiceCitysPopup(getActivity() , myHandler,10 , locatedCityCode , locatedCityName);
				serviceCitysPopup.showAsDropDown(tv_cityname);
			}
			else{
				if(loginConfirmPopup==null)
					loginConfirmPopup = new LoginConfirmPopup(getActivity(),myHandler,999);
				loginConfirmPopup.setMessage("请先登录再操作");
				loginConfirmPopup.showAsDropDown(btn_submit);
			}
			break;
		case R.id.fl_msg:
			if(Session.chkIsMemberLogin()){
				Intent it = new Intent(getActivity(),NotificationMenuActivity.class);
				this.startActivity(it);
			}
			else{
				if(loginConfirmPopup==null)
					loginConfirmPopup = new LoginConfirmPopup(getActivity(),myHandler,999);
				loginConfirmPopup.setMessage("请先登录再操作");
				loginConfirmPopup.showAsDropDown(btn_submit);
			}
			break;
		case R.id.et_community:
			// Compound search needs a region; the region goes over as JSON and the reply comes
			// back in onActivityResult with request code 1.
			if(this.curRegion == null){
				MyToastView.toast(getActivity(), "请选择城市");
				break;
			}
			Intent it = new Intent(getActivity(),AppointSearchCommunityActivity.class);
			if(this.curRegion!=null)
				it.putExtra("region", JSON.toJSONString(curRegion));
			startActivityForResult(it, 1);
			break;
		case R.id.ll_bizType:
			// Built lazily from the current region's types and rebuilt after setRegion clears it.
			if (appointBizTypeSelectPopup == null) {
				appointBizTypeSelectPopup = new AppointTypeSelectPopup(getActivity(), this.curRegion.appointTypes, myHandler);
			}
			appointBizTypeSelectPopup.showAsDropDown(topView);
			break;
		case R.id.btn_submit:
			// Submission needs a member login; guests get the login prompt anchored to the room
			// number field.
			if (Session.chkIsMemberLogin()) {
				submit();
			} else {
				if (loginConfirmPopup == null) {
					loginConfirmPopup = new LoginConfirmPopup(getActivity(),myHandler);
				}
				loginConfirmPopup.setMessage("请先登录后再提交");
				loginConfirmPopup.showAsDropDown(et_roomno);
			}
			break;
		case R.id.btn_login:
			Intent itt = new Intent(getActivity(), LoginActivity.class);
			startActivity(itt);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks in order: time set, time not before now, community filled, region chosen, room number
	 * filled, backfill picked, type picked if its row is visible, street filled if the region
	 * needs it. The first failure shows a toast and stops, and a missing time or type also opens
	 * its picker. A time picked in the date picker is at least tomorrow, so the before-now check
	 * normally only catches an old value.
	 */
	public void submit() {
		if (appAppoint.getAppointTime() == null){
			MyToastView.toast(getActivity(), "请选择预约时间");
			this.ll_appointTime.callOnClick();
		}
		else if (appAppoint.getAppointTime().before(new Date())){
			MyToastView.toast(getActivity(), "预约时间不能在当天之前");
		}
		else if (this.et_community.getText().length()==0){
			MyToastView.toast(getActivity(), "请选择小区");
		}
		else {
			appAppoint.setCommunityName(this.et_community.getText().toString());
			if(this.curRegion==null){
				MyToastView.toast(getActivity(), "请选择城市");
				if(serviceCitysPopup==null)
					serviceCitysPopup = new ServiceCitysPopup(getActivity() , myHandler,10 , locatedCityCode , locatedCityName);
				serviceCitysPopup.showAsDropDown(et_community);
			}
			else{
				// The area id is set again from curRegion so it follows the most recently applied
				// region.
				appAppoint.setAreaId(this.curRegion.id);

				appAppoint.setRoomNo(et_roomno.getText().toString()); // 楼号
				appAppoint.setBuildingNo(et_buildingno.getText().toString());
				appAppoint.setBuildingSubNo(et_building_subno.getText().toString());
				// et_roomno must be non-empty; building and unit numbers may stay empty.
				if (appAppoint.getRoomNo().length() == 0) {
					MyToastView.toast(getActivity(), "请输入楼号");
				} else {
					if (rdg_check.getCheckedRadioButtonId() == R.id.chk_no) {
						appAppoint.setHasBackfill(false);
					} else if (rdg_check.getCheckedRadioButtonId() == R.id.chk_have) {
						appAppoint.setHasBackfill(true);
					} else {
						MyToastView.toast(getActivity(), "请选择有无回填");
						return;
					}
					
					// The type is needed only when the region lists types; a hidden row means the
					// type defaults to "water".
					if(ll_bizType.getVisibility()==View.VISIBLE){
						if (appAppoint.getType() == null) {
							MyToastView.toast(getActivity(), "请选择预约类型");
							ll_bizType.callOnClick();
							return;
						}
					}else
						appAppoint.setType("water");
					
					if (this.curRegion.needDispStreet!=null && this.curRegion.needDispStreet && et_street.getText().toString().trim().length()==0) {
						MyToastView.toast(getActivity(), "请输入街道");
					} else {
						// Disabled to block double submits until OnMessageResponse turns it back
						// on.
						this.btn_submit.setEnabled(false);
						appAppoint.setStreet(et_street.getText().toString());
						appAppoint.setHomeOwner(et_homeowner.getText().toString().trim()); // 业主名称
						appAppoint.setHomeOwnerPhone(et_homeownerPhone.getText().toString().trim()); // 业主联系电话
						appAppoint.setMemo(et_memo.getText().toString()); // 备注
						appointService.save(appAppoint);
					}
				}
			}
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1 && resultCode == Activity.RESULT_OK){
			et_community.setText(data.getStringExtra("commuName"));
			Region region = JSON.parseObject(data.getStringExtra("curRegion"),Region.class);
			this.tv_cityname.setText(region.name);
			this.setRegion(region,false);
			CommonUtils.closeKeyboard(et_building_subno, getActivity());
		}
	}
}
