/*
 * Binds a ranked list of Member rows with head image, name and praise count, and turns taps on the
 * praise area into messages for the hosting screen. A praise tap first changes the Member object
 * and redraws the row, then sends the change to parentHandler, so the new state shows before the
 * host handles it. hasSelf shifts the rank numbering by one when row 0 is the logged-in member.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.RoundedWebImageView;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好工长排行榜。parentHandler：1 取消点赞、2 点赞（obj 为工长 id），4 未登录提示登录
 */
public class GoodMembersListAdapter extends BaseAdapter {

	/**
	 * Must be set before any praise tap, since onClick sends to it without a check.
	 */
	public Handler parentHandler;
	public List<Member> list = new ArrayList<Member>();
	/** 第一行是登录会员自己（带 goodMemberRanking） */
	public boolean hasSelf = false;

	private Context context;
	private LayoutInflater inflater;

	public GoodMembersListAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.goodmembers_list_item, null);
			holder.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
			holder.img_member_head = (RoundedWebImageView) convertView.findViewById(R.id.img_member_head);
			holder.tv_membername = (TextView) convertView.findViewById(R.id.tv_membername);
			holder.ll_praise = (LinearLayout) convertView.findViewById(R.id.ll_praise);
			holder.img_praise = (ImageView) convertView.findViewById(R.id.img_praise);
			holder.tv_praisenum = (TextView) convertView.findViewById(R.id.tv_praisenum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Member member = list.get(position);
		// With hasSelf, index 1 shows rank 1 because row 0 is the member's own entry; without it
		// index 0 shows rank 1. For example index 3 prints 3 with hasSelf and 4 without.
		if (hasSelf && position == 0) {
			holder.tv_ranking.setText("我的排名 " + member.goodMemberRanking);
		} else {
			holder.tv_ranking.setText(String.valueOf(hasSelf ? position : position + 1));
		}
		holder.tv_membername.setText(member.name);
		// A null headImage falls back to the default picture, which also replaces an image left on
		// a recycled row.
		if (member.headImage != null) {
			ImageUtils.delayLoadImage(context, member.headImage, holder.img_member_head);
		} else {
			holder.img_member_head.setImageResource(R.drawable.profile_head_cat);
		}
		bindPraise(holder, member);

		// Set on every bind so a recycled row toggles the member it now shows.
		holder.ll_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Session.chkIsMemberLogin()) {
					parentHandler.sendEmptyMessage(4);
					return;
				}
				int praise = member.praise == null ? 0 : member.praise;
				Message msg = new Message();
				msg.obj = member.id;
				if (member.isPraised != null && member.isPraised) {
					member.isPraised = false;
					// Unpraising clamps at 0, so a count of 0 stays 0 rather than going to -1.
					member.praise = Math.max(praise - 1, 0);
					msg.what = 1;
				} else {
					member.isPraised = true;
					member.praise = praise + 1;
					msg.what = 2;
				}
				// Redrawing here shows the new icon and count without a notifyDataSetChanged.
				bindPraise(holder, member);
				parentHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * A null praise prints as 0 and a null isPraised counts as not praised.
	 */
	private void bindPraise(ViewHolder holder, Member member) {
		holder.tv_praisenum.setText(String.valueOf(member.praise == null ? 0 : member.praise));
		if (member.isPraised != null && member.isPraised) {
			holder.img_praise.setImageResource(R.drawable.collect_active);
		} else {
			holder.img_praise.setImageResource(R.drawable.collect);
		}
	}

	class ViewHolder {
		private TextView tv_ranking;
		private RoundedWebImageView img_member_head;
		private TextView tv_membername;
		private LinearLayout ll_praise;
		private ImageView img_praise;
		private TextView tv_praisenum;
	}
}
