/*
 * Builds the emotion input panel as a five-column grid. Its cells are the emotion codes from
 * FaceConversionUtil followed by one delete cell. Tapping a code inserts it, drawn as an image,
 * into `et_content` at the cursor. Tapping delete removes either the whole emotion code just
 * before the cursor or one character. The caller must set `et_content` before taps have any
 * effect.
 */
package com.zendenex.star.component.emotion;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.NoScrollGridView;
import com.zendenex.star.R;

import java.util.List;

/**
 * 表情输入面板：一格一个表情，点击把表情插入 et_content 的光标处，最后一格删除光标前的一个字或表情。
 * 面板的显示/隐藏由使用它的页面切换。
 */
public class FaceRelativeLayout extends RelativeLayout {

	/**
	 * This label marks the last grid cell and is compared by equals to tell it apart from codes.
	 */
	private static final String DELETE = "删除";

	/**
	 * 表情输入的目标输入框，由使用方设置
	 */
	public EditText et_content;

	private final List<String> faceCodes;

	public FaceRelativeLayout(Context context) {
		this(context, null);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getFaceCodes returns a fresh list, so adding the delete cell here leaves the shared code
		// table unchanged.
		faceCodes = FaceConversionUtil.getInstace().getFaceCodes();
		faceCodes.add(DELETE);

		GridView gridView = new NoScrollGridView(context);
		gridView.setNumColumns(5);
		gridView.setGravity(Gravity.CENTER);
		int pad = dp2px(8);
		gridView.setPadding(pad, pad, pad, pad);
		gridView.setVerticalSpacing(pad);
		gridView.setAdapter(new FaceAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Until the caller sets a target field, taps are ignored.
				if (et_content == null) {
					return;
				}
				String code = faceCodes.get(position);
				if (DELETE.equals(code)) {
					deleteBeforeCursor();
				} else {
					// getSelectionStart can be -1 when the field has no cursor, so insertion then
					// happens at the start.
					int start = Math.max(et_content.getSelectionStart(), 0);
					// The inserted text is the code itself with an image span over it. The field's
					// plain text therefore still holds the code, which deleteBeforeCursor depends
					// on.
					et_content.getText().insert(start,
							FaceConversionUtil.getInstace().addFace(getContext(), code));
				}
			}
		});
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 删除光标前的一个表情（整段代码）或一个字
	 */
	private void deleteBeforeCursor() {
		Editable text = et_content.getText();
		int end = et_content.getSelectionStart();
		// With the cursor at the start there is nothing to delete.
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		// If the character before the cursor is "]", the method looks back for the nearest "[" and
		// deletes the whole run when it is a known code. For example, "好[微笑]" with the cursor at 6
		// finds "[" at 1 and deletes 1..6. "[abc]" is not a code, so only "]" goes.
		if (text.charAt(end - 1) == ']') {
			// lastIndexOf starts at end-1 and searches backward, so it finds the "[" closest to
			// the cursor.
			int open = text.toString().lastIndexOf('[', end - 1);
			if (open >= 0 && FaceConversionUtil.getInstace().isFaceCode(text.subSequence(open, end).toString())) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	private int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return faceCodes.size();
		}

		@Override
		public Object getItem(int position) {
			return faceCodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are plain TextViews made in code. Gravity and text size are set only when a
			// cell is created, and recycling keeps them.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			}
			String code = faceCodes.get(position);
			// Both branches set the top drawable, so a recycled emotion cell reused for delete
			// loses its image.
			if (DELETE.equals(code)) {
				cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				cell.setText(DELETE);
			} else {
				cell.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.emoji_placeholder, 0, 0);
				// The brackets are removed for the label, so "[微笑]" shows as "微笑" under the image.
				cell.setText(code.substring(1, code.length() - 1));
			}
			return cell;
		}
	}
}
