/*
 * Lists Member search hits with head image and name, using a ViewHolder cached in each row's tag
 * so recycled rows skip the findViewById lookups. The owner fills list and notifies the adapter;
 * rows have no click handling of their own.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.RoundedWebImageView;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/** 好工长搜索结果 */
public class GoodMembersSearchAdapter extends BaseAdapter {

	public List<Member> list = new ArrayList<Member>();

	private Context context;
	private LayoutInflater inflater;

	public GoodMembersSearchAdapter(Context context) {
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
		// The holder is created only with a newly inflated row and stored as its tag; a recycled
		// row gets it back from getTag.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.goodmembers_search_item, null);
			holder.img_member_head = (RoundedWebImageView) convertView.findViewById(R.id.img_member_head);
			holder.tv_membername = (TextView) convertView.findViewById(R.id.tv_membername);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Member member = list.get(position);
		holder.tv_membername.setText(member.name);
		// Without a headImage the default picture is set explicitly, which also replaces any image
		// left on a recycled row.
		if (member.headImage != null) {
			ImageUtils.delayLoadImage(context, member.headImage, holder.img_member_head);
		} else {
			holder.img_member_head.setImageResource(R.drawable.profile_head_cat);
		}
		return convertView;
	}

	class ViewHolder {
		private RoundedWebImageView img_member_head;
		private TextView tv_membername;
	}
}
