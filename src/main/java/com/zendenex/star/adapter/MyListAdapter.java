/*
 * Holds the row binding and delete flow shared by the list subclasses, which supply only the four
 * item accessors. Each bind fills title, description and date from those accessors and wires the
 * delete control; a tap opens a confirmation dialog, and only its positive button sends a message
 * to parentHandler with the id from deleteId. The list is not changed here, so the host must
 * remove the item and notify the adapter.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;

import java.util.ArrayList;
import java.util.List;

/** "我的"各列表（帖子、回复、收藏、清单）的共同部分：标题、说明、日期与删除；删除确认后发 1（obj 为 id）给 parentHandler */
public abstract class MyListAdapter<T> extends BaseAdapter {

	public Handler parentHandler;
	public List<T> list = new ArrayList<T>();

	/**
	 * Protected so subclasses can use it, for example for the expression conversion of a title.
	 */
	protected Context context;
	private LayoutInflater inflater;

	public MyListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	protected abstract CharSequence title(T item);

	/** 说明，null 时不显示 */
	protected abstract String desc(T item);

	protected abstract String date(T item);

	protected abstract Long deleteId(T item);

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
			convertView = inflater.inflate(R.layout.my_list_item, null);
			holder.tv_itemtitle = (TextView) convertView.findViewById(R.id.tv_itemtitle);
			holder.tv_itemdesc = (TextView) convertView.findViewById(R.id.tv_itemdesc);
			holder.tv_itemdate = (TextView) convertView.findViewById(R.id.tv_itemdate);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final T item = list.get(position);
		holder.tv_itemtitle.setText(title(item));
		String desc = desc(item);
		// Visibility is set on every bind, since a recycled row may have been hidden for an
		// earlier item with no description.
		holder.tv_itemdesc.setVisibility(desc == null ? View.GONE : View.VISIBLE);
		holder.tv_itemdesc.setText(desc);
		holder.tv_itemdate.setText(date(item));
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// deleteId is read at tap time from the item captured in this bind, so a recycled
				// row deletes what it currently shows.
				confirmDelete(deleteId(item));
			}
		});
		return convertView;
	}

	/**
	 * A new dialog is built for each tap; the negative button only dismisses it, so nothing is
	 * sent on cancel.
	 */
	private void confirmDelete(final Long id) {
		Resources resource = context.getResources();
		final MyDialog mDialog = new MyDialog(context, resource.getString(R.string.prompt),
				resource.getString(R.string.coformdelete));
		mDialog.show();
		mDialog.positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = id;
				parentHandler.sendMessage(msg);
			}
		});
		mDialog.negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	class ViewHolder {
		private TextView tv_itemtitle;
		private TextView tv_itemdesc;
		private TextView tv_itemdate;
		private TextView tv_delete;
	}
}
