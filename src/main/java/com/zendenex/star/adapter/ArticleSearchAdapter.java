/*
 * Lists search history keywords from list, one row each, writing the text into tv_histword and
 * reusing recycled rows.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.star.R;

import java.util.ArrayList;
import java.util.List;

/** 文章搜索：搜索历史关键词 */
public class ArticleSearchAdapter extends BaseAdapter {

	public List<String> list = new ArrayList<String>();

	private LayoutInflater inflater;

	public ArticleSearchAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.article_search_item, null);
		}
		// Looked up on every bind because no holder is kept; the layout must contain tv_histword.
		TextView tv_histword = (TextView) convertView.findViewById(R.id.tv_histword);
		tv_histword.setText(list.get(position));
		return convertView;
	}
}
