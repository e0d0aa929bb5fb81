/*
 * Fills the tag popup on the topic list, one text cell per tag. The cell whose tag id equals
 * `selectedTag`'s id is highlighted. Matching by id, not by position or object identity, keeps the
 * highlight right after the list is refilled with new AppTag objects.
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

/** 帖子列表：标签弹出框，当前标签高亮 */
public class TopicTagPopupAdapter extends BaseAdapter {

	/**
	 * Callers fill this list and notify the adapter, and cells follow its order.
	 */
	public List<AppTag> list = new ArrayList<AppTag>();
	/**
	 * A null value means no tag is highlighted. The caller sets it to the current tag before
	 * showing the popup.
	 */
	public AppTag selectedTag = null;

	private LayoutInflater inflater;

	public TopicTagPopupAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.topic_tag_popup_item, null);
		}
		// The root of topic_tag_popup_item must be a TextView for this cast.
		TextView tv_tagname = (TextView) convertView;
		AppTag tag = list.get(position);
		tv_tagname.setText(tag.getName());
		// The match uses equals on ids. A selected tag with a null id never matches, and neither
		// does a list tag with a null id. For example, if the selected id is 7, only the cell
		// whose getId() equals 7 turns active.
		if (selectedTag != null && selectedTag.getId() != null && selectedTag.getId().equals(tag.getId())) {
			tv_tagname.setBackgroundResource(R.drawable.corners_topic_tag_popup_active);
			tv_tagname.setTextColor(Color.rgb(255, 255, 255));
		} else {
			tv_tagname.setBackgroundResource(R.drawable.corners_topic_tag_popup);
			tv_tagname.setTextColor(Color.rgb(100, 100, 100));
		}
		return convertView;
	}
}
