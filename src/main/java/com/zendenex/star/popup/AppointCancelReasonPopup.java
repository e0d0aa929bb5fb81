/*
 * Shows a full-screen popup that lists four fixed appointment cancel reasons in a grid, lets the
 * user pick one, and reports the pick to the caller's Handler. The reasons sit in one static JSON
 * array, built once when the class loads and shared by every instance. The adapter's
 * selectedPosition indexes into that array, so the grid order and the array order must match. On
 * confirm it sends a Message whose what is the constructor's msgwhat and whose obj is the chosen
 * cancelReason value, then dismisses.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.R;
import com.zendenex.star.adapter.CancelReasonSelectAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppAppoint;

public class AppointCancelReasonPopup extends BasePopup {
	//数据
	private static JSONArray cancelReasons = new JSONArray();
	
	private CancelReasonSelectAdapter adapter = null;
	
	private GridView gv_cancelreason;
	private Button btnOk;
	
	//用于取消后消息回调
	private int msgwhat;
	//订单号
	private String orderSn;
	
	static {
		// Entries are appended in display order: wrong appointment info, piping not ready, owner
		// time conflict, other.
		JSONObject obj = new JSONObject();
		obj.put("cancelReason", AppAppoint.CancelReason.infoWrong);
		obj.put("cancelReasonName", "预约信息错误");
		cancelReasons.add(obj);
		
		obj = new JSONObject();
		obj.put("cancelReason", AppAppoint.CancelReason.pipeWrong);
		obj.put("cancelReasonName", "管路没做好");
		cancelReasons.add(obj);
		
		obj = new JSONObject();
		obj.put("cancelReason", AppAppoint.CancelReason.time);
		obj.put("cancelReasonName", "业主时间冲突");
		cancelReasons.add(obj);
		
		obj = new JSONObject();
		obj.put("cancelReason", AppAppoint.CancelReason.other);
		obj.put("cancelReasonName", "其他");
		cancelReasons.add(obj);
	}
	
	/**
	 * All views and listeners are wired here, so an instance is ready to show as soon as it is
	 * constructed; msgwhat becomes the result Message's what code.
	 */
	public AppointCancelReasonPopup(final Activity context, final Handler parentHandler,int msgwhat) {
		super(context, parentHandler, true);
		View view = LayoutInflater.from(context).inflate(R.layout.order_cancel_reason_pick, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		this.msgwhat = msgwhat;
		
		// Tapping the backdrop closes the popup without sending any result.
		view.findViewById(R.id.ll_outside).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				popupWindow.dismiss();
			}
			
		});
		
		// A no-op listener makes the content area consume its own taps, so they are not taken as
		// backdrop taps.
		view.findViewById(R.id.ll_container).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {}
			
		});
		
		View btnCancel = view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		gv_cancelreason = (GridView)view.findViewById(R.id.gv_cancelreason);
		adapter = new CancelReasonSelectAdapter(context);
		// The adapter gets the shared static list itself rather than a copy, so every popup shows
		// the same four reasons.
		adapter.list = cancelReasons;
		gv_cancelreason.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	    // A transparent selector removes the grid's own press highlight.
	    gv_cancelreason.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    gv_cancelreason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Only records the choice and redraws; tapping another item replaces it, and
				// nothing is sent until OK is pressed.
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
			}
	    });
	    
	    btnOk = (Button) view.findViewById(R.id.btn_ok);
	    btnOk.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				// The value -1 is treated as no selection, so the user is prompted and the popup
				// stays open.
				if(adapter.selectedPosition==-1){
					MyToastView.toast(context, "请选择取消理由");
					return;
				}
				Message message = new Message();
				message.what = AppointCancelReasonPopup.this.msgwhat;
				// For example, picking the third cell (position 2) sends
				// AppAppoint.CancelReason.time as obj.
				message.obj = cancelReasons.getJSONObject(adapter.selectedPosition).get("cancelReason");
				parentHandler.sendMessage(message);
				
				popupWindow.dismiss();
			}
	    });
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Backdrop, cancel and OK all close through popupWindow.dismiss, so each of them reaches
		// this object's dismiss callback.
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void showAsDropDown(View parent) {
		// Despite the name, the popup is not anchored below parent: it is placed at the top of
		// parent's window, 60 pixels down, after the mask is made visible.
		mask.setVisibility(View.VISIBLE);
		// Focus lets the popup take key events, and together with outside-touchable, touches
		// outside it close it.
		popupWindow.setFocusable(true);
	     // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
	    
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);
	}
}
