/*
 * Binds a list of topics to cells showing the author, time, title, tag, read and comment counts, a
 * pinned marker and up to three thumbnails. Views are found once per inflated cell and kept in a
 * ViewHolder stored as the view's tag, so reused cells skip the lookups. The owner fills the
 * public list and may set hideTagName before the list is drawn. Avatars and thumbnails go through
 * ImageUtils.delayLoadImage, and the thumbnail sizes are derived from the screen width on every
 * bind.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.RoundedWebImageView;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.AppTopicImage;
import com.zendenex.star.util.CommonUtils;
import com.zendenex.star.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends BaseAdapter {
	public Handler parentHandler;
	public List<AppTopic> list = new ArrayList<AppTopic>();
	/**
	 * When true, every cell hides its tag label; it is read on each getView, so a change shows
	 * after the list redraws.
	 */
	public boolean hideTagName = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Context context;
	private LayoutInflater inflater;
	private int i;

	public TopicListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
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
		// Returns the position itself, so each row is reported as its own view type.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		i = 0;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_list_cell, null);
			holder.ll_picline1 = (LinearLayout) convertView
					.findViewById(R.id.ll_picline1);
			holder.tv_membername = (TextView) convertView
					.findViewById(R.id.tv_membername);
			holder.tv_topictime = (TextView) convertView
					.findViewById(R.id.tv_topictime);
			holder.tv_topictitle = (TextView) convertView
					.findViewById(R.id.tv_topictitle);

			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.tv_hitnums = (TextView) convertView
					.findViewById(R.id.tv_hitnums);
			holder.tv_reviewnums = (TextView) convertView
					.findViewById(R.id.tv_reviewnums);
			holder.tv_tagname = (TextView) convertView
					.findViewById(R.id.tv_tagname);
			holder.img_topictop = (ImageView) convertView
					.findViewById(R.id.img_topictop);
			holder.img_member_head = (RoundedWebImageView) convertView
					.findViewById(R.id.img_member_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because a reused cell keeps the visibility from its last row.
		if (hideTagName) {
			holder.tv_tagname.setVisibility(View.GONE);
		} else {
			holder.tv_tagname.setVisibility(View.VISIBLE);
		}

		final AppTopic topic = list.get(position);

		// getIsTop can be null, which is treated the same as not pinned.
		if (topic.getIsTop() != null && topic.getIsTop()) {
			holder.img_topictop.setVisibility(View.VISIBLE);
		} else {
			holder.img_topictop.setVisibility(View.GONE);
		}

		holder.tv_hitnums.setText("阅读 " + topic.getHits());
		// The bind relies on getMember() being non-null for every topic.
		holder.tv_membername.setText(topic.getMember().name);
		holder.tv_reviewnums.setText("评论 " + topic.getReviewNum());
		holder.tv_topictime.setText(topic.getSimpleCreateDate());
		holder.tv_topictitle.setText(topic.getTitle());
		holder.tv_tagname.setText(topic.getTagName());

		// A topic with no head image shows the default avatar, which also replaces any image left
		// on a reused cell.
		if (topic.getMember().headImage != null) {
			ImageUtils.delayLoadImage(context, topic.getMember().headImage,
					holder.img_member_head);
		} else {
			holder.img_member_head.setImageResource(R.drawable.profile_head_cat);
		}

		// Assumed non-null; its size decides which of the three thumbnails appear and whether the
		// picture row is shown.
		List<AppTopicImage> lstImages = topic.getTopicImages();

		int width = CommonUtils.getWidth(context);
		// Fits three images into the screen width after 54 px of margins, with a 9:6 aspect; for
		// example, 1080 px gives (1080 - 54) / 3 = 342 wide and 342 * 6 / 9 = 228 high.
		int imgwidth = (width - 54) / 3;
		int imgheight = imgwidth * 6 / 9;

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				imgwidth, imgheight);
		// The first image gets a left margin of 10 dp converted to pixels, while the gaps between
		// images are plain 2 px values.
		params1.leftMargin = CommonUtils.dip2px(context, 10);
		holder.image1.setLayoutParams(params1);
		if (lstImages.size() >= 1) {
			ImageUtils.delayLoadImage(context, lstImages.get(0).getThumbnail(),
					holder.image1);
			holder.image1.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the slot's space, so the remaining thumbnails stay
			// in their columns.
			holder.image1.setVisibility(View.INVISIBLE);
		}

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				imgwidth, imgheight);
		params2.leftMargin = 2;
		holder.image2.setLayoutParams(params2);
		if (lstImages.size() >= 2) {
			ImageUtils.delayLoadImage(context, lstImages.get(1).getThumbnail(),
					holder.image2);
			holder.image2.setVisibility(View.VISIBLE);
		} else {
			holder.image2.setVisibility(View.INVISIBLE);
		}

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				imgwidth, imgheight);
		params3.leftMargin = 2;
		// The 10 px right margin on the last image closes the row.
		params3.rightMargin = 10;
		holder.image3.setLayoutParams(params3);
		if (lstImages.size() >= 3) {
			ImageUtils.delayLoadImage(context, lstImages.get(2).getThumbnail(),
					holder.image3);
			holder.image3.setVisibility(View.VISIBLE);
		} else {
			holder.image3.setVisibility(View.INVISIBLE);
		}

		// 没有图片时隐藏整行
		if (lstImages.size() == 0) {
			// A topic with no images collapses the whole picture row, so the cell takes no space
			// for it.
			holder.ll_picline1.setVisibility(View.GONE);
		} else {
			holder.ll_picline1.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {

		private LinearLayout ll_picline1;
		private TextView tv_membername;
		private TextView tv_topictime;
		private TextView tv_topictitle;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
		private TextView tv_hitnums;
		private TextView tv_reviewnums;
		private TextView tv_tagname;
		private ImageView img_topictop;
		private RoundedWebImageView img_member_head;

	}
}
