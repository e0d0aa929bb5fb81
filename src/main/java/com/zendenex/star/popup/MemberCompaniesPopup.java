/*
 * Lists member companies in a popup and hands the tapped one back to the parent handler. The
 * constructor inflates the server-region layout and turns off the XListView's pull-to-refresh and
 * load-more. It then fills the adapter's list from the given companies and wires item clicks. A
 * click sends a Message whose what is the stored code and whose obj is the chosen company, then
 * dismisses the popup.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.external.maxwin.view.XListView;
import com.zendenex.star.R;
import com.zendenex.star.adapter.MemberCompanyPopupAdapter;
import com.zendenex.star.protocol.AppMemberCompany;

import java.util.List;

public class MemberCompaniesPopup extends BasePopup {

    private MemberCompanyPopupAdapter adapter;
    private int msgwhat;

    public MemberCompaniesPopup(Activity context, final Handler parentHandler,
                                int msgwhat,List<AppMemberCompany> memberCompanies) {
        super(context, parentHandler, true);
        View view = LayoutInflater.from(context).inflate(
                R.layout.server_region_popup, null);
        // The window is full width but only as tall as its content, unlike the full-screen lottery
        // popups.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        XListView list_regions = (XListView) view.findViewById(R.id.list_regions);
        list_regions.setPullLoadEnable(false);
        list_regions.setPullRefreshEnable(false);
        this.msgwhat = msgwhat;
        list_regions.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long index) {
                Message msg = new Message();
                msg.what = MemberCompaniesPopup.this.msgwhat;
                // The company is picked by the row id passed as index, cast to int, rather than by
                // position. adapter is read at click time, so assigning it after this listener is
                // created works.
                msg.obj = adapter.list.get(Long.valueOf(index).intValue());
                parentHandler.sendMessage(msg);
                dismiss();
            }
        });
        adapter = new MemberCompanyPopupAdapter(context);
        list_regions.setAdapter(adapter);
        adapter.list.addAll(memberCompanies);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(this);
    }


    @Override
    public void showAsDropDown(View parent) {
        mask.setVisibility(View.VISIBLE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each setSoftInputMode call replaces the stored mode, so adjust-resize is the mode in
        // effect when the window is shown.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The window is placed at the top of the parent's window, 20 pixels down.
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 20);
    }

}
