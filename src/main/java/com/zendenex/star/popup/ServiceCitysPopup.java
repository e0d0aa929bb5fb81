/*
 * Shows a full-screen popup for picking a service city from a list fetched through AreaService,
 * with a search box that asks for the list again on every edit and on IME send or Enter. Each
 * reply from the service_citys endpoint is used only if its echoed keyword matches the current
 * text. Its regions are grouped by getPY value and passed to ServiceCityGroupAdapter. The same
 * pass finds the located city by code and by name, which decides whether the header row is shown.
 * Tapping that row posts the located Region to the parent Handler under msgwhat and dismisses the
 * popup.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.ServiceCityGroupAdapter;
import com.zendenex.star.protocol.Region;
import com.zendenex.star.service.AreaService;
import com.zendenex.star.util.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ServiceCitysPopup extends BasePopup implements BizResponse
{


	public ServiceCitysPopup(final Activity context, Handler parentHandler, int msgwhat, String locatedCityCode, String locatedCityName)
	{
		super(context, parentHandler, true);
		this.locatedCityCode = locatedCityCode;
		this.locatedCityName = locatedCityName;
		View view = LayoutInflater.from(context).inflate(R.layout.service_city, null);

		// The empty listener makes the header clickable, so taps on it are consumed here and do
		// nothing.
		view.findViewById(R.id.ll_head).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		list_regions = (XListView) view.findViewById(R.id.city_list);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		list_regions.setPullLoadEnable(false);
		list_regions.setPullRefreshEnable(false);

		head = LayoutInflater.from(context).inflate(R.layout.service_city_head, null);
		tv_search = (EditText) view.findViewById(R.id.tv_search);
		tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v,int actionId,KeyEvent event)
			{
				// For an IME action the event can be null, so the Enter check guards against that
				// before reading the key code.
				if (actionId==EditorInfo.IME_ACTION_SEND||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER))
				{
					areaService.getServiceCitys(v.getText().toString());
					CommonUtils.closeKeyboard(tv_search, context);
					return true;
				}
				return false;
			}
		});
		tv_search.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count)
			{
				// The keyword is stored before the request is sent, so OnMessageResponse can
				// compare each reply against the latest text and drop earlier ones.
				keyword = String.valueOf(s);
				areaService.getServiceCitys(keyword);
			}
		});
		tv_locatedCityName = ((TextView) head.findViewById(R.id.tv_locatedCityName));
		tv_locatedCityName.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The obj is whatever locatedRegion holds at tap time, which is null until a
				// response has matched a located city.
				Message msg = new Message();
				msg.obj = locatedRegion;
				msg.what = msgwhat;
				parentHandler.sendMessage(msg);
				CommonUtils.closeKeyboard(tv_search, context);
				dismiss();
			}
		});
		list_regions.addHeaderView(head);

		areaService = new AreaService(context);
		areaService.addBizResponseListener(this);

		this.msgwhat = msgwhat;

		view.findViewById(R.id.ll_outside).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				CommonUtils.closeKeyboard(tv_search, context);
				popupWindow.dismiss();
			}
		});

		adapter = new ServiceCityGroupAdapter(context, parentHandler, msgwhat);
		list_regions.setAdapter(adapter);

		// The first request uses an empty keyword, which matches the initial value of keyword, so
		// its reply is applied.
		areaService.getServiceCitys("");

		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	public void setTitle(String title)
	{
		tv_title.setText(title);
	}

	/**
	 * The new code is used only when the next response is processed; the current list and header
	 * are not updated.
	 */
	public void setLocatedCityCode(String cityCode)
	{
		this.locatedCityCode = cityCode;
	}

	private ServiceCityGroupAdapter adapter;
	private AreaService areaService;
	private int msgwhat;
	private TextView tv_title;
	private EditText tv_search;
	private String locatedCityCode;
	private TextView tv_locatedCityName;
	private String locatedCityName;
	private View head = null;
	/**
	 * This is set only from a response's regions and is never cleared, so a match from an earlier
	 * reply stays after a later filtered reply lacks that city.
	 */
	private Region locatedRegion = null;
	private XListView list_regions;
	private String keyword = "";

	@Override
	public void showAsDropDown(View parent)
	{
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The parent view supplies only the window to attach to; the popup is placed at the top
		// with a 60-pixel vertical offset.
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status)
	{
		if (url.endsWith("/area/service_citys.jhtm"))
		{
			JSONObjectResponse resp = (JSONObjectResponse) response;
			// A reply without a keyword is treated as the empty search, which matches the
			// unfiltered initial request.
			String respKeyWord = resp.getJsobObj().getString("keyword");
			if (respKeyWord==null)
			{
				respKeyWord = "";
			}
			// ignore responses to searches that are no longer current
			if (keyword.equals(respKeyWord))
			{
				List<Region> allregions = JSON.parseArray(resp.getJsobObj().getString("data"), Region.class);
				String py;
				List<Region> regions = null;
				// A LinkedHashMap keeps groups in first-seen order, so getPY values B, A, B give
				// two groups, B with two regions and then A.
				LinkedHashMap<String, List<Region>> lkHp = new LinkedHashMap<String, List<Region>>();
				Region locatedRegionByName = null;
				for (Region region : allregions)
				{
					py = region.getPY();
					regions = lkHp.get(py);
					if (regions==null)
					{
						regions = new ArrayList<Region>();
						lkHp.put(py, regions);
					}
					regions.add(region);
					// If several regions match the code, the last one wins. A name match found
					// below then overrides any code match.
					if (locatedCityCode!=null&&locatedCityCode.equals(region.cityCode))
					{
						locatedRegion = region;
						tv_locatedCityName.setText(region.name);
					}
					if (locatedCityName!=null&&locatedCityName.equals(region.name))
					{
						locatedRegionByName = region;
					}
				}
				if (locatedRegionByName!=null)
				{
					locatedRegion = locatedRegionByName;
					tv_locatedCityName.setText(locatedRegionByName.name);
				}
				adapter.setList(lkHp);
				adapter.notifyDataSetChanged();
				if (locatedRegion==null)
				{
					// Removing the header when nothing matched keeps a tap from sending a null
					// region.
					list_regions.removeHeaderView(head);
				}
				else
				{
					// The head is re-added only when the list reports exactly one header view, the
					// state left after an earlier reply removed it.
					if (list_regions.getHeaderViewsCount() == 1)
					{
						list_regions.addHeaderView(head);
					}
					head.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
