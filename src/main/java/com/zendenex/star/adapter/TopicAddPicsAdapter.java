/*
 * Shows a grid of picked image file paths, where any entry equal to "topic_pic_add" is drawn as an
 * add button instead of a picture. The owner fills the public list and sets parentHandler, since
 * tapping the add cell posts message 1 to that handler. Each cell is sized from the screen width.
 * Other entries are decoded from disk at up to about 600x600 every time a cell is bound.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendenex.star.R;
import com.zendenex.star.util.CommonUtils;
import com.zendenex.star.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicAddPicsAdapter extends BaseAdapter {

	public Handler parentHandler;

	/**
	 * Holds file paths, plus the "topic_pic_add" marker for the add cell; the owner edits it
	 * directly, and getCount and getView read it.
	 */
	public List<String> list = new ArrayList<String>(20);

	private Context context;
	private LayoutInflater inflater;

	public TopicAddPicsAdapter(Context context) {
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
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Splits the screen width, minus 24 px of gaps, into five square cells; for example, a
		// 1080 px screen gives (1080 - 24) / 5 = 211 px.
		int width = (CommonUtils.getWidth(context) - 6 * 4) / 5;

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_add_pic_cell, null);

			holder.image = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, width);
			holder.image.setLayoutParams(params);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The marker string picks the add-button cell; any other entry is treated as a file path.
		if ("topic_pic_add".equals(list.get(position))) {

			// 加号
			holder.image.setImageResource(R.drawable.topic_pic_add);
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// parentHandler must be set before the add cell is tapped; the click only
					// queues message 1 and does nothing else itself.
					parentHandler.sendEmptyMessage(1);

				}
			});

			// The add cell fills the row width but keeps the computed cell height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, width);
			holder.image.setLayoutParams(params);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			// Decodes on the calling thread each time the cell is bound, sampled to about 600x600.
			Bitmap img = ImageUtils.decodeSampledBitmapFromResource(list.get(position), 600, 600);
			holder.image.setImageBitmap(img);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Clears the click listener so a reused cell that once held the add button no longer
			// posts message 1.
			holder.image.setOnClickListener(null);
		}

		return convertView;
	}

	class ViewHolder {

		private ImageView image;

	}
}
