/*
 * Lets the user rate an appointment with stars and pick tags, then submits the review. Each
 * whole-star rating selects a tag type, and the tag service fetches that list; both services
 * report back through OnMessageResponse, which tells the tag-list and submit replies apart by URL
 * suffix. A tag reply replaces the grid contents and clears the selection, and a submit reply
 * tells the caller's handler which list entry was reviewed before the popup closes.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.AppointReviewTagSelectAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.protocol.AppTag;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.service.AppointService;
import com.zendenex.star.service.TagService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppointReviewPopup extends BasePopup implements BizResponse{
	private AppointReviewTagSelectAdapter adapter = null;
	private RatingBar rating;
	private GridView gv_tags;
	
	/**
	 * Starts at 5 to match the initial five-star tag load at the end of the constructor, so only a
	 * change away from the last rating refetches tags.
	 */
	private float preRate = 5.0f;
	
	private AppointService appointService;
	
	private AppAppoint appAppoint = null;
	
	private TagService tagService;
	
	/**
	 * Position of the reviewed appointment in the caller's list, returned as arg1 once the review
	 * is accepted.
	 */
	private int index = -1;
	
	private int msgwhat = -1;
	 
	public AppointReviewPopup(final Activity context, final AppAppoint appAppoint, int index, int msgwhat, Handler parentHandler) {
		super(context, parentHandler, true);
		
		this.msgwhat = msgwhat;
		
		View view = LayoutInflater.from(context).inflate(R.layout.appoint_review_popup, null);
		
		rating = (RatingBar)view.findViewById(R.id.rating);
		this.appAppoint = appAppoint;
		this.index = index;
		
		gv_tags = (GridView)view.findViewById(R.id.gv_tags);
		adapter = new AppointReviewTagSelectAdapter(context);
		gv_tags.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
	    gv_tags.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    gv_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// selectedPosition is used as a set of grid positions: tapping a tag toggles it in
				// or out, and the map value is unused.
				if(adapter.selectedPosition.containsKey(position)){
					adapter.selectedPosition.remove(position);
				}else{
					adapter.selectedPosition.put(position,"");
				}
				adapter.notifyDataSetChanged(); 
			}
	    });
	    
	    rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if(preRate!=rating){
					preRate = rating;
					AppTag.Type type = null;
					// Only 1 to 5 whole stars map to a tag type; any other value leaves type null,
					// which is passed on as is.
					if(rating==1.0f){
						type = AppTag.Type.specialiststar1;
					}else if(rating==2.0f){
						type = AppTag.Type.specialiststar2;
					}else if(rating==3.0f){
						type = AppTag.Type.specialiststar3;
					}else if(rating==4.0f){
						type = AppTag.Type.specialiststar4;
					}else if(rating==5.0f){
						type = AppTag.Type.specialiststar5;
					}
					tagService.cacheList(type);
				}
				
			}
	    });
	    
	    view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both a nonzero score and at least one tag are required before anything is sent.
				if(rating.getRating()==0f){
					MyToastView.toast(context, "请选择评价分数");
					return;
				}
				if(adapter.selectedPosition.isEmpty()){
					MyToastView.toast(context, "请选择评价标签");
					return;
				}
				// Only the ids of the chosen tags are sent, looked up by position in the adapter's
				// current list, so chosen positions 0 and 2 send the ids of list entries 0 and 2.
				List<AppTag> tags = new ArrayList<AppTag>();
				Iterator<Integer> ite = adapter.selectedPosition.keySet().iterator();
				while (ite.hasNext()) {
					AppTag tag = new AppTag();
					tag.setId(adapter.list.get(ite.next()).getId());
					tags.add(tag);
				}
				AppAppoint appoint = new AppAppoint();
				appoint.setId(appAppoint.getId());
				appoint.setScore(rating.getRating());
				appoint.setTags(tags);
				appointService.submitReview(appoint);
			}
	    });
		
		appointService = new AppointService(context);
		appointService.addBizResponseListener(this);

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(this);
		
		tagService = new TagService(context);
		tagService.addBizResponseListener(this);
		tagService.cacheList(AppTag.Type.specialiststar5);
	}

	@Override
	public void showAsDropDown(View parent) {
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void OnMessageResponse(String url, Response response,AjaxStatus status) {
		if(url.endsWith("/tag/list.jhtm")){
			// The old selection is cleared first because its positions refer to the previous list.
			adapter.selectedPosition.clear();
			ListResponse<AppTag> resp = (ListResponse<AppTag>) response;
			List<AppTag> tags = resp.data;
			adapter.list.clear();
			adapter.list.addAll(tags);
			adapter.notifyDataSetChanged();
		}else if(url.endsWith("/appoint/submit_review.jhtm")){
			MyToastView.toast(context, "非常感谢您的评价");
			// what carries the caller's code and arg1 the index, so the caller can update that
			// entry.
			Message message = new Message();
			message.what = msgwhat;
			message.arg1 = index;
			parentHandler.sendMessage(message);
			dismiss();
		}
	}
}
