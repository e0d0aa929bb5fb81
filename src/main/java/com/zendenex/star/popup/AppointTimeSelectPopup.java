/*
 * Builds a three-level day, hour and minute picker and reports the chosen moment as a Date to the
 * caller's handler with what = 2. The second and third levels are lists indexed in step with the
 * day list, so entry i of each belongs to day i. Today is offered only before 18:00, with hours
 * from the current hour to 18; tomorrow and the day after always offer 8 to 18, and every hour
 * offers minutes in steps of ten.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.zendenex.star.component.pickerview.OptionsPickerView;
import com.zendenex.star.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppointTimeSelectPopup {
	String[] hours;
	
	private OptionsPickerView pvOptions;
	
	private ArrayList<String> options1Items = new ArrayList<String>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
	
	private Handler handler;
	
	public AppointTimeSelectPopup(Activity context, Handler parentHandler) {
		handler = parentHandler;
		pvOptions = new OptionsPickerView(context);
		
		int hour = CommonUtils.getHour(new Date());
		// At 15:xx the days are today, tomorrow and the day after, and today's hours are 15 to 18;
		// from 18:00 on only the last two days remain.
		if(hour<18){
			options1Items.add("今天");
		}
		options1Items.add("明天");
		options1Items.add("后天");
		
		ArrayList<String> options2Items_01 = new ArrayList<String>();
		ArrayList<ArrayList<String>> options3Items_01 = null;
		if(hour<18){
			options3Items_01 = new ArrayList<ArrayList<String>>();
			for(int i=hour;i<=18;i++){
				options2Items_01.add(String.valueOf(i)+"点");
				
				ArrayList<String> options3Items_01_01 = new ArrayList<String>();  
			    options3Items_01_01.add("00分");   
			    options3Items_01_01.add("10分");
			    options3Items_01_01.add("20分");
			    options3Items_01_01.add("30分");
			    options3Items_01_01.add("40分");
			    options3Items_01_01.add("50分");
			    options3Items_01.add(options3Items_01_01);
			}
			// Today's lists are added before the other days' lists so their positions match
			// today's place at index 0.
			options2Items.add(options2Items_01);
			options3Items.add(options3Items_01);
		}
		
		ArrayList<String> options2Items_02 = new ArrayList<String>();
		options3Items_01 = new ArrayList<ArrayList<String>>();
		for(int i=8;i<=18;i++){
			options2Items_02.add(String.valueOf(i)+"点");
			
			ArrayList<String> options3Items_01_01 = new ArrayList<String>();  
			options3Items_01_01.add("00分");   
			options3Items_01_01.add("10分");
			options3Items_01_01.add("20分");
			options3Items_01_01.add("30分");
			options3Items_01_01.add("40分");
			options3Items_01_01.add("50分");
		    options3Items_01.add(options3Items_01_01);
		}
		options3Items.add(options3Items_01);
		
		ArrayList<String> options2Items_03 = new ArrayList<String>();
		options3Items_01 = new ArrayList<ArrayList<String>>();
		for(int i=8;i<=18;i++){
			options2Items_03.add(String.valueOf(i)+"点");
			
			ArrayList<String> options3Items_01_01 = new ArrayList<String>();  
			options3Items_01_01.add("00分");   
			options3Items_01_01.add("10分");
			options3Items_01_01.add("20分");
			options3Items_01_01.add("30分");
			options3Items_01_01.add("40分");
			options3Items_01_01.add("50分");
		    options3Items_01.add(options3Items_01_01);
		}
		options3Items.add(options3Items_01);
		
		options2Items.add(options2Items_02);
		options2Items.add(options2Items_03);
		
		//三级联动效果
		pvOptions.setPicker(options1Items, options2Items,options3Items, true);  
	    pvOptions.setTitle("选择时间");
		pvOptions.setCyclic(false, false, false);
		// Preselects the second entry at each level: before 18:00 that is tomorrow 9点 10分, from
		// 18:00 the day after tomorrow 9点 10分.
		pvOptions.setSelectOptions(1,1,1);

		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
			    //返回的分别是三个级别的选中位置
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				
				String day = options1Items.get(options1);
				// The day offset is worked out from the label, so it stays right whether or not
				// today is in the list.
				if(!"今天".equals(day)){
					if("明天".equals(day)){
						cal.add(Calendar.DAY_OF_MONTH, 1);
					}else{
						cal.add(Calendar.DAY_OF_MONTH, 2);
					}
				}
				// Labels are turned back into numbers by dropping the 点 and 分 suffixes; seconds
				// and milliseconds keep the current time's values.
				String hour = options2Items.get(options1).get(option2).replace("点", "");
				String mint = options3Items.get(options1).get(option2).get(options3).replace("分", "");
				
				cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
				cal.set(Calendar.MINUTE, Integer.valueOf(mint));
				
				Message message = new Message();
				message.what = 2; 
				message.obj = cal.getTime();
				handler.sendMessage(message);
			}
		});

	}
	public void show(){
		pvOptions.show();
	}
}
