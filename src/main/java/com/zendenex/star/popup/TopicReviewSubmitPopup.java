/*
 * Shows a drop-down box for typing review text, with an emoji panel that takes turns with the soft
 * keyboard. As text changes, the submit button is restyled. A submit with non-blank text posts a
 * message (what = 1, obj = the text) to parentHandler. Opening the emoji panel closes the
 * keyboard, and closing the panel refocuses the field and opens the keyboard, so the two are never
 * requested together. The click listeners read img_face and ll_face, which are assigned later in
 * the constructor; this works because clicks can only arrive after construction has finished.
 */
package com.zendenex.star.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

public class TopicReviewSubmitPopup extends BasePopup {
	
	private Button btnSubmit;
	private EditText tv_content_submit;
	private FaceRelativeLayout faceLayout;
	private ImageView img_face;
	private LinearLayout ll_face;
	
	public TopicReviewSubmitPopup(final BaseActivity context, Handler parentHandler){
		super(context,parentHandler,true);
		
		View layout=LayoutInflater.from(context).inflate(R.layout.topic_review_submit_popup,null);
		popupWindow = new PopupWindow(layout,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		btnSubmit=(Button) layout.findViewById(R.id.btn_submit);
		tv_content_submit=(EditText) layout.findViewById(R.id.tv_content_submit);
		tv_content_submit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Checks the raw length, not the trimmed one, so text made only of spaces gets the
				// active blue style even though submit will still reject it.
				if(s.toString().length()==0) {
					btnSubmit.setBackgroundResource(R.drawable.button_gray_cornor);
					btnSubmit.setTextColor(CommonUtils.getAppMainColor());
					
				} else {
					btnSubmit.setBackgroundResource(R.drawable.button_topic_blue_cornor);
					btnSubmit.setTextColor(Color.rgb(255, 255, 255));
					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		tv_content_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field always closes the emoji panel and resets its icon before
				// showing the keyboard.
				img_face.setImageResource(R.drawable.face);
				ll_face.setVisibility(View.GONE);
				
				tv_content_submit.requestFocus();     
				CommonUtils.openKeyboard(tv_content_submit, context);
				
			}
		});
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means text such as "   " counts as empty and only shows the toast, with
				// no message sent.
				if(tv_content_submit.getText().toString().trim().length()==0) {
					MyToastView.toast(context, "请输入内容");
					
				} else {
					CommonUtils.closeKeyboard(tv_content_submit, context);
					
					// The popup stays open here; only the message goes out, carrying the untrimmed
					// text.
					Message msg=new Message();
					msg.what=1;
					msg.obj=tv_content_submit.getText().toString();
					
					TopicReviewSubmitPopup.this.parentHandler.sendMessage(msg);
				}
				
			}
		});
		
        img_face=(ImageView) layout.findViewById(R.id.img_face);
        img_face.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Treats GONE as "panel closed"; any other visibility is handled as open and
				// switches back to the keyboard.
				if(ll_face.getVisibility()==View.GONE) {
					img_face.setImageResource(R.drawable.face_active);
					ll_face.setVisibility(View.VISIBLE);
					
					CommonUtils.closeKeyboard(tv_content_submit, context); //关闭软键盘
					
				} else {
					img_face.setImageResource(R.drawable.face);
					ll_face.setVisibility(View.GONE);
					
					tv_content_submit.requestFocus();     
					CommonUtils.openKeyboard(tv_content_submit, context);
					
				}
				
			}
		});
        
        ll_face=(LinearLayout) layout.findViewById(R.id.ll_face);
        faceLayout=(FaceRelativeLayout) layout.findViewById(R.id.cm_face);
        // Hands the edit text to the face layout through its et_content field.
        faceLayout.et_content=tv_content_submit;
		
		// Colour value 0 gives a fully transparent background drawable.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// The popup itself receives the dismiss callback.
		popupWindow.setOnDismissListener(this);
	}
	
	
	public void setContentHint(String hint){
		tv_content_submit.setHint(hint);
	}
	
	/**
	 * Setting empty text fires the watcher, which puts the submit button back in its gray style.
	 */
	public void clearContent(){
		tv_content_submit.setText("");
	}
	
	/**
	 * With displayEmoji true, the panel opens and the keyboard closes before showing. With false,
	 * the panel keeps whatever visibility it had last.
	 */
	public void showAsDropDown(boolean displayEmoji,View anchor) {
		
		if(displayEmoji) {
			img_face.setImageResource(R.drawable.face_active);
			ll_face.setVisibility(View.VISIBLE);
			
			CommonUtils.closeKeyboard(tv_content_submit, context); //关闭软键盘
			
		}
		
		super.showAsDropDown(anchor);
	}
}
