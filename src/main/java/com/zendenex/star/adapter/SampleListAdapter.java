/*
 * Lists appointments, one row per AppAppoint in the public list, showing an assembled address, the
 * appointment time and a picture count. Each getView inflates a new sample cell and ignores
 * convertView, so nothing from an earlier bind carries over.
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
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SampleListAdapter extends BaseAdapter {
	public List<AppAppoint> list = new ArrayList<AppAppoint>(20);
	private LayoutInflater inflater;

	private Context context;
	public Handler parentHandler;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	public SampleListAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		
		View v = inflater.inflate(R.layout.sample_list_cell, null);
		
		holder.tv_address = (TextView) v.findViewById(R.id.tv_address);
		holder.tv_appointtime = (TextView) v.findViewById(R.id.tv_appointtime);
		holder.tv_picnum = (TextView) v.findViewById(R.id.tv_picnum);
		
		final AppAppoint appoint = list.get(position);
		// The address starts from the community name and appends building, unit and room, each
		// with its own suffix, skipping any part that is null. For example, community X with
		// building 3, no unit and room 501 gives X, then 3 with the building suffix, then 501 with
		// the room suffix.
		String address = appoint.getCommunityName();
		if(appoint.getBuildingNo() != null){
			//楼号
			address = address + appoint.getBuildingNo() + "幢";
		}
		if(appoint.getBuildingSubNo() != null){
			address = address + appoint.getBuildingSubNo() + "单元";
		}
		if(appoint.getRoomNo() != null){
			//房号
			address = address + appoint.getRoomNo() + "号";
		}
		holder.tv_address.setText(address);
		
		// An empty image list shows a fixed no-pictures label instead of a count of zero; because
		// size() is called on it, getAppointImages() must not return null.
		if(appoint.getAppointImages().size() == 0){
			holder.tv_picnum.setText("(暂无图片)");
		}else{
			holder.tv_picnum.setText("(共" + appoint.getAppointImages().size() + "张图片)");
		}
		
		// The appointment time goes through CommonUtils.formatDate, the date formatter, while
		// review rows use formatDateMinutes.
		holder.tv_appointtime.setText(CommonUtils.formatDate(appoint.getAppointTime()));
		
		return v;
	}


	class ViewHolder {
		private TextView tv_address;
		private TextView tv_appointtime;
		private TextView tv_picnum;
		
	}

}
