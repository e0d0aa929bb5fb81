/*
 * Activity that inflates fake_query_activity and adds a new FakeQueryFragment into its
 * fragment_container through the support fragment manager, since that fragment is a support one.
 */
package com.zendenex.star.activity;

import android.os.Bundle;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;
import com.zendenex.star.fragment.FakeQueryFragment;

/**
 * 防伪查询：承载 FakeQueryFragment
 */
public class FakeQueryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fake_query_activity);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FakeQueryFragment()).commit();
	}
}
