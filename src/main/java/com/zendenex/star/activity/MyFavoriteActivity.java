/*
 * Shows the user's favourites in two tabs, knowledge and topics, inside one container. The
 * knowledge fragment is added in onCreate, and the topic fragment is created on the first switch
 * to its tab. Switching hides both fragments and shows the chosen one, so each keeps its loaded
 * state.
 */
package com.zendenex.star.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.fragment.MyKnowledgeFavoriteListFragment;
import com.zendenex.star.fragment.MyTopicFavoriteListFragment;
import com.zendenex.star.util.CommonUtils;

public class MyFavoriteActivity extends BaseActivity implements BizResponse,
		View.OnClickListener {
	private TextView tv_topic;
	private TextView tv_knowledge;
	private MyKnowledgeFavoriteListFragment myKnowledgeFavoriteFragment;
	private MyTopicFavoriteListFragment mytopicFavoriteListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite);
		findViewById(R.id.tv_topic).setOnClickListener(this);
		findViewById(R.id.tv_knowledge).setOnClickListener(this);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		tv_topic = (TextView) findViewById(R.id.tv_topic);
		tv_knowledge = (TextView) findViewById(R.id.tv_knowledge);
		// Only the knowledge fragment is added at start, so it is the tab shown first.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		myKnowledgeFavoriteFragment = new MyKnowledgeFavoriteListFragment();
		transaction.add(R.id.fragment_sub,
				myKnowledgeFavoriteFragment);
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
		case R.id.tv_knowledge:
			segementChange(v.getId());
			break;
		case R.id.tv_topic:
			segementChange(v.getId());
			break;
		}
	}

	/**
	 * Hides whichever fragments exist, then shows the chosen one, adding it in the same
	 * transaction if it does not exist yet. The chosen tab's label gets the main app colour and
	 * the other gets the tab colour. Any id other than tv_topic selects the knowledge tab.
	 */
	private void segementChange(int id) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		if (mytopicFavoriteListFragment != null) {
			transaction.hide(mytopicFavoriteListFragment);
		}
		if (myKnowledgeFavoriteFragment != null) {
			transaction.hide(myKnowledgeFavoriteFragment);
		}
		if (id == R.id.tv_topic) {
			if (mytopicFavoriteListFragment == null) {
				mytopicFavoriteListFragment = new MyTopicFavoriteListFragment();
				transaction.add(R.id.fragment_sub,
						mytopicFavoriteListFragment);
			}
			transaction.show(mytopicFavoriteListFragment);
			tv_topic.setTextColor(CommonUtils.getAppMainColor());
			tv_knowledge.setTextColor(CommonUtils.getTabColor());
		} else {
			if (myKnowledgeFavoriteFragment == null) {
				myKnowledgeFavoriteFragment = new MyKnowledgeFavoriteListFragment();
				transaction.add(R.id.fragment_sub,
						myKnowledgeFavoriteFragment);
			}
			transaction.show(myKnowledgeFavoriteFragment);
			tv_knowledge.setTextColor(CommonUtils.getAppMainColor());
			tv_topic.setTextColor(CommonUtils.getTabColor());
		}
		transaction.commit();
	}

}
