/*
 * Hosts a bill-editing CreateBillFragment that is declared in the layout, plus a mask overlay that
 * the fragment drives through messages to this activity's Handler: what 1 shows the mask and what
 * 2 hides it. A tap on the mask asks the fragment to hide its selected-materials view.
 */
package com.zendenex.star.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;
import com.zendenex.star.fragment.CreateBillFragment;

public class ModifyBillActivity extends BaseActivity {

	private Handler handler = null;
	private View mask = null;
	private CreateBillFragment createBillFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_bill_activity);
		findViewById(R.id.top_view_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The fragment comes from the layout, so it already exists once setContentView has
		// returned.
		createBillFragment = (CreateBillFragment) getFragmentManager()
				.findFragmentById(R.id.modifyBill_fragment);
		mask = findViewById(R.id.mask);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mask.setVisibility(View.VISIBLE);
				} else if (msg.what == 2) {
					mask.setVisibility(View.GONE);
				}
			}
		};
		// The handler is given to the fragment here so that the fragment's mask messages reach
		// this activity.
		createBillFragment.parentHandler = handler;
		mask.setVisibility(View.GONE);
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createBillFragment.hideSelectedMaterials();
			}
		});
	}
}
