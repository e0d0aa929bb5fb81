/*
 * Full-screen list of server regions for the user to pick one. The constructor asks CompanyService
 * for the regions, and this class, as the response listener, copies the returned AppCompany list
 * into the adapter. Tapping a row sends that AppCompany to the parent handler with the caller's
 * what value, then dismisses. Tapping the outside area just closes the popup.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.ServerRegionPopupAdapter;
import com.zendenex.star.protocol.AppCompany;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.service.CompanyService;

public class ServerRegionPopup extends BasePopup implements BizResponse
{
	private int msgwhat;
	private TextView tv_title;

	public ServerRegionPopup(Activity context, Handler parentHandler,int msgwhat)
	{
		super(context, parentHandler, true);
		View view = LayoutInflater.from(context).inflate(R.layout.server_region_popup, null);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		XListView list_regions = (XListView) view.findViewById(R.id.list_regions);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		// Paging and pull-to-refresh are off; the list is filled once, by the response.
		list_regions.setPullLoadEnable(false);
		list_regions.setPullRefreshEnable(false);
		this.msgwhat = msgwhat;
		
		list_regions.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int index,long position)
			{
				Message msg = new Message();
				msg.what = ServerRegionPopup.this.msgwhat;
				// The row id argument, not the raw position, indexes adapter.list. This relies on
				// the adapter giving each item's list position as its id.
				msg.obj = adapter.list.get(Long.valueOf(position).intValue());
				parentHandler.sendMessage(msg);
				dismiss();
			}
		});

		view.findViewById(R.id.ll_outside).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});

		adapter = new ServerRegionPopupAdapter(context);
		list_regions.setAdapter(adapter);

		regionService = new CompanyService(context);
		regionService.addBizResponseListener(this);
		// The request starts during construction, so the popup can be shown before any rows
		// arrive.
		regionService.getServerRegions();

		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	public void setTitle(String title)
	{
		tv_title.setText(title);
	}

	/**
	 * Set in the constructor; declared down here but used from the start.
	 */
	private ServerRegionPopupAdapter adapter;
	private CompanyService regionService;

	@Override
	public void showAsDropDown(View parent)
	{
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status)
	{
		// Assumes every response is a ListResponse of AppCompany; each response replaces the whole
		// list.
		ListResponse<AppCompany> regions = (ListResponse<AppCompany>) response;
		adapter.list.clear();
		adapter.list.addAll(regions.data);
		adapter.notifyDataSetChanged();
	}
}
