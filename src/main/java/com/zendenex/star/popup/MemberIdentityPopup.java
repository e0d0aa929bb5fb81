/*
 * Lets the user pick one member identity from a grid and hands the chosen identity's code to the
 * parent handler. The JSONArray passed in backs both the adapter and the lookup on confirm, so a
 * grid position indexes the same entry in both. The selected position lives on the adapter, where
 * -1 means nothing is picked. Confirming with a selection sends a message whose obj is a map
 * holding that code, then dismisses.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.zendenex.star.R;
import com.zendenex.star.adapter.MemberIdentitySelectAdapter;
import com.zendenex.star.common.MyToastView;

import java.util.HashMap;
import java.util.Map;

public class MemberIdentityPopup extends BasePopup {

    private GridView gv_identify;
    private MemberIdentitySelectAdapter adapter = null;
    private Button btnOk;
    private JSONArray identities = new JSONArray();
    private int msgwhat ;

    public MemberIdentityPopup(final Activity context, final Handler parentHandler,
                               JSONArray identities,final int msgwhat) {
        super(context, parentHandler, true);
        this.identities = identities;
        View view = LayoutInflater.from(context).inflate(
                R.layout.member_identify_pick, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.msgwhat = msgwhat;
        // Tapping the outer layout closes the popup, while the empty listener on the inner
        // container consumes taps so choosing inside does not dismiss.
        view.findViewById(R.id.ll_outside).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        view.findViewById(R.id.ll_container).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
        gv_identify = (GridView) view.findViewById(R.id.gv_identify);
        adapter = new MemberIdentitySelectAdapter(context);
        adapter.list = identities;
        gv_identify.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gv_identify.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_identify.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Selection is only recorded and redrawn here; nothing is sent until confirm, and
                // tapping the same cell again keeps it selected.
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is treated as no selection, so confirming before any tap only shows a toast
                // asking for an identity.
                if (adapter.selectedPosition == -1) {
                    MyToastView.toast(context, "请选择身份");
                } else {
                    Message msg = new Message();
                    msg.what = msgwhat;
                    Map<String, Object> mpObj = new HashMap<String, Object>();
                    // Example: with identities [{code:A},{code:B}] and the second cell tapped,
                    // selectedPosition is 1 and the map holds code B.
                    mpObj.put("code", identities.getJSONObject(adapter.selectedPosition).get("code"));
                    msg.obj = mpObj;
                    // The message is queued before dismissing, so the parent receives the code
                    // even though the popup closes at once.
                    parentHandler.sendMessage(msg);
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(this);
    }

    @Override
    public void showAsDropDown(View parent) {
        // The popup is placed at the top of the parent's window with a 60-pixel offset; being
        // focusable it takes key events such as back while shown.
        mask.setVisibility(View.VISIBLE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);
    }
}
