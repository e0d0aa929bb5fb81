/*
 * Binds knowledge articles to rows showing title, a video or article tag, date, read and comment
 * counts, a first thumbnail and a play button. Whether the item is a video decides both the tag
 * text and the play button; tapping the button starts KnowledgeVideoActivity with the item's
 * videoUrl extra. hideTagName is read on each bind, so a change takes effect once the adapter is
 * notified.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.activity.KnowledgeVideoActivity;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/** 水电资讯列表；视频资讯点播放按钮打开视频页 */
public class KnowledgeListAdapter extends BaseAdapter {

	public List<AppKnowledge> list = new ArrayList<AppKnowledge>();
	/** 列表已按标签分开时隐藏类别标签 */
	public boolean hideTagName = false;

	private Context context;
	private LayoutInflater inflater;

	public KnowledgeListAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.knowledge_list_item, null);
			holder.img_knowledge = (ImageView) convertView.findViewById(R.id.img_knowledge);
			holder.img_video = (ImageView) convertView.findViewById(R.id.img_video);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_knowledgetitle);
			holder.tv_tagname = (TextView) convertView.findViewById(R.id.tv_tagname);
			holder.tv_createdate = (TextView) convertView.findViewById(R.id.tv_createdate);
			holder.tv_hitnums = (TextView) convertView.findViewById(R.id.tv_hitnums);
			holder.tv_reviewnums = (TextView) convertView.findViewById(R.id.tv_reviewnums);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AppKnowledge knowledge = list.get(position);
		// Compared by identity with the enum constant; any other type, or a null type, is shown as
		// an article.
		final boolean isVideo = knowledge.getType() == AppKnowledge.Type.video;
		holder.tv_title.setText(knowledge.getTitle());
		holder.tv_tagname.setText(isVideo ? "视频" : "资讯");
		holder.tv_tagname.setVisibility(hideTagName ? View.GONE : View.VISIBLE);
		holder.tv_createdate.setText(knowledge.getSimpleCreateDate());
		// Null hit and review counts print as 0, so a null getHits gives the read label followed
		// by 0.
		holder.tv_hitnums.setText("阅读 " + (knowledge.getHits() == null ? 0 : knowledge.getHits()));
		holder.tv_reviewnums.setText("评论 " + (knowledge.getReviewNum() == null ? 0 : knowledge.getReviewNum()));

		// Only the first image's thumbnail is shown; a null or empty image list hides the image
		// view, and the VISIBLE call restores it on recycled rows.
		if (knowledge.getKnowledgeImages() != null && knowledge.getKnowledgeImages().size() > 0) {
			holder.img_knowledge.setVisibility(View.VISIBLE);
			ImageUtils.delayLoadImage(context, knowledge.getKnowledgeImages().get(0).getThumbnail(),
					holder.img_knowledge);
		} else {
			holder.img_knowledge.setVisibility(View.GONE);
		}

		if (isVideo) {
			holder.img_video.setVisibility(View.VISIBLE);
			// The listener is attached only for video rows; other rows hide the button, so a
			// listener left from an earlier video item cannot be tapped.
			holder.img_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The constructor's context starts the activity, so it must be one that can
					// launch activities without extra flags, such as an Activity.
					Intent intent = new Intent(context, KnowledgeVideoActivity.class);
					intent.putExtra("videoUrl", knowledge.getVideoUrl());
					context.startActivity(intent);
				}
			});
		} else {
			holder.img_video.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView img_knowledge;
		private ImageView img_video;
		private TextView tv_title;
		private TextView tv_tagname;
		private TextView tv_createdate;
		private TextView tv_hitnums;
		private TextView tv_reviewnums;
	}
}
