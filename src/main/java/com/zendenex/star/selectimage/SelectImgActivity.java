/*
 * Lets the user pick jpeg and png images from the device's media store in a grid and returns the
 * picks joined by "|". loadImages fills mImgs before the adapter is built on it. Paths from the
 * incoming extra are added to the adapter's selection before display. Any message from the adapter
 * runs updateCount, which keeps the done button's label and enabled state in step with the
 * selection.
 */
package com.zendenex.star.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机里的图片（最多 10 张），传入、传回的都是用 "|" 连接的图片路径：
 * 传入 selectedImages，传回 selImages
 */
public class SelectImgActivity extends BaseActivity implements View.OnClickListener {
	private GridView mGridView;
	private Button btn_ok;
	private MyAdapter mAdapter;
	/**
	 * Image paths without their leading "/", newest first, as filled by loadImages.
	 */
	private List<String> mImgs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_img);

		findViewById(R.id.top_view_back).setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.id_gridView);

		loadImages();

		// MyAdapter 用 dirPath + "/" + item 拼出路径：dirPath 取根目录 ""，item 为去掉开头 "/" 的完整路径
		mAdapter = new MyAdapter(this, mImgs, R.layout.select_img_grid_item, "");
		String selectedImages = getIntent().getStringExtra("selectedImages");
		if (selectedImages != null) {
			// split takes a regex, so "|" is escaped. Empty pieces are skipped, so "a.jpg||b.png"
			// gives two entries and an empty extra gives none.
			for (String image : selectedImages.split("\\|")) {
				if (image.length() > 0) {
					mAdapter.mSelectedImage.add(image);
				}
			}
		}
		// Any message the adapter posts recounts the selection; the message contents are not read.
		mAdapter.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateCount();
			}
		};
		mGridView.setAdapter(mAdapter);
		// Sets the label once for the preselected images before the user touches anything.
		updateCount();
	}

	/** 查询手机里的 jpg/png 图片，最新的在前；没有图片或没有权限时列表为空 */
	private void loadImages() {
		Cursor cursor = null;
		try {
			// Only the file path column is read, filtered to the two MIME types and sorted by
			// last-modified time, newest first.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA},
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[]{"image/jpeg", "image/png"},
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Null paths and paths without a leading "/" are dropped; the "/" is stripped so
				// the adapter's "" + "/" + item rebuilds the absolute path.
				if (path != null && path.startsWith("/")) {
					mImgs.add(path.substring(1));
				}
			}
		} catch (Exception e) {
			// Any failure, such as missing storage permission, leaves mImgs with whatever rows
			// were read before it.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void updateCount() {
		int count = mAdapter.mSelectedImage.size();
		// The 10 in the label is fixed text; the button is enabled only while at least one image
		// is chosen.
		btn_ok.setText("完成(" + count + "/10)");
		btn_ok.setEnabled(count > 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.btn_ok:
			// Joins with "|" and no leading or trailing separator, so ["x.jpg", "y.jpg"] gives
			// "x.jpg|y.jpg".
			StringBuilder sb = new StringBuilder();
			for (String image : mAdapter.mSelectedImage) {
				if (sb.length() > 0) {
					sb.append("|");
				}
				sb.append(image);
			}
			Intent intent = new Intent();
			intent.putExtra("selImages", sb.toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
