/*
 * Binds topic reviews to cells showing the author avatar, the name, the content with expression
 * text turned into spans, the date and a nested list of replies. A delete label appears only on
 * the logged-in member's own reviews. Confirming the delete dialog hands message 5, carrying the
 * review, to the public parentHandler, which the owner must set. Views are kept in a ViewHolder
 * stored as the cell's tag.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.MyDialog;
import com.zendenex.star.R;
import com.zendenex.star.component.emotion.FaceConversionUtil;
import com.zendenex.star.protocol.AppTopicReview;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicReviewListAdapter extends BaseAdapter {

	public Handler parentHandler;
	public List<AppTopicReview> list = new ArrayList<AppTopicReview>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Context context;
	private LayoutInflater inflater;

	public TopicReviewListAdapter(Context context) {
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
		// Returns the position, so each row is reported as its own view type.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_review_cell, null);
			holder.img_member_head = (ImageView) convertView
					.findViewById(R.id.img_member_head);
			holder.member_name = (TextView) convertView
					.findViewById(R.id.member_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.ll_replys = (LinearLayout) convertView
					.findViewById(R.id.ll_replys);
			holder.create_date = (TextView) convertView
					.findViewById(R.id.create_date);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AppTopicReview topicReview = list.get(position);

		// The avatar is loaded only when a head image exists; with no head image, this branch sets
		// nothing.
		if (topicReview.getMember().headImage != null) {
			ImageUtils.delayLoadImage(context,
					topicReview.getMember().headImage, holder.img_member_head);
		}

		holder.member_name.setText(topicReview.getMember().name);
		// FaceConversionUtil turns expression markup in the raw content into a SpannableString
		// before it is shown.
		final SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(context, topicReview.getContent());
		holder.content.setText(spannableString);
		holder.create_date.setText(topicReview.getSimpleCreateDate());

		// The delete label is shown only when a member is logged in and the review author's id
		// equals the session uid.
		if (Session.chkIsMemberLogin()
				&& topicReview.getMember().id == Session.getInstance().uid) {
			holder.tv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.tv_delete.setVisibility(View.GONE);
		}

		// A new listener is attached on each bind so that it captures this row's review, not the
		// one from a reused cell.
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Resources resource = context.getResources();
				String title = resource.getString(R.string.prompt);
				String message = resource.getString(R.string.coformdelete);
				final MyDialog mDialog = new MyDialog(context, title, message);
				mDialog.show();

				mDialog.positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mDialog.dismiss();
						// Message 5 carries the review as obj for the owner to act on.
						Message msg = new Message();

						msg.what = 5;
						msg.obj = topicReview;
						// handleMessage is called directly rather than sent, so the handler runs
						// right away on the click thread, inside this listener.
						parentHandler.handleMessage(msg);
					}
				});

				mDialog.negative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

			}
		});

		// Clears replies from the cell's previous use; without this, a reused cell would pile up
		// old reply rows.
		holder.ll_replys.removeAllViews();
		if (topicReview.getReplys() != null && topicReview.getReplys().size() > 0) {
			for (final AppTopicReview reply : topicReview.getReplys()) {
				View viewReply = inflater.inflate(R.layout.topic_review_reply,
						null);
				TextView tv_reply_content = (TextView) viewReply
						.findViewById(R.id.tv_reply_content);

				// Each reply is one inflated row reading "name回复: content", with expressions
				// converted in both the name and the text.
				SpannableString spannablestring = FaceConversionUtil
						.getInstace().getExpressionString(
								context,
								reply.getMember().name + "回复: "
										+ reply.getContent());
				tv_reply_content.setText(spannablestring);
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
		private TextView tv_delete;
	}
}
