/*
 * Asks for a reason to cancel the order identified by orderSn and passes the order and the chosen
 * reason to the parent handler. The five reasons are a static JSONArray built once when the class
 * loads and shared by every instance. Each entry pairs an AppOrderInfo.CancelReason value with the
 * text shown in the grid. The adapter lists that same array and stores the picked position, and
 * the confirm button maps the position back to its entry.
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
import com.alibaba.fastjson.JSONObject;
import com.zendenex.star.R;
import com.zendenex.star.adapter.CancelReasonSelectAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppOrderInfo;

import java.util.HashMap;
import java.util.Map;

public class OrderCancelReasonPopup extends BasePopup {

    private GridView gv_cancelreason;
    private CancelReasonSelectAdapter adapter = null;
    private Button btnOk;
    /**
     * Grid position equals index in this array because the adapter is given this exact list, so
     * reordering the static block changes which reason each cell sends.
     */
    private static JSONArray cancelReasons = new JSONArray();

    static {
        // cancelReasonName is not read in this class; only cancelReason is copied into the
        // message.
        JSONObject obj = new JSONObject();
        obj.put("cancelReason", AppOrderInfo.CancelReason.noReason);
        obj.put("cancelReasonName", "我不想兑换了");
        cancelReasons.add(obj);
        JSONObject obj1 = new JSONObject();
        obj1.put("cancelReason", AppOrderInfo.CancelReason.infoWrong);
        obj1.put("cancelReasonName", "信息填写错误");
        cancelReasons.add(obj1);
        JSONObject obj2 = new JSONObject();
        obj2.put("cancelReason", AppOrderInfo.CancelReason.noStock);
        obj2.put("cancelReasonName", "商品缺货");
        cancelReasons.add(obj2);
        JSONObject obj3 = new JSONObject();
        obj3.put("cancelReason", AppOrderInfo.CancelReason.sameCity);
        obj3.put("cancelReasonName", "同城送达");
        cancelReasons.add(obj3);
        JSONObject obj4 = new JSONObject();
        obj4.put("cancelReason", AppOrderInfo.CancelReason.other);
        obj4.put("cancelReasonName", "其他");
        cancelReasons.add(obj4);
    }

    private int msgwhat;
    private String orderSn;

    public OrderCancelReasonPopup(final Activity context,
                                  final Handler parentHandler, String orderSn, final int msgwhat) {
        super(context, parentHandler, true);
        View view = LayoutInflater.from(context).inflate(
                R.layout.order_cancel_reason_pick, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.msgwhat = msgwhat;
        this.orderSn = orderSn;
        view.findViewById(R.id.ll_outside).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        // The empty listener makes the container clickable, so taps inside it are consumed rather
        // than passed on to a parent.
        view.findViewById(R.id.ll_container).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
        // Cancel closes the popup without sending any message to the parent handler.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        gv_cancelreason = (GridView) view.findViewById(R.id.gv_cancelreason);
        adapter = new CancelReasonSelectAdapter(context);
        adapter.list = cancelReasons;
        gv_cancelreason.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gv_cancelreason.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_cancelreason.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking a cell only records the position and redraws the grid; it does not
                // submit.
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a pick (-1) a toast asks for a cancel reason and the popup stays open.
                if (adapter.selectedPosition == -1) {
                    MyToastView.toast(context, "请选择取消理由");
                } else {
                    Message msg = new Message();
                    msg.what = msgwhat;
                    Map<String, Object> mpObj = new HashMap<String, Object>();
                    // Example: tapping the third cell sets selectedPosition to 2, so the message
                    // carries cancelReason noStock together with this popup's orderSn.
                    JSONObject sel = cancelReasons.getJSONObject(adapter.selectedPosition);
                    mpObj.put("orderSn", orderSn);
                    mpObj.put("cancelReason", sel.get("cancelReason"));
                    msg.obj = mpObj;
                    // The map goes out as msg.obj under the keys orderSn and cancelReason, and the
                    // popup is dismissed only after the message is queued.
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
        // Shown at the top of the parent's window with a 60-pixel vertical offset after the base
        // class's mask is made visible.
        mask.setVisibility(View.VISIBLE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);
    }
}
