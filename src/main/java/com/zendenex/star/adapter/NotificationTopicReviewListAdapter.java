/*
 * Shows replies to the user's topics, one row per AppTopicReview in the public list field, which
 * callers fill and then refresh. getView reuses rows through a ViewHolder kept as the view tag. It
 * fills in the member name, the head image, the formatted time, the reply content with expression
 * codes turned into spans, and the topic title behind a fixed label. Tapping a row's reply view
 * hands that review to parentHandler with what 3, so parentHandler must be set before any row is
 * clicked.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.RoundedWebImageView;
import com.zendenex.star.R;
import com.zendenex.star.component.emotion.FaceConversionUtil;
import com.zendenex.star.protocol.AppTopicReview;
import com.zendenex.star.util.CommonUtils;
import com.zendenex.star.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NotificationTopicReviewListAdapter extends BaseAdapter {
	public List<AppTopicReview> list = new ArrayList<AppTopicReview>();
	private LayoutInflater inflater;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Context context;
	private int i;
	public Handler parentHandler;

	public NotificationTopicReviewListAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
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
	public int getItemViewType(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		i = 0;

		// Rows are inflated only when no recycled view is given; otherwise the holder saved by
		// setTag is read back, so every inflated row must get its tag before it can be recycled.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notification_topic_review_list_cell, null);
			
			holder.tv_membername = (TextView) convertView.findViewById(R.id.tv_membername);
			holder.img_member_head = (RoundedWebImageView) convertView.findViewById(R.id.img_member_head);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			holder.tv_reviewTime = (TextView) convertView.findViewById(R.id.tv_reviewTime);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_topictitle  = (TextView) convertView.findViewById(R.id.tv_topictitle);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final AppTopicReview review = list.get(position);
		
		holder.tv_membername.setText(review.getMember().name);
		// A member with no head image gets the bundled default drawable; setting it explicitly
		// also replaces a picture left on a recycled row.
		if(review.getMember().headImage != null){
			ImageUtils.delayLoadImage(context, review.getMember().headImage, holder.img_member_head);
		} else {
			holder.img_member_head.setImageResource(R.drawable.profile_head_cat);
		}
		holder.tv_reviewTime.setText(CommonUtils.formatDateMinutes(review.getCreateDate()));
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, review.getContent());
		holder.tv_title.setText(spannableString);
		holder.tv_topictitle.setText("回复我的星吧帖子: " + review.getTopic().getTitle());
		
		// The listener is set on every bind so that a recycled row captures the review now at this
		// position rather than the one it first showed. handleMessage is called directly, so the
		// parent's code runs inside this click instead of being queued on the handler's looper.
		holder.tv_reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
        		msg.what = 3;
        		msg.obj = review;
        		parentHandler.handleMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView tv_membername;
		private RoundedWebImageView img_member_head;
		private TextView tv_reply;
		private TextView tv_reviewTime;
		private TextView tv_title;
		private TextView tv_topictitle;
	}

}
