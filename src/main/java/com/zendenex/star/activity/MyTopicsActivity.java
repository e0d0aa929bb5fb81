/*
 * Hosts three tabbed lists (topics, reviews and knowledge reviews) in one container and switches
 * between them. onCreate adds only the topics fragment. segementChange creates each other fragment
 * on the first tap of its tab. On each tap it hides every fragment created so far, adds the chosen
 * one if it is new, shows it and recolors the three tab labels. Fragments are hidden rather than
 * replaced, so each one keeps its state while another tab is showing.
 */
package com.zendenex.star.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.fragment.MyKnowledgeReviewListFragment;
import com.zendenex.star.fragment.MyReviewListFragment;
import com.zendenex.star.fragment.MyTopicListFragment;
import com.zendenex.star.util.CommonUtils;

public class MyTopicsActivity extends BaseActivity implements BizResponse,
		View.OnClickListener {

	private TextView tv_topics;
	private TextView tv_reviews;
	private TextView tv_knowledges;

	private MyTopicListFragment mytopicListFragment;
	private MyReviewListFragment myReviewFragment;
	private MyKnowledgeReviewListFragment myKnowledgeReviewFragment;

	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_topics);

		// The tab views get the click listener here and are looked up again below so their text
		// colors can be changed.
		this.findViewById(R.id.tv_topics).setOnClickListener(this);
		this.findViewById(R.id.tv_reviews).setOnClickListener(this);
		this.findViewById(R.id.tv_knowledges).setOnClickListener(this);

		this.findViewById(R.id.top_view_back).setOnClickListener(this);

		tv_topics = (TextView) this.findViewById(R.id.tv_topics);
		tv_reviews = (TextView) this.findViewById(R.id.tv_reviews);
		tv_knowledges = (TextView) this.findViewById(R.id.tv_knowledges);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		mytopicListFragment = new MyTopicListFragment();
		transaction.add(R.id.fragment_sub, mytopicListFragment);
		transaction.commit();
	}

	/**
	 * Ignores every response; the method exists to satisfy BizResponse.
	 */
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
		case R.id.tv_topics:
			// All three tabs are handled by segementChange, which tells them apart by the view id.
			segementChange(v.getId());
			break;
		case R.id.tv_reviews:
			segementChange(v.getId());
			break;
		case R.id.tv_knowledges:
			segementChange(v.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one transaction per tap. For example, the first tap on reviews hides the topics
	 * fragment, then creates, adds and shows the review fragment. A later tap on topics hides both
	 * and shows the existing topics fragment without creating a new one.
	 */
	private void segementChange(int id) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// The null checks skip fragments whose tab has not been opened yet.
		if (mytopicListFragment != null) {
			transaction.hide(mytopicListFragment);
		}
		if (myReviewFragment != null) {
			transaction.hide(myReviewFragment);
		}
		if (myKnowledgeReviewFragment != null) {
			transaction.hide(myKnowledgeReviewFragment);
		}
		if (id == R.id.tv_topics) {
			if (mytopicListFragment == null) {
				mytopicListFragment = new MyTopicListFragment();
				transaction.add(R.id.fragment_sub,
						mytopicListFragment);
			}
			transaction.show(mytopicListFragment);
			// The chosen tab gets the app's main color and the other two get the tab color.
			tv_topics.setTextColor(CommonUtils.getAppMainColor());
			tv_reviews.setTextColor(CommonUtils.getTabColor());
			tv_knowledges.setTextColor(CommonUtils.getTabColor());
		} else if (id == R.id.tv_reviews) {
			if (myReviewFragment == null) {
				myReviewFragment = new MyReviewListFragment();
				transaction.add(R.id.fragment_sub,
						myReviewFragment);
			}
			transaction.show(myReviewFragment);
			tv_reviews.setTextColor(CommonUtils.getAppMainColor());
			tv_topics.setTextColor(CommonUtils.getTabColor());
			tv_knowledges.setTextColor(CommonUtils.getTabColor());
		} else {
			if (myKnowledgeReviewFragment == null) {
				myKnowledgeReviewFragment = new MyKnowledgeReviewListFragment();
				transaction.add(R.id.fragment_sub,
						myKnowledgeReviewFragment);
			}
			transaction.show(myKnowledgeReviewFragment);
			tv_knowledges.setTextColor(CommonUtils.getAppMainColor());
			tv_topics.setTextColor(CommonUtils.getTabColor());
			tv_reviews.setTextColor(CommonUtils.getTabColor());
		}
		// The hide, add and show steps all take effect together at this commit.
		transaction.commit();
	}

}
