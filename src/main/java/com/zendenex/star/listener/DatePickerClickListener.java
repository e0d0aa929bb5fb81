/*
 * Opens a date picker when its view is clicked or gains focus, and reports the picked date to a
 * parent Handler as a formatted string under the given message code. The dialog is built on the
 * first show and reused afterwards. Its start date comes from the text field if that text parses,
 * otherwise today, and a non-null defaultDate overrides both at that first build. Losing focus
 * dismisses the dialog. This class never writes the text field; the parent must do that when it
 * handles the message.
 */
package com.zendenex.star.listener;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zendenex.star.util.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerClickListener implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Context context = null;
	private TextView dateEditText;
	private DatePickerDialog datePickerDialog;
	/**
	 * 默认日期
	 */
	public Date defaultDate = null;
	/**
	 * 允许选择的最小日期
	 */
	private Long minDate = null;

	private int msgWhat = -1;
	private Handler parentHandler = null;
	
	public DatePickerClickListener(Context context, TextView dateEditText,
			Handler parentHandler, int msgWhat, Long minDate) {
		this.dateEditText = dateEditText;
		this.context = context;
		this.parentHandler = parentHandler;
		this.msgWhat = msgWhat;
		this.minDate = minDate;
	}

	@Override
	public void onClick(View v) {
		showDatePicker();
	}

	private void showDatePicker() {
		// 1.初始化日期
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Date.getYear counts from 1900, hence the added 1900. If parsing throws, the exception is
		// swallowed and today's values stay.
		if (dateEditText.getText().toString().length() > 0) {
			try{
				Date tmpDate = CommonUtils.parseDate(dateEditText.getText().toString());
				year = tmpDate.getYear()+1900;
				month = tmpDate.getMonth();
				day = tmpDate.getDate();
			}catch(Exception e){
				
			}
			
		}

		// The start date worked out above matters only here, because a dialog that already exists
		// keeps its own date and later text changes do not move it.
		if (datePickerDialog == null) {
			if (defaultDate != null){
				c.setTime(defaultDate);
				
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			// 2.创建DatePickerDialog对象
			datePickerDialog = new DatePickerDialog(context,
					datePickerListener, year, month, day);
			if (minDate != null)
				datePickerDialog.getDatePicker().setMinDate(minDate);
		}
		// 3.显示DatePickerDialog组件
		datePickerDialog.show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showDatePicker();
		} else {
			if (datePickerDialog != null)
				datePickerDialog.dismiss();
		}
	}

	// 4. 重写onDateSet()方法
	DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {

			// Without a handler the picked date is dropped silently; month is passed on as the
			// picker gives it.
			if (DatePickerClickListener.this.parentHandler != null) {
				Message msg = new Message();
				msg.what = msgWhat;
				msg.obj = CommonUtils.formatDate(year, month, dayOfMonth);
				DatePickerClickListener.this.parentHandler.sendMessage(msg);
			}
		}
	};
}
