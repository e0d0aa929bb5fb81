/*
 * Fills the nearby-place list used when posting. Each row shows the place title and, when there is
 * one, its street. A check mark appears on the row whose position equals `checkedIndex`, which the
 * caller sets and then refreshes the list.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.gps.PoiPlace;

import java.util.ArrayList;
import java.util.List;

/** 发帖：附近的地点，当前选中的打勾 */
public class NearbyPlacesAdapter extends BaseAdapter {

	/**
	 * Rows follow this list's order. checkedIndex refers to positions in it, so reordering the
	 * list moves the check mark.
	 */
	public List<PoiPlace> list = new ArrayList<PoiPlace>();
	/**
	 * The value -1 can never equal a position, so no row is checked until the caller sets an
	 * index.
	 */
	public int checkedIndex = -1;

	private LayoutInflater inflater;

	public NearbyPlacesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old visibility states. Both visibility calls below set them
		// explicitly for every row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nearby_places_item, null);
		}
		PoiPlace place = list.get(position);
		TextView tv_placetitle = (TextView) convertView.findViewById(R.id.tv_placetitle);
		TextView tv_placestreet = (TextView) convertView.findViewById(R.id.tv_placestreet);
		ImageView img_checked = (ImageView) convertView.findViewById(R.id.img_checked);
		tv_placetitle.setText(place.title);
		tv_placestreet.setText(place.street);
		// A null or empty street is hidden with GONE, so the row shrinks to just the title.
		tv_placestreet.setVisibility(place.street == null || place.street.length() == 0 ? View.GONE : View.VISIBLE);
		// INVISIBLE keeps the mark's space on unchecked rows, so titles stay lined up whether or
		// not a row is checked.
		img_checked.setVisibility(position == checkedIndex ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
