/*
 * Binds tag names to a horizontal bar and marks the tag at selectedPosition with the main color
 * and a visible underline view. The owner changes selectedPosition and notifies the adapter to
 * move the highlight.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.protocol.AppTag;

import java.util.ArrayList;
import java.util.List;

/** 横向标签栏（资讯、帖子列表顶部），当前标签高亮 */
public class KnowledgeTagAdapter extends BaseAdapter {

	public List<AppTag> list = new ArrayList<AppTag>();
	/**
	 * Starts at 0, so the first tag is highlighted before any choice; a value outside the list
	 * highlights nothing.
	 */
	public int selectedPosition = 0;

	private Context context;
	private LayoutInflater inflater;

	public KnowledgeTagAdapter(Context context) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.knowledge_tag_item, null);
			holder.tv_tagname = (TextView) convertView.findViewById(R.id.tv_tagname);
			holder.line_selected = convertView.findViewById(R.id.line_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_tagname.setText(list.get(position).getName());
		if (position == selectedPosition) {
			holder.tv_tagname.setTextColor(context.getResources().getColor(R.color.appmaincolor));
			holder.line_selected.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tagname.setTextColor(context.getResources().getColor(R.color.gray));
			// INVISIBLE rather than GONE keeps the underline's space, so a row does not change
			// size when the selection moves.
			holder.line_selected.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_tagname;
		private View line_selected;
	}
}
