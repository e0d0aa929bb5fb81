/*
 * Lists appointments as rows showing the street address, formatted appointment time, community and
 * status. Each row also has a review button that appears only when the appointment allows review.
 * Tapping the button opens an AppointReviewPopup under it and passes the appointment, its row
 * position, the constant 1 and parentHandler. This lets the popup reach the screen that owns this
 * adapter; parentHandler is handed over exactly as the caller set it.
 */
package com.zendenex.star.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.popup.AppointReviewPopup;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AppointListAdapter extends BaseAdapter {

	/**
	 * Kept as an Activity because the review popup is built from it.
	 */
	private Activity context;
	private LayoutInflater inflater;

	private SharedPreferences shared; // 存放配置信息
	private SharedPreferences.Editor editor; // 存放配置信息

	public List<AppAppoint> list = new ArrayList<AppAppoint>(20);

	public Handler parentHandler;

	public AppointListAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public int getItemViewType(int position) {
		return 1;
	}

	class ViewHolder {
		private TextView tv_fulladdress;
		private TextView tv_appointtime;
		private TextView tv_community;
		private TextView tv_status;
		private Button btn_review;
	}

	/**
	 * Every call inflates a new row and ignores convertView, so each row's button listener is
	 * created for exactly one position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.appoint_list_cell, null);
		holder.tv_fulladdress = (TextView) convertView.findViewById(R.id.tv_fulladdress);
		holder.tv_appointtime = (TextView) convertView.findViewById(R.id.tv_appointtime);
		holder.tv_community = (TextView) convertView.findViewById(R.id.tv_community);
		holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		holder.btn_review = (Button) convertView.findViewById(R.id.btn_review);

		// Declared final so the click listener below captures this row's appointment.
		final AppAppoint appoint = list.get(position);
		holder.tv_fulladdress.setText(appoint.getFullStreet());
		holder.tv_appointtime.setText(CommonUtils.formatDate(appoint.getAppointTime()));
		holder.tv_community.setText(appoint.getCommunityName());
		holder.tv_status.setText(appoint.getStatusName());

		// GONE removes the button from the layout, so rows without review take no space for it.
		if (appoint.getIsReviewEnable()) {
			holder.btn_review.setVisibility(View.VISIBLE);
		} else {
			holder.btn_review.setVisibility(View.GONE);
		}

		// The listener is attached even when the button is hidden, but a GONE button cannot
		// receive taps.
		holder.btn_review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppointReviewPopup popup = new AppointReviewPopup(context, appoint, position, 1, parentHandler);
				popup.showAsDropDown(holder.btn_review);
			}
		});

		return convertView;
	}
}
