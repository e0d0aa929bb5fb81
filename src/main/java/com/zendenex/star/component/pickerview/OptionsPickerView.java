/*
 * Shows a picker of up to three NumberPicker columns that slides up from the bottom over the
 * activity's content view. setPicker stores the data and fills column 1, and column 1 fills column
 * 2, which in turn fills column 3. When linkage is on, a change in one column refills the columns
 * after it from the nested lists. "确定" reports the three current positions and closes the picker,
 * while the mask or "取消" only close it. show and dismiss add and remove the root view, and each
 * does nothing if it is already in that state.
 */
package com.zendenex.star.component.pickerview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.component.pickerview.adapter.WheelAdapter;
import com.zendenex.star.component.pickerview.listener.OnItemSelectedListener;
import com.zendenex.star.component.pickerview.utils.PickerViewAnimateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件选择器（最多三列，可三级联动）：从页面底部滑出，盖在页面内容上。
 * 每一列是一个 NumberPicker，列的数据由 WheelAdapter 给出。
 */
public class OptionsPickerView<T> {

	/**
	 * 点“确定”时回调三列的选中位置
	 */
	public interface OnOptionsSelectListener {
		/**
		 * The three arguments are the current positions of columns 1, 2 and 3. A hidden or empty
		 * column reports its picker value, which is 0 for an empty column.
		 */
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final ViewGroup decorView;
	private final ViewGroup rootView;
	private final View contentContainer;
	private final TextView tvTitle;
	private final Column column1, column2, column3;

	private ArrayList<T> options1Items;
	private ArrayList<ArrayList<T>> options2Items;
	private ArrayList<ArrayList<ArrayList<T>>> options3Items;
	private boolean linkage;

	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPickerView(Context context) {
		// The context must be an Activity. The picker attaches to that activity's content frame,
		// not to a separate window.
		decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
		// The layout is inflated against the content frame for its layout params but not attached
		// yet; show adds it.
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pickerview_options, decorView, false);
		contentContainer = rootView.findViewById(R.id.picker_content);
		tvTitle = (TextView) rootView.findViewById(R.id.picker_title);
		column1 = new Column((NumberPicker) rootView.findViewById(R.id.picker_options1));
		column2 = new Column((NumberPicker) rootView.findViewById(R.id.picker_options2));
		column3 = new Column((NumberPicker) rootView.findViewById(R.id.picker_options3));

