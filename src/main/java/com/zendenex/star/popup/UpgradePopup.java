/*
 * Shows a full-screen box with the current app version. The version is read from the update
 * manager when the popup is built. Tapping the outer area or the OK button only dismisses it. Its
 * showAsDropDown override shows the mask and places the box at the top of the window instead of
 * under the anchor.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.update.AppUpdateManager;

public class UpgradePopup extends BasePopup {
	
	private TextView tv_version;
	
	public UpgradePopup(Activity context, Handler parentHandler,int msgWhat){
		super(context,parentHandler,true);
		
		View layout = LayoutInflater.from(context).inflate(R.layout.upgrade_popup,null);
		popupWindow=new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		layout.findViewById(R.id.ll_outside).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                popupWindow.dismiss();
			}
		});
		
		Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		tv_version=(TextView) layout.findViewById(R.id.tv_version);
		// Reads updateInfo when the popup is built, so it must already be set on the update
		// manager by then.
		tv_version.setText("版本: "+AppUpdateManager.getUpdateManager().updateInfo.getCurAppVersionName());
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		mask.setVisibility(View.VISIBLE);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		// Gravity.TOP with y = 60 places the box 60 pixels below the top of the anchor's window;
		// the anchor only supplies that window.
		popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 60);
	}
}
