/*
 * Shows feedback tags as cells the user can toggle. A tap flips a tag between selected, shown as
 * the main app color with white text, and unselected, shown as a white background with gray text,
 * and records the choice on the AppFeedbackTag in list. The view's tag string mirrors the
 * selection, so the click handler reads the state from the view itself. A convertView passed in is
 * reused rather than inflated again.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppFeedbackTag;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	public Handler parentHandler;

	public List<AppFeedbackTag> list = new ArrayList<AppFeedbackTag>();

	public FeedbackAdapter(Context context) {
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feedback_cell, null);
		}
		
		final AppFeedbackTag feedbackTag = list.get(position);
		
		// The cell layout's root view is cast to TextView, so that root must be a TextView.
		final TextView view = (TextView) convertView;
		view.setText(feedbackTag.getTagName());
		// 复用的行按这一项的选中状态显示
		boolean selected = feedbackTag.getSelected() != null && feedbackTag.getSelected();
		// A null getSelected counts as not selected, so such a tag starts with the white style.
		view.setBackgroundColor(context.getResources().getColor(selected ? R.color.appmaincolor : R.color.white));
		view.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.gray));
		// The tag is reset on every bind, so a reused cell does not keep another tag's state for
		// the click handler.
		view.setTag(selected ? "1" : "0");
		// A new listener replaces the old one on each bind, capturing this position's tag and
		// view.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Resources resource = context.getResources();
				
				// the view tag holds the selection state: "1" selected, null or "0" not selected
				Object tag = view.getTag();
				if(tag == null || "0".equals(tag)){
					view.setBackgroundColor(resource.getColor(R.color.appmaincolor));
					view.setTextColor(resource.getColor(R.color.white));
					view.setTag("1");
					// Only the model flag changes. The cell is restyled in place, with no message
					// to parentHandler and no adapter refresh.
					feedbackTag.setSelected(true);
				}
				else{
					view.setBackgroundColor(resource.getColor(R.color.white));
					view.setTextColor(resource.getColor(R.color.gray));
					view.setTag("0");
					feedbackTag.setSelected(false);
					
				}
			}
		});
		return convertView;
	}

}