		// 点遮罩或“取消”关闭
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rootView.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rootView.findViewById(R.id.picker_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions are read at the moment of submit, after any linkage has refilled the
				// columns.
				if (optionsSelectListener != null) {
					optionsSelectListener.onOptionsSelect(column1.getCurrentItem(),
							column2.getCurrentItem(), column3.getCurrentItem());
				}
				dismiss();
			}
		});

		// 联动：上一列变了，下一列换成对应的数据
		column1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Without linkage, scrolling column 1 leaves the other columns unchanged.
				if (linkage) {
					fillColumn2(index);
				}
			}
		});
		column2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				if (linkage) {
					// Column 3 is chosen by column 1's current position together with column 2's
					// new one.
					fillColumn3(column1.getCurrentItem(), index);
				}
			}
		});
	}

	/**
	 * @param linkage 是否联动：第二列的数据随第一列的选中项变，第三列随前两列变
	 */
	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
			ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		this.options3Items = options3Items;
		this.linkage = linkage;

		// Column 1 starts at its first item. fillColumn2(0) then fills column 2 and column 3 in
		// turn.
		column1.setAdapter(new ArrayWheelAdapter<T>(options1Items));
		column1.setCurrentItem(0);
		// Passing null for a level hides that column. fillColumn2 and fillColumn3 also return
		// early for it.
		column2.picker.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
		column3.picker.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
		fillColumn2(0);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		column1.setCyclic(cyclic1);
		column2.setCyclic(cyclic2);
		column3.setCyclic(cyclic3);
	}

	/**
	 * The order matters here, because each column's data must be filled before its position is set
	 * and setCurrentItem clamps to the current data. For example, option2 = 5 with only 3 items in
	 * the chosen sublist selects index 2.
	 */
	public void setSelectOptions(int option1, int option2, int option3) {
		column1.setCurrentItem(option1);
		fillColumn2(column1.getCurrentItem());
		column2.setCurrentItem(option2);
		fillColumn3(column1.getCurrentItem(), column2.getCurrentItem());
		column3.setCurrentItem(option3);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	public void show() {
		// Calling show twice does not add the view twice.
		if (rootView.getParent() != null) {
			return;
		}
		decorView.addView(rootView);
		contentContainer.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(),
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
	}

	private void dismiss() {
		if (rootView.getParent() == null) {
			return;
		}
		// 带着退出动画移除：移除后 ViewGroup 仍会把动画放完
		rootView.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(),
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false)));
		decorView.removeView(rootView);
	}

	private void fillColumn2(int option1) {
		if (options2Items == null) {
			return;
		}
		// Without linkage, column 2 always shows the first sublist, whatever column 1 shows.
		int index = linkage ? option1 : 0;
		// An index past the end gives an empty column instead of an exception.
		column2.setAdapter(new ArrayWheelAdapter<T>(index < options2Items.size() ? options2Items.get(index) : null));
		// Column 3 is refilled with column 2's position as it is after the new data was set, which
		// may be clamped.
		fillColumn3(option1, column2.getCurrentItem());
	}

	private void fillColumn3(int option1, int option2) {
		if (options3Items == null) {
			return;
		}
		List<T> items = null;
		int index1 = linkage ? option1 : 0;
		int index2 = linkage ? option2 : 0;
		// An out-of-range index at either level leaves items null, so column 3 shows a single
		// blank entry.
		if (index1 < options3Items.size() && index2 < options3Items.get(index1).size()) {
			items = options3Items.get(index1).get(index2);
		}
		column3.setAdapter(new ArrayWheelAdapter<T>(items));
	}

	/**
	 * 一列数据
	 */
	private static class ArrayWheelAdapter<T> implements WheelAdapter<T> {
		private final List<T> items;

		ArrayWheelAdapter(List<T> items) {
			// Null data is treated as an empty column.
			this.items = items == null ? new ArrayList<T>() : items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public T getItem(int index) {
			// An index outside the data gives null instead of throwing.
			return index >= 0 && index < items.size() ? items.get(index) : null;
		}

		@Override
		public int indexOf(T item) {
			return items.indexOf(item);
		}
	}

	/**
	 * 一列滚轮：NumberPicker 显示 WheelAdapter 的各项，换数据时尽量保留原来的选中位置
	 */
	private static class Column {
		/**
		 * This field is read by the outer class to show or hide the column.
		 */
		final NumberPicker picker;
		private WheelAdapter<?> adapter;
		private boolean cyclic = false;
		private OnItemSelectedListener listener;

		Column(NumberPicker picker) {
			this.picker = picker;
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker p, int oldVal, int newVal) {
					if (listener != null) {
						// Values run from 0, so the picker value is the item index passed to the
						// listener.
						listener.onItemSelected(newVal);
					}
				}
			});
		}

		void setOnItemSelectedListener(OnItemSelectedListener listener) {
			this.listener = listener;
		}

		void setAdapter(WheelAdapter<?> adapter) {
			this.adapter = adapter;
			// The previous position is kept where possible. For example, old value 4 with 3 new
			// items becomes 2.
			int old = picker.getValue();
			int count = adapter.getItemsCount();
			// At least one entry is made, because the picker needs max ≥ min. Empty data shows one
			// "" entry at index 0.
			String[] values = new String[Math.max(count, 1)];
			for (int i = 0; i < count; i++) {
				values[i] = String.valueOf(adapter.getItem(i));
			}
			if (count == 0) {
				values[0] = "";
			}
			// The displayed values are cleared before the range changes, so the old array is never
			// indexed beyond its length while the new range is set.
			picker.setDisplayedValues(null);
			picker.setMinValue(0);
			picker.setMaxValue(values.length - 1);
			picker.setDisplayedValues(values);
			picker.setValue(Math.min(old, values.length - 1));
			// Wrapping is applied again from the stored flag after every data change.
			picker.setWrapSelectorWheel(cyclic);
		}

		void setCyclic(boolean cyclic) {
			this.cyclic = cyclic;
			picker.setWrapSelectorWheel(cyclic);
		}

		void setCurrentItem(int index) {
			// Calls made before any data is set, or on an empty column, are ignored.
			if (adapter == null || adapter.getItemsCount() == 0) {
				return;
			}
			// The index is clamped into 0..count-1; for example, -3 selects 0.
			picker.setValue(Math.max(0, Math.min(index, adapter.getItemsCount() - 1)));
		}

		int getCurrentItem() {
			return picker.getValue();
		}
	}
}
