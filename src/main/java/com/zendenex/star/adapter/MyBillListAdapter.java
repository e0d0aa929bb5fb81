/*
 * Maps an AppBill onto the shared my-list row: community name as title, address as description,
 * formatted creation date, and the bill id for deletion.
 */
package com.zendenex.star.adapter;

import android.content.Context;

import com.zendenex.star.protocol.AppBill;
import com.zendenex.star.util.CommonUtils;

/** 我的清单。 */
public class MyBillListAdapter extends MyListAdapter<AppBill> {

	public MyBillListAdapter(Context context) {
		super(context);
	}

	@Override
	protected CharSequence title(AppBill bill) {
		return bill.getCommunityName();
	}

	@Override
	protected String desc(AppBill bill) {
		return bill.getAddress();
	}

	@Override
	protected String date(AppBill bill) {
		return CommonUtils.formatDate(bill.getCreateDate());
	}

	@Override
	protected Long deleteId(AppBill bill) {
		return bill.getId();
	}
}
