package com.zendenex.star.popup;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.component.emotion.FaceRelativeLayout;
import com.zendenex.star.util.CommonUtils;

/**
 * Review input with an emoji panel. Submit posts what 1 with the entered text to the parent
 * handler.
 */
public class KnowledgeReviewSubmitPopup extends BasePopup{

	private EditText tv_content_submit;
	private ImageView img_face;
	private LinearLayout ll_face;
	private FaceRelativeLayout faceLayout;
	
	public KnowledgeReviewSubmitPopup(final BaseActivity context, Handler parentHandler) {
		super(context, parentHandler,true);
		View view = LayoutInflater.from(context).inflate(R.layout.knowledge_review_submit_popup, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		Button btnSubmit = (Button)view.findViewById(R.id.btn_submit);
		tv_content_submit = (EditText)view.findViewById(R.id.tv_content_submit);
		tv_content_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These fields are assigned later in the constructor. That is fine only because
				// the code runs on a click, after construction.
				img_face.setImageResource(R.drawable.face);
				ll_face.setVisibility(View.GONE);
				
				tv_content_submit.requestFocus();
				CommonUtils.openKeyboard(tv_content_submit, context);
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text is refused, but non-blank text is sent exactly as
				// typed, without trimming.
				if (tv_content_submit.getText().toString().trim().length() == 0)
				{
					MyToastView.toast(context, "请输入内容");
				}
				else
				{
					CommonUtils.closeKeyboard(tv_content_submit, context);
					
					Message msg = new Message();
					msg.what = 1;
					msg.obj = tv_content_submit.getText().toString();
					// Neither dismisses nor clears the input. clearContent is there for the caller
					// to reset it.
					parentHandler.sendMessage(msg);
				}
			}
		});
		img_face = (ImageView)view.findViewById(R.id.img_face);
		img_face.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Showing the emoji panel hides the keyboard and hiding it reopens the keyboard,
				// so they never show together.
				if (ll_face.getVisibility() == View.GONE)
				{
					img_face.setImageResource(R.drawable.face_active);
					ll_face.setVisibility(View.VISIBLE);
					
					// 关闭系统键盘
					CommonUtils.closeKeyboard(tv_content_submit, context);
				}
				else
				{
					img_face.setImageResource(R.drawable.face);
					ll_face.setVisibility(View.GONE);
					tv_content_submit.requestFocus();
					CommonUtils.openKeyboard(tv_content_submit, context);
				}
			}
		});
		ll_face = (LinearLayout)view.findViewById(R.id.ll_face);
		faceLayout = (FaceRelativeLayout)view.findViewById(R.id.cm_face);
		// Points the emoji panel at this input.
		faceLayout.et_content = tv_content_submit;
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	public void setContentHint(String hint) {
		tv_content_submit.setHint(hint);
	}
	
	public void clearContent() {
		tv_content_submit.setText("");
	}
}
