/*
 * Shows each image file of one directory as a grid cell with a thumbnail and a selection mark, and
 * keeps the selected images as full paths (directory + "/" + file name) in one list that outside
 * code can read. Tapping a thumbnail adds its path to the list or removes it, up to 10 paths, and
 * dims selected thumbnails with a translucent black filter. After each change it sends message 1
 * to the optional handler. Cells are reused, so convert first resets both images and the filter,
 * then applies the stored selection again.
 */
package com.zendenex.star.selectimage;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zendenex.star.R;

import java.util.LinkedList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {
	private String mDirPath;
	/**
	 * Holds full paths, so a lookup must join mDirPath, "/" and the file name the same way every
	 * time; contains and remove scan the list from the start.
	 */
	public List<String> mSelectedImage = new LinkedList<String>();
	public Handler handler;

	/**
	 * 构造方法
	 */
	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
	}

	@Override
	public void convert(final ViewHolder helper, final String item) {
		// Sets placeholder images first, because a reused cell still shows the previous item's
		// thumbnail and mark until the new image loads.
		helper.setImageResource(R.id.id_item_image,
				R.drawable.pictures_no);
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		// Clears any dimming left from the previous item; the check at the end of convert dims the
		// cell again if this path is selected.
		mImageView.setColorFilter(null);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已经选择过该图片
				if (mSelectedImage.contains(mDirPath + "/" + item)) {
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else {
					// 未选择该图片
					if (mSelectedImage.size() >= 10) {
						// When 10 paths are already stored, the tap does nothing and no message
						// reaches the handler.
						return;
					}
					mSelectedImage.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.pictures_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}

				// Message 1 is sent after both adding and removing, so the receiver can recount
				// mSelectedImage.size() each time.
				if (handler != null)
					handler.sendEmptyMessage(1);
			}

		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (mSelectedImage.contains(mDirPath + "/" + item)) {
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}
}
