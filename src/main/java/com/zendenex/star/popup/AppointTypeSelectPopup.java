/*
 * Shows a grid of appointment types taken from a JSON array and lets the user pick one. A tap
 * records the position in the adapter, and the OK button sends the matching JSON object to the
 * caller's handler with what = 1 and then closes the popup.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.zendenex.star.R;
import com.zendenex.star.adapter.AppointTypeSelectAdapter;
import com.zendenex.star.common.MyToastView;

public class AppointTypeSelectPopup extends BasePopup {
	private AppointTypeSelectAdapter adapter = null;
	
	private GridView gv_types;
	
	private JSONArray appointTypes;
	
	public AppointTypeSelectPopup(final Activity context, JSONArray appointTypes, final Handler parentHandler) {
		super(context, parentHandler, true);
		this.appointTypes = appointTypes;
		View view = LayoutInflater.from(context).inflate(R.layout.appoint_type_select_popup, null);
		
		gv_types = (GridView)view.findViewById(R.id.gv_types);
		adapter = new AppointTypeSelectAdapter(context);
		// adapter.list is given this array itself, so the grid shows exactly the entries the OK
		// button reads by position.
		adapter.list = appointTypes;
		gv_types.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
	    gv_types.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    gv_types.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Single choice: a new tap replaces the earlier position, and tapping the chosen
				// item again keeps it selected.
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
			}
	    });
	    
	    view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// -1 is treated as no choice yet, so the popup stays open with a prompt to choose
				// a type.
				if(adapter.selectedPosition==-1){
					MyToastView.toast(context, "请选择预约类型");
					return;
				}
				Message message = new Message();
				message.what = 1;
				message.obj = AppointTypeSelectPopup.this.appointTypes.getJSONObject(adapter.selectedPosition);
				parentHandler.sendMessage(message);
				
				// Closing through dismiss() hides the mask before the window goes.
				AppointTypeSelectPopup.this.dismiss();
			}  	
	    });
	    
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void showAsDropDown(View parent) {
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
	     // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
