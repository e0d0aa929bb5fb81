/*
 * Shows a short message with the framework's ToastView, centred on screen, from either a string
 * resource id or literal text.
 */
package com.zendenex.star.common;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;

import com.zendenex.BeeFramework.view.ToastView;

public class MyToastView {

    public static void toast(Context context, int msgid)
    {
        // The id must name a string resource of this context.
        Resources res = context.getResources();
        ToastView toastView = new ToastView(context,res.getString(msgid));
        // Zero offsets keep the toast exactly at the centre.
        toastView.setGravity(Gravity.CENTER, 0, 0);
        toastView.show();
    }

    public static void toast(Context context, String msg)
    {
        ToastView toastView = new ToastView(context,msg);
        toastView.setGravity(Gravity.CENTER, 0, 0);
        toastView.show();
    }
}
