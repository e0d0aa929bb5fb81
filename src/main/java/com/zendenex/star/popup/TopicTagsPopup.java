/*
 * Shows the cached topic tags in a grid inside a drop-down box. A tap posts the chosen AppTag to
 * the parent handler as a message with what = 1, then dismisses the popup. setCurTag records the
 * current tag and passes it to the adapter as selectedTag.
 */
package com.zendenex.star.popup;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;
import com.zendenex.star.adapter.TopicTagPopupAdapter;
import com.zendenex.star.protocol.AppTag;
import com.zendenex.star.service.TagService;

public class TopicTagsPopup extends BasePopup {
	
	private TopicTagPopupAdapter adapter;
	private AppTag curTag=null;
	
	public TopicTagsPopup(BaseActivity context, final Handler parentHandler){
		super(context,parentHandler,true);
		
		View layout = LayoutInflater.from(context).inflate(R.layout.topic_tags_popup,null);
		popupWindow=new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		GridView gv_tags=(GridView) layout.findViewById(R.id.gv_tags);
		gv_tags.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg=new Message();
				msg.what=1;
				// Uses the click's row id, not its position, as the index into adapter.list,
				// narrowing it from long to int.
				msg.obj=adapter.list.get(Long.valueOf(id).intValue());
				
				parentHandler.sendMessage(msg);
				
				// Dismissal comes after the message is queued, so the parent receives the tag even
				// though the popup closes.
				TopicTagsPopup.this.dismiss();
			}
		});
        
        
        new TagService(context);
        adapter=new TopicTagPopupAdapter(context);
        // Fills the grid from TagService's cached topic list instead of a fresh load.
        adapter.list=TagService.getCachedTopicList();
        gv_tags.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(this);
	}
	
	/**
	 * Stores the tag both locally and on the adapter's selectedTag.
	 */
	public void setCurTag(AppTag appTag){
		curTag=appTag;
		adapter.selectedTag=appTag;
	}
}
