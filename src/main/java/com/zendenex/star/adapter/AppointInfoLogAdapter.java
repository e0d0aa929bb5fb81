/*
 * Supplies one row per appointment status log entry to a list view, showing the status name, its
 * description and the formatted creation time. getView uses each row's position in list to choose
 * which connector lines to show: the first row has no line above it and the last row has no lines
 * below it, so the rows read as a timeline. Callers fill the public list, and the list view then
 * reads it through getCount and getItem.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppAppointStatusLog;

import java.util.ArrayList;
import java.util.List;

public class AppointInfoLogAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences shared; // 存放配置信息
	private SharedPreferences.Editor editor; // 存放配置信息

	/**
	 * Filled directly by callers. The capacity of 20 is only a sizing hint, not a limit.
	 */
	public List<AppAppointStatusLog> list = new ArrayList<AppAppointStatusLog>(20);

	public Handler parentHandler;

	public AppointInfoLogAdapter(Context context) {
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
		private View topline, btmline, btmline1, btmline2;
		private TextView tv_statusname;
		private TextView tv_statusdesc;
		private TextView tv_createdate;
	}

	/**
	 * Every call inflates a new row and ignores convertView, so no recycled row can carry line
	 * visibility or text over from another position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.appoint_info_log_cell, null);
		holder.topline = convertView.findViewById(R.id.topline);
		holder.btmline = convertView.findViewById(R.id.btmline);
		holder.btmline1 = convertView.findViewById(R.id.btmline1);
		holder.btmline2 = convertView.findViewById(R.id.btmline2);
		holder.tv_statusname = (TextView) convertView.findViewById(R.id.tv_statusname);
		holder.tv_statusdesc = (TextView) convertView.findViewById(R.id.tv_statusdesc);
		holder.tv_createdate = (TextView) convertView.findViewById(R.id.tv_createdate);

		AppAppointStatusLog appLog = list.get(position);

		holder.tv_statusname.setText(appLog.getStatusName());
		holder.tv_statusdesc.setText(appLog.getStatusDesc());
		holder.tv_createdate.setText(appLog.getFormattedCreateDate());

		// For example, with three entries, position 0 hides its top line, position 2 hides its
		// bottom lines, and position 1 shows all of its lines.
		if (position == 0) {
			holder.topline.setVisibility(View.INVISIBLE);
		} else {
			holder.topline.setVisibility(View.VISIBLE);
		}

		// On the last row the main bottom line stays INVISIBLE and keeps its space, while btmline1
		// and btmline2 become GONE and take none. With a single entry, position 0 is both first
		// and last, so every line is hidden.
		if (position == list.size() - 1) {
			holder.btmline.setVisibility(View.INVISIBLE);
			holder.btmline1.setVisibility(View.GONE);
			holder.btmline2.setVisibility(View.GONE);
		} else {
			holder.btmline.setVisibility(View.VISIBLE);
			holder.btmline1.setVisibility(View.VISIBLE);
			holder.btmline2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
