/*
 * Fills the single-choice tag grid on the post screen. The cell at `selectedPosition` is drawn
 * with the active background and white text, and all other cells with the normal background and
 * grey text. The caller changes the selection and then refreshes the grid.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppTag;

import java.util.ArrayList;
import java.util.List;

/** 发帖：帖子标签单选 */
public class TopicAddTagSelectAdapter extends BaseAdapter {

	/**
	 * Positions index into this list, and selectedPosition depends on its order.
	 */
	public List<AppTag> list = new ArrayList<AppTag>();
	/**
	 * The value -1 matches no position, so no tag is selected at first. Clearing the selection
	 * means setting it back to -1.
	 */
	public int selectedPosition = -1;

	private LayoutInflater inflater;

	public TopicAddTagSelectAdapter(Context context) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_add_tag_select_item, null);
		}
		// The root of topic_add_tag_select_item must itself be a TextView for this cast to hold.
		TextView tv_tagname = (TextView) convertView;
		tv_tagname.setText(list.get(position).getName());
		// Both branches set the background and text colour. A recycled cell that was selected is
		// therefore reset when it shows another tag.
		if (position == selectedPosition) {
			tv_tagname.setBackgroundResource(R.drawable.appoint_type_sel_active_bg);
			// Selected cells use white text, rgb(255,255,255), on the active background.
			tv_tagname.setTextColor(Color.rgb(255, 255, 255));
		} else {
			tv_tagname.setBackgroundResource(R.drawable.appoint_type_sel_bg);
			// Unselected cells use grey text, rgb(100,100,100).
			tv_tagname.setTextColor(Color.rgb(100, 100, 100));
		}
		return convertView;
	}
}
