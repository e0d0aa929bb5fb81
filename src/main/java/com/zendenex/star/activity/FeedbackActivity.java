/*
 * Lets the user describe a problem, pick one or more problem tags from a grid and send both to the
 * server. On creation it asks the feedback service for the tag list, and the service answers
 * through OnMessageResponse because this activity registers itself as its listener. Loaded tags
 * become the adapter's shared list, all reset to unselected. Submitting checks the text and the
 * selected tags before calling the service, and a submit answer shows a thank-you toast and closes
 * the screen.
 */
package com.zendenex.star.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.FeedbackAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppFeedbackTag;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.service.FeedbackService;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements BizResponse,
		OnClickListener {

	private FeedbackService model;
	private TextView title;
	private ImageView back;

	private EditText feedback_content;
	private String[] feedbackTypeNames = { "功能建议", "购买问题", "操作意见", "流量问题",
			"性能问题", "页面意见", "您的新需求", "其他" };

	private Button btn_submit;
	private GridView feedback_types;
	private FeedbackAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		title = (TextView) findViewById(R.id.top_view_text);
		title.setText("意见反馈");
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		feedback_content = (EditText) this.findViewById(R.id.feedback_content);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		adapter = new FeedbackAdapter(this);
		
		feedback_types = (GridView) this.findViewById(R.id.feedback_types);
		feedback_types.setAdapter(adapter);
		
		model = new FeedbackService(this);
		model.addBizResponseListener(this);
		// This only starts the load; the tags arrive later in OnMessageResponse, where they
		// replace the adapter's list.
		model.getFeedbackTags();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageResponse(String url, Response jo, AjaxStatus status) {
		// Answers are told apart by URL suffix, so any other URL is ignored here.
		if(url.endsWith("/feedback/tags.jhtm")){
			// The cast relies on the tags answer being a ListResponse of AppFeedbackTag; the list
			// is assigned directly, so this activity and the adapter share it.
			adapter.list = ((ListResponse<AppFeedbackTag>)jo).data;
			for(AppFeedbackTag feedbackTag : adapter.list){
				feedbackTag.setSelected(false);
			}
			adapter.notifyDataSetChanged();
		}else if(url.endsWith("/feedback/submit.jhtm")){
			MyToastView.toast(this, "意见反馈提交成功，谢谢您的宝贵意见！");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:			
			String content = feedback_content.getText().toString();
			// Only an exactly empty string is rejected, so text made of spaces still passes.
			if("".equals(content)){
				MyToastView.toast(this, "请输入问题描述");
				break;
			}
			List<AppFeedbackTag> selectedTags = new ArrayList<AppFeedbackTag>();
			for(AppFeedbackTag feedbackTag : adapter.list){
				// The selected flag may be null, and null counts as not selected.
				if(feedbackTag.getSelected()!=null&&feedbackTag.getSelected()){
					selectedTags.add(feedbackTag);
				}
			}
			// Both checks must pass before anything is sent; for example, text with no ticked tag
			// only shows a toast.
			if(selectedTags.size()==0){
				MyToastView.toast(this, "请选择问题类型");
			}else{
				model.submit(content, selectedTags);
			}
			break;
		default:
			break;
		}
	}

	
}
