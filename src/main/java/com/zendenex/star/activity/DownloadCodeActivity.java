/*
 * Shows a QR code for a share link built from the session's user id and lets the user share that
 * link from a popup. The share button creates a SharePopup once, which receives msgHandler; the
 * user's choice arrives as message 3, with arg1 holding the chosen row's view id. Copy puts the
 * link on the clipboard, QQ calls the Tencent share API directly, and the two WeChat choices post
 * message 4 from a short background thread, carrying the target scene in arg1. Message 4 then
 * builds a WeChat webpage request from shareUrl, sends it through the static wxApi, and closes the
 * popup and progress dialog.
 */
package com.zendenex.star.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendenex.BeeFramework.AppConst;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.popup.SharePopup;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.util.CommonUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class DownloadCodeActivity extends BaseActivity implements OnClickListener{
	private Button btnShare;
	private ImageView img_qrcode;
	private SharePopup sharePopup = null;
	private Handler msgHandler = null;
	private String shareUrl;
	public static String WX_CODE = "";
	/**
	 * Public static; assigned in both WeChat branches of message 3 and read by the message 4
	 * branch.
	 */
	public static IWXAPI wxApi;
	private MyProgressDialog pd = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_code);
        btnShare = (Button) findViewById(R.id.btn_share);
        img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
        pd = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        findViewById(R.id.top_view_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // The QR image encodes the same link that the handler rebuilds into shareUrl when a share
        // is chosen.
        Bitmap bm = CommonUtils.createQRImage("http://share.example/app/appdownload/share.htm"+"?mid="+Session.getInstance().uid+"&channel=android");
        img_qrcode.setImageBitmap(bm);
        btnShare.setOnClickListener(this);
        msgHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//界面分享
			    if(msg.what == 3){
			    	// Rebuilt on every choice; the message 4 branch sends whatever value this set
			    	// last.
			    	shareUrl = "http://share.example/app/appdownload/share.htm"+"?mid="+Session.getInstance().uid+"&channel=android";
			    	switch(msg.arg1){
			    	    case R.id.ll_url: //链接
			    		    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		        	        cmb.setText(shareUrl);
		        	        MyToastView.toast(DownloadCodeActivity.this, "复制链接成功");
		        	        sharePopup.dismiss();
			    	    	break;
			    	    case R.id.ll_wx: //微信好友
			    	    	// Records 4 in the shared AppConst field before handing off to WeChat.
			    	    	AppConst.WXEntry_from = 4;
			    	    	wxApi = WXAPIFactory.createWXAPI(DownloadCodeActivity.this, "YOUR_WX_APP_ID", true);
		        		    // Without WeChat only a toast is shown, and the popup stays open.
		        		    if (!wxApi.isWXAppInstalled()) {
		        				Toast.makeText(DownloadCodeActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		        			}else{
		        				pd.show();
	        					// The thread only posts message 4, so the request itself is built
	        					// on the main thread after the dialog appears.
	        					new Thread(){
									public void run(){
										Message msg = new Message();
										msg.what = 4;
										// arg1 carries the WeChat scene: a chat session here, the
										// timeline in the next branch.
										msg.arg1 = SendMessageToWX.Req.WXSceneSession;
										msgHandler.sendMessage(msg);
									}
								}.start();
		        			}
			    	    	break;
			    	    case R.id.ll_wxbbs: //微信朋友圈
			    	    	AppConst.WXEntry_from = 4;
			    	    	wxApi = WXAPIFactory.createWXAPI(DownloadCodeActivity.this, "YOUR_WX_APP_ID", true);
		        		    if (!wxApi.isWXAppInstalled()) {
		        				Toast.makeText(DownloadCodeActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		        			}else{
		        				pd.show();
	        					new Thread(){
									public void run(){
										Message msg = new Message();
										msg.what = 4;
										msg.arg1 = SendMessageToWX.Req.WXSceneTimeline;
										msgHandler.sendMessage(msg);
									}
								}.start();
		        			}
			    	    	break;
			    	    case R.id.ll_qq:
			    	    	// Share bundle for QQ: request type 1 with title, summary, target link
			    	    	// and app name.
			    	    	Bundle params = new Bundle(); 
							params.putInt("req_type", 1);
							params.putString("title", "星管家App安装");
							params.putString("summary", "轻松预约工长俱乐部");
							params.putString("targetUrl", shareUrl);
							params.putString("appName", "星管家");
		    				Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", DownloadCodeActivity.this);
							 // All listener callbacks are empty, so the result of the QQ share is
							 // ignored and the popup closes right after the call.
							 mTencent.shareToQQ(DownloadCodeActivity.this, params, new IUiListener() {
								
								@Override
								public void onError(UiError arg0) {
								}
								
								@Override
								public void onComplete(Object arg0) {
								}
								
								@Override
								public void onCancel() {
								}
							});
							sharePopup.dismiss();
			    	    	break;
			    	}
			    }
			    // 微信分享
			    else if(msg.what == 4){
			    	WXWebpageObject wp = new WXWebpageObject();
			    	wp.webpageUrl = shareUrl;
		    		WXMediaMessage wxmsg = new WXMediaMessage(wp);
		    		wxmsg.title = "星管家App安装";
		    		wxmsg.description = "轻松预约工长俱乐部";
		    		SendMessageToWX.Req req = new SendMessageToWX.Req();
		    		// The current time in milliseconds serves as the request's transaction id.
		    		req.transaction = String.valueOf(System.currentTimeMillis());
		    		req.message = wxmsg;
		    		// The scene from arg1 decides between session and timeline sharing.
		    		req.scene = msg.arg1;	
		    		wxApi.sendReq(req);
		    		sharePopup.dismiss();
		    		pd.dismiss();
			    }
			}
		};
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_share:
				// Created lazily on first press and reused afterwards; the handler branches
				// dismiss this same instance.
				if(sharePopup == null){
					sharePopup = new SharePopup(this, 3, msgHandler);
				}
				sharePopup.showAsDropDown(btnShare);
				break;
		}
	}
	
}
