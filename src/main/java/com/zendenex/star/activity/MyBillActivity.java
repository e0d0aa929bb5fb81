/*
 * Shows two tabs in one container, bill creation and the user's bill list, switching between them
 * by hiding and showing fragments so that each one keeps its state. The create fragment is added
 * in onCreate and gets the Handler. The list fragment is created on the first switch to its tab.
 * The Handler also lets the create fragment switch tabs: message 3 carries a view id.
 */
package com.zendenex.star.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.fragment.CreateBillFragment;
import com.zendenex.star.fragment.MyBillListFragment;
import com.zendenex.star.util.CommonUtils;

public class MyBillActivity extends BaseActivity implements BizResponse,
		View.OnClickListener {
	private TextView tv_addbill;
	private TextView tv_mybills;
	private CreateBillFragment createBillFragment;
	private Handler handler = null;
	private MyBillListFragment myBillListFragment;
	private View mask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bill);
		mask = findViewById(R.id.mask);
		findViewById(R.id.tv_addbill).setOnClickListener(this);
		findViewById(R.id.tv_mybills).setOnClickListener(this);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		tv_addbill = (TextView) findViewById(R.id.tv_addbill);
		tv_mybills = (TextView) findViewById(R.id.tv_mybills);
		// Messages 1 and 2 toggle the mask. Message 3 must carry an Integer tab view id in obj,
		// and it selects that tab.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mask.setVisibility(View.VISIBLE);
				} else if (msg.what == 2) {
					mask.setVisibility(View.GONE);
				} else if (msg.what == 3) {
					int id = (Integer) msg.obj;
					segementChange(id);
					if (id == R.id.tv_mybills) {
						// segementChange has just created the list fragment if it was missing, so
						// it is non-null here, and switching to the list tab refreshes it.
						myBillListFragment.loadData();
					}
				}
			}
		};
		mask.setVisibility(View.GONE);
		// Tapping the mask closes the create fragment's selected-materials view.
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createBillFragment.hideSelectedMaterials();
			}
		});
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		createBillFragment = new CreateBillFragment();
		createBillFragment.parentHandler = handler;
		transaction.add(R.id.fragment_sub, createBillFragment);
		transaction.commit();
	}

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.tv_addbill:
			segementChange(v.getId());
			break;
		case R.id.tv_mybills:
			segementChange(v.getId());
			break;
		}
	}

	/**
	 * Hides both fragments, then shows only the chosen one and colours its tab label as active.
	 * Any id other than tv_addbill selects the bill list. A missing fragment is created and added
	 * in the same transaction, so it is never shown before it has been added.
	 */
	private void segementChange(int id) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		if (myBillListFragment != null) {
			transaction.hide(myBillListFragment);
		}
		if (createBillFragment != null) {
			transaction.hide(createBillFragment);
		}
		if (id == R.id.tv_addbill) {
			if (createBillFragment == null) {
				createBillFragment = new CreateBillFragment();
				transaction.add(R.id.fragment_sub,
						createBillFragment);
			}
			transaction.show(createBillFragment);
			tv_addbill.setTextColor(CommonUtils.getAppMainColor());
			tv_mybills.setTextColor(CommonUtils.getTabColor());
		} else {
			if (myBillListFragment == null) {
				myBillListFragment = new MyBillListFragment();
				transaction.add(R.id.fragment_sub,
						myBillListFragment);
			}
			transaction.show(myBillListFragment);
			tv_mybills.setTextColor(CommonUtils.getAppMainColor());
			tv_addbill.setTextColor(CommonUtils.getTabColor());
		}
		transaction.commit();
	}

}
