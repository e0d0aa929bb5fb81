/*
 * Binds knowledge reviews to the shared review cell, showing the author's head image and name,
 * content passed through FaceConversionUtil, date, and a nested list of replies. Each bind
 * rebuilds the reply container from scratch by inflating one reply view per reply.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.component.emotion.FaceConversionUtil;
import com.zendenex.star.protocol.AppKnowledgeReview;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/** 水电资讯详情：评论及其回复（与帖子评论同一单元格布局） */
public class KnowledgeReviewListAdapter extends BaseAdapter {

	public List<AppKnowledgeReview> list = new ArrayList<AppKnowledgeReview>();

	private Context context;
	private LayoutInflater inflater;

	public KnowledgeReviewListAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.topic_review_cell, null);
			holder.img_member_head = (ImageView) convertView.findViewById(R.id.img_member_head);
			holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.create_date = (TextView) convertView.findViewById(R.id.create_date);
			holder.ll_replys = (LinearLayout) convertView.findViewById(R.id.ll_replys);
			// The shared layout's delete control is hidden once at inflation; recycled rows stay
			// hidden because nothing here shows it again.
			convertView.findViewById(R.id.tv_delete).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppKnowledgeReview review = list.get(position);
		// getMember() is used without a check, so each review and each reply must carry a member.
		if (review.getMember().headImage != null) {
			ImageUtils.delayLoadImage(context, review.getMember().headImage, holder.img_member_head);
		} else {
			holder.img_member_head.setImageResource(R.drawable.profile_head_cat);
		}
		holder.member_name.setText(review.getMember().name);
		holder.content.setText(FaceConversionUtil.getInstace().getExpressionString(context, review.getContent()));
		holder.create_date.setText(review.getSimpleCreateDate());

		// Clearing first is required because a recycled row still holds the reply views of the
		// review it showed before; without it replies would pile up.
		holder.ll_replys.removeAllViews();
		if (review.getReplys() != null) {
			for (AppKnowledgeReview reply : review.getReplys()) {
				// Reply views are inflated anew on every bind, not recycled, so the cost grows
				// with the number of replies.
				View viewReply = inflater.inflate(R.layout.topic_review_reply, null);
				TextView tv_reply_content = (TextView) viewReply.findViewById(R.id.tv_reply_content);
				// Each reply line is the author name, a reply label and the content, run through
				// the same expression conversion as the main content.
				tv_reply_content.setText(FaceConversionUtil.getInstace().getExpressionString(context,
						reply.getMember().name + "回复: " + reply.getContent()));
				holder.ll_replys.addView(viewReply);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView img_member_head;
		private TextView member_name;
		private TextView content;
		private TextView create_date;
		private LinearLayout ll_replys;
	}
}
