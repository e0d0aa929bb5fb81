/*
 * Centered popup for picking one tag for a new topic from the caller's list. Tapping a grid cell
 * stores its position as adapter.selectedPosition and redraws the grid. OK sends the chosen AppTag
 * to the parent handler with the caller's what value and dismisses. If nothing is chosen, OK only
 * shows a toast and the popup stays open.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zendenex.star.R;
import com.zendenex.star.adapter.TopicAddTagSelectAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.protocol.AppTag;

import java.util.List;

public class TopicAddTagSelectPopup extends BasePopup
{
	private GridView gv_types;
	private TopicAddTagSelectAdapter adapter = null;
	private int msgwhat = -1;

	public TopicAddTagSelectPopup(final Activity context, List<AppTag> tags, Handler parentHandler, int msgwhat)
	{
		super(context, parentHandler, true);
		this.msgwhat = msgwhat;
		View view = LayoutInflater.from(context).inflate(R.layout.topic_add_tag_select_popup, null);

		gv_types = (GridView) view.findViewById(R.id.gv_types);
		adapter = new TopicAddTagSelectAdapter(context);
		// The adapter is given the caller's list reference, and OK later reads the chosen tag back
		// from it.
		adapter.list = tags;
		gv_types.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// A transparent selector replaces the grid's default press highlight.
		gv_types.setSelector(new ColorDrawable(0));
		gv_types.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				// A later tap replaces the earlier choice, so only one tag is ever held.
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
			}
		});

		view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// -1 means no cell has been tapped yet.
				if (adapter.selectedPosition==-1)
				{
					MyToastView.toast(context, "请选择帖子标签");
					return;
				}
				Message msg = new Message();
				msg.what = TopicAddTagSelectPopup.this.msgwhat;
				msg.obj = adapter.list.get(adapter.selectedPosition);
				parentHandler.sendMessage(msg);
				dismiss();
			}
		});

		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void showAsDropDown(View parent)
	{
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Centered with no offset, unlike the other popups, which sit 60 pixels below the top.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
