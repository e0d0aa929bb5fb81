/*
 * Collects a review for one appointment whose id arrives as the "appointId" extra. On start it
 * requests the appointment details, which fill the header views, and the tag list for a five-star
 * rating. Each change of the rating bar requests the tag list for the new star count. Each
 * tag-list response rebuilds the tag rows, three tags per inflated row, and empties the selection.
 * Tapping a tag toggles its id in selectedTags. Submit sends the rating, the selected tag ids and
 * the text. The submit-review response shows a thank-you toast, sets RESULT_OK and finishes.
 */
package com.zendenex.star.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.protocol.AppTag;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.AppointService;
import com.zendenex.star.service.TagService;
import com.zendenex.star.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppointReviewActivity extends BaseActivity implements BizResponse,View.OnClickListener {
	private TextView tv_specname;  //专员名称
	private RatingBar view_rating;  //专员星级
	private TextView tv_rating;   //专员评分
	private TextView tv_address;  //小区
	private TextView tv_completeDate;  //完成时间
	
	private LinearLayout ll_tags; // 标签内容
	private EditText et_content; // 评价内容
	private RatingBar rating; // 评价等级
	private Button btn_submit; // 确认按钮
	
	private Long appointId=-1l;  //预约单Id
	/**
	 * Starts at 5 to match the star-5 tag list requested in onCreate, so a rating event of 5 does
	 * not request the same list again.
	 */
	private float preRate = 5;  //前一次的评价分数
	
	
	private AppointService appointService;
	private TagService tagService;
	
	/**
	 * Keys are tag ids; the values are empty strings, so the map works as a set of selected ids.
	 */
	private Map<Long,String> selectedTags = new HashMap<Long,String>();  //已选中的标签
	
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_review);
		
		// Falls back to -1 when the extra is absent.
		appointId = getIntent().getLongExtra("appointId", -1);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		tv_specname = (TextView)findViewById(R.id.tv_specname);
		view_rating = (RatingBar)findViewById(R.id.view_rating);
		tv_rating = (TextView)findViewById(R.id.tv_rating);
		
		tv_address = (TextView)findViewById(R.id.tv_address);  //小区
		tv_completeDate= (TextView)findViewById(R.id.tv_completeDate);  //完成时间
		
	    rating = (RatingBar)findViewById(R.id.rating);
	    ll_tags = (LinearLayout)findViewById(R.id.ll_tags);
	    et_content = (EditText)findViewById(R.id.et_content);
	    btn_submit = (Button)findViewById(R.id.btn_submit);
	    
	    btn_submit.setOnClickListener(this);
	    
	    rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float newRating, boolean fromUser) {
				// Tags are refetched only when the value really changes; whole ratings 1 to 5 map
				// to specialiststar1 to specialiststar5.
				if(preRate!=newRating){
					preRate = newRating;
					AppTag.Type type = null;
					if(newRating==1){
						type = AppTag.Type.specialiststar1;
					}else if(newRating==2){
						type = AppTag.Type.specialiststar2;
					}else if(newRating==3){
						type = AppTag.Type.specialiststar3;
					}else if(newRating==4){
						type = AppTag.Type.specialiststar4;
					}else if(newRating==5){
						type = AppTag.Type.specialiststar5;
					}
					// The response rebuilds the tag rows and clears the selection, so picking a
					// new rating discards the tags chosen under the old one.
					tagService.cacheList(type);
				}
			}
		});
	    
	    tagService = new TagService(this);
	    tagService.addBizResponseListener(this);
	    
		appointService = new AppointService(this);
		appointService.addBizResponseListener(this);
		
		appointService.view(appointId);
		
		// Initial tag list for five stars, matching preRate.
		tagService.cacheList(AppTag.Type.specialiststar5);
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		if (url.endsWith("/appoint/view.jhtm")) {  //预约单详情
			SignalDataResponse<AppAppoint> appointView = (SignalDataResponse<AppAppoint>) response;
			
			AppAppoint app = appointView.data;
			this.tv_specname.setText("服务专员: " + app.getSpecialist().getName());
			this.view_rating.setRating(app.getSpecialist().getScore());
			
			this.tv_address.setText(app.getCommunityName());
			this.tv_completeDate.setText("验收于" + CommonUtils.formatDate(app.getCompleteDate()));
			
		}else if (url.endsWith("/tag/list.jhtm")) {  //标签列表
			ListResponse<AppTag> tagResponse = (ListResponse<AppTag>) response;
			List<AppTag> tags =tagResponse.data;
			
			this.ll_tags.removeAllViews();
			// The selection is cleared together with the views, so ids from a previous tag list
			// cannot be submitted.
			this.selectedTags.clear();
			
			TagClickListener listner = new TagClickListener();
			
			// Each pass consumes up to three tags: i is raised twice inside the body and once by
			// the for. With 7 tags, the rows hold tags 0-2, 3-5 and 6, and the last row's tag2 and
			// tag3 are left with their layout visibility.
			int i = 0;
			for( ;i<tags.size();i++){
				View view = LayoutInflater.from(this).inflate(R.layout.appoint_review_tags, null);
				AppTag tag = tags.get(i);
				TextView tv_tag = (TextView)view.findViewById(R.id.tag1);
				// The view's tag holds the AppTag id as a Long, which TagClickListener casts back
				// to use as the selection key.
				tv_tag.setTag(tag.getId());
				tv_tag.setText(tag.getName());
				tv_tag.setOnClickListener(listner);
				tv_tag.setVisibility(View.VISIBLE);
				
				i++;
				if(i<tags.size()){
					AppTag tag2 = tags.get(i);
					TextView tv_tag2 = (TextView)view.findViewById(R.id.tag2);
					tv_tag2.setTag(tag2.getId());
					tv_tag2.setText(tag2.getName());
					tv_tag2.setOnClickListener(listner);
					tv_tag2.setVisibility(View.VISIBLE);
				}
				i++;
				if(i<tags.size()){
					AppTag tag3 = tags.get(i);
					TextView tv_tag3 = (TextView)view.findViewById(R.id.tag3);
					tv_tag3.setTag(tag3.getId());
					tv_tag3.setText(tag3.getName());
					tv_tag3.setOnClickListener(listner);
					tv_tag3.setVisibility(View.VISIBLE);
				}
				
				ll_tags.addView(view);
				
			}
			
		}else if(url.endsWith("/appoint/submit_review.jhtm")){
			MyToastView.toast(this, "非常感谢您的评价");
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.btn_submit: {  //提交评价
			//收集标签
			List<AppTag> tags = new ArrayList<AppTag>();
			
			// Only the ids are sent; each AppTag built here carries nothing but its id.
			Iterator<Long> ite = selectedTags.keySet().iterator();
			while( ite.hasNext() ){
				Long tagId = ite.next();
				AppTag tag = new AppTag();
				tag.setId(tagId);
				tags.add(tag);
			}
			
			AppAppoint app = new AppAppoint();
			app.setId(appointId);
			// The score is whatever the rating bar currently shows, independent of preRate.
			app.setScore(this.rating.getRating());
			app.setTags(tags);
			app.setReviewContent(et_content.getText().toString());
			
			appointService.submitReview(app);
			break;
		}
		case R.id.btn_back:  //返回
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Toggles a tag on each tap: a selected tag gets the active background and blue text, and a
	 * second tap restores the plain look and removes the id.
	 */
	private class TagClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Long tagId=(Long)v.getTag();
			TextView tv=(TextView) v;
			if(selectedTags.containsKey(tagId)){ //如果包含
				v.setBackgroundResource(R.drawable.corners_topic_tag_popup);
				tv.setTextColor(Color.rgb(62,62,62));
				selectedTags.remove(tagId);
			}else{
				v.setBackgroundResource(R.drawable.corners_topic_tag_popup_active);
				tv.setTextColor(Color.rgb(51,133,255));
				selectedTags.put(tagId, "");
			}
		}
	}
}
