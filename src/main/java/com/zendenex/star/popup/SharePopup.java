/*
 * Share chooser popup that behaves exactly like the bill-share popup, since the constructor only
 * forwards its arguments to BillSharePopup.
 */
package com.zendenex.star.popup;

import android.os.Handler;

import com.zendenex.BeeFramework.activity.BaseActivity;

// 分享选择（链接、微信好友、朋友圈、QQ），与账单分享是同一个弹窗
public class SharePopup extends BillSharePopup {

	public SharePopup(BaseActivity context, int what, Handler parentHandler) {
		super(context, what, parentHandler);
	}
}
