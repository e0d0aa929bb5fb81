/*
 * Shows one bill, fetched by the "id" extra: a header with community and date, the item rows, and
 * a footer with consignee, phone and address, with pull-to-refresh reloading it. Sharing runs
 * through msgHandler on the main thread. Code 2 opens the share popup, code 3 carries the chosen
 * popup row in arg1, code 4 sends the WeChat request with the scene in arg1, and code 1 toasts and
 * closes the progress dialog. Saving as an image first asks the server for an image URL; a worker
 * thread then downloads and stores the image and reports with code 1.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.AppConst;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.adapter.BillInfoItemsAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.popup.BillSharePopup;
import com.zendenex.star.protocol.AppBill;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.BillService;
import com.zendenex.star.util.CommonUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class BillInfoActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener, BizResponse {

	/**
	 * -1 when the extra is absent. It is sent unchanged to every view request and to the modify
	 * screen.
	 */
	private Long billId = null;

	private BillService billService = null;

	private BillInfoItemsAdapter adapter = null;

	private XListView list_billitems = null;
	
	/**
	 * Created in onCreate on the main thread, so messages posted from worker threads are handled
	 * where UI calls are allowed.
	 */
	private Handler msgHandler = null;
	
	/**
	 * Null until the first view reply arrives. Message 3 returns without acting while it is null,
	 * which matters when the popup opens early through shareAtOnce.
	 */
	private AppBill billInfo = null;

	private TextView tv_createdate = null;
	private TextView tv_communityName = null;
	private TextView tv_consignee = null;
	private TextView tv_phone = null;
	private TextView tv_address = null;
	
	private BillSharePopup sharePopup = null;
	
	private MyProgressDialog pd = null;
	
	private ImageView btn_share = null;
	
	/**
	 * Read from the "shareAtOnce" extra and cleared on the first resume, so the popup opens
	 * automatically at most once.
	 */
	private boolean shareatonce = false;

	/**
	 * Static, and also written into the matching static of DownloadCodeActivity or
	 * KnowledgeActivity. Whichever WeChat share ran last decides the object all of them hold.
	 */
	public static IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_info);

		pd = new MyProgressDialog(this, this.getResources().getString(R.string.hold_on));
		
		Intent intent = getIntent();
		billId = intent.getLongExtra("id", -1l);
		
		findViewById(R.id.btn_back).setOnClickListener(this);

		list_billitems = (XListView) findViewById(R.id.list_billitems);
		// Refresh is on and load-more off. Listener id 1 comes back to onRefresh and onLoadMore,
		// which ignore it.
		list_billitems.stopRefresh();
		list_billitems.setPullLoadEnable(false);
		list_billitems.setPullRefreshEnable(true);
		list_billitems.setXListViewListener(this, 1);
		
        View  head = LayoutInflater.from(this).inflate(R.layout.bill_info_head, null);
        head.findViewById(R.id.ll_modify).setOnClickListener(this);
        tv_communityName = (TextView)head.findViewById(R.id.tv_communityName);
        tv_createdate = (TextView)head.findViewById(R.id.tv_createdate);
        // Header and footer are added before setAdapter, which older ListView versions require.
        list_billitems.addHeaderView(head);  
        
        View  foot = LayoutInflater.from(this).inflate(R.layout.bill_info_foot, null);
        tv_consignee = (TextView)foot.findViewById(R.id.tv_consignee);
        tv_phone = (TextView)foot.findViewById(R.id.tv_phone);
        tv_address = (TextView)foot.findViewById(R.id.tv_address);
        list_billitems.addFooterView(foot);  
        
        adapter = new BillInfoItemsAdapter(this);
		list_billitems.setAdapter(adapter);
		
		btn_share = (ImageView)findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		msgHandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				// Posted by the save thread with the result text; it also ends the progress shown
				// when saving began.
				if (msg.what == 1)
				{
					String message = (String) msg.obj;
					MyToastView.toast(BillInfoActivity.this, message);
					pd.dismiss();				
				}else if (msg.what == 2)
				{
					// The popup is built lazily and shared with the share button in onClick; the
					// handler is passed so row choices come back as code 3.
					if (sharePopup == null)
					{
						sharePopup = new BillSharePopup(BillInfoActivity.this,3,msgHandler);
					}
					sharePopup.showAsDropDown(btn_share);
				}
				if (msg.what == 3)
				{
					if (billInfo == null)
						return;
					String url = billInfo.getShareUrl();
					int resId = msg.arg1;
					if (resId == R.id.ll_url)
					{
						// The progress dialog stays up until the save thread posts code 1.
						pd.show();
						billService.saveasimg(billInfo.getId());			
					}else if (resId == R.id.ll_wx)
					{	
						// The request is not sent here. A new thread posts code 4 carrying the
						// session scene, and the handler builds and sends it on the main thread.
						AppConst.WXEntry_from = 4;
						wxApi = DownloadCodeActivity.wxApi = WXAPIFactory.createWXAPI(BillInfoActivity.this, "YOUR_WX_APP_ID", true);
						if (!wxApi.isWXAppInstalled())
						{
							Toast.makeText(BillInfoActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
						}else
						{
							pd.show();
							new Thread()
							{	
								public void run()
								{
									Message msg = new Message();
									msg.what = 4;
									msg.arg1 = SendMessageToWX.Req.WXSceneSession;
									msgHandler.sendMessage(msg);
								}
							}.start();		
						}
					}else if (resId == R.id.ll_wxbbs)
					{
						// Same flow as the chat share, but with the timeline scene and
						// KnowledgeActivity's static.
						AppConst.WXEntry_from = 2;
						wxApi = KnowledgeActivity.wxApi = WXAPIFactory.createWXAPI(BillInfoActivity.this, "YOUR_WX_APP_ID", true);
						if (!wxApi.isWXAppInstalled())
						{
							Toast.makeText(BillInfoActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
						}else
						{
							pd.show();
							new Thread()
							{	
								public void run()
								{
									Message msg = new Message();
									msg.what = 4;
									msg.arg1 = SendMessageToWX.Req.WXSceneTimeline;
									msgHandler.sendMessage(msg);
								}
							}.start();
						}
					}else if (resId == R.id.ll_qq)
					{
						// QQ share bundle: the title, the bill address as summary, and the bill's
						// share URL as the link target.
						Bundle params = new Bundle();
				        params.putInt("req_type", 1);
				        params.putString("title", "材料清单");
				        params.putString("summary",  billInfo.getAddress());
				        params.putString("targetUrl", url);
				        params.putString("appName", "星管家");
				        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", BillInfoActivity.this);
				        mTencent.shareToQQ(BillInfoActivity.this, params, new IUiListener() {
				            public void onCancel() 
				            {
				                
				            }
				            public void onComplete(Object arg0)
				            {

				            }
				            public void onError(UiError arg0)
				            {

				            }
				        });
				        // The popup is dismissed right after the call; the listener callbacks do
				        // nothing.
				        sharePopup.dismiss();
					}
				}else if (msg.what == 4)
				{
					// The webpage points at the bill's share URL. The transaction is a millisecond
					// timestamp, and the scene comes from arg1 as set by the ll_wx or ll_wxbbs
					// branch.
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = billInfo.getShareUrl();
					WXMediaMessage wxmsg = new WXMediaMessage(webpage);
					wxmsg.title = "材料清单";
					wxmsg.description = billInfo.getAddress();
		
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());			
					req.message = wxmsg;
					req.scene = msg.arg1;
					wxApi.sendReq(req);
					sharePopup.dismiss();
					pd.dismiss();
				}
			};
		};
		
		billService = new BillService(this);
		billService.addBizResponseListener(this);
		billService.view(billId);
		
		shareatonce = intent.getBooleanExtra("shareAtOnce", false);
	}

	/**
	 * Requires billInfo to be set. The adapter's item list is replaced by reference and then
	 * redrawn.
	 */
	private void setInfo() {
		tv_communityName.setText(billInfo.getCommunityName());
		tv_createdate.setText("("+CommonUtils.formatDate(billInfo.getCreateDate())+")");
		tv_address.setText(billInfo.getAddress());
		tv_phone.setText(billInfo.getPhone());
		tv_consignee.setText(billInfo.getConsignee());
		
		adapter.billItems = billInfo.getAppBillItems();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		if (url.endsWith("/bill/view.jhtm")) {
			// Ends the pull-to-refresh animation, whether the load came from onCreate or
			// onRefresh.
			list_billitems.stopRefresh();
			SignalDataResponse resp = (SignalDataResponse) response;
			this.billInfo = (AppBill)resp.data;
			setInfo();
		}else if (url.endsWith("/bill/saveasimg.jhtm")) {
			JSONObjectResponse resp = (JSONObjectResponse) response;
			// The server reply holds only the image location under "url"; the image itself is
			// fetched below.
			final String imgurl = resp.getJsobObj().getString("url");
			Thread thread = new Thread()
			{
				public void run()
				{
					try
					{
						// The outer catch covers the download and reports a bare failure. The
						// inner one covers writing the file and adds the exception text.
						final Bitmap bitmap = CommonUtils.getImageBitmap(imgurl);
						try
						{
							// The image goes under the public DCIM folder, in a subfolder created
							// on first use. mkdir creates only that last level.
							String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).
									getAbsolutePath()+"/星管家";
							File file = new File(path);
							if (!file.exists())
							{
								file.mkdir();
							}
							// The 14-digit seconds timestamp names the file, so two saves in the
							// same second write the same name.
							String img = path + "/" + CommonUtils.formatDate(new Date(), "yyyyMMddHHmmss") + ".jpg";
							// JPEG at quality 100. try-with-resources closes the stream even when
							// compress or flush throws.
							try (FileOutputStream out = new FileOutputStream(img)) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
							}
				            // Both the scanner call and the broadcast ask the media store to index
				            // the new file so it shows in the gallery.
				            MediaScannerConnection.scanFile(BillInfoActivity.this, new String[]{img}, null, null);
				            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
				            Uri uri = Uri.fromFile(new File(img)); 
				            intent.setData(uri);  
				            BillInfoActivity.this.sendBroadcast(intent);   
				            // The result goes back as a message because toasts and the dialog must
				            // be touched on the main thread.
				            Message msg = new Message();
							msg.what = 1;
							msg.obj = "保存成功";
							msgHandler.sendMessage(msg);						
						}catch(Exception e)
						{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "保存失败:" + e.getMessage();
							msgHandler.sendMessage(msg);						
						}
					}catch(Exception e)
					{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "保存失败";
						msgHandler.sendMessage(msg);		
					}
				}
			};
			thread.start();		
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The 300 ms delay lets the window finish attaching before the popup is anchored to
		// btn_share.
		if (shareatonce)
		{
			shareatonce = false;
			msgHandler.sendEmptyMessageDelayed(2, 300);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Reports RESULT_OK to the caller on every exit through the back button.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_share:
			if (sharePopup == null)
			{
				sharePopup = new BillSharePopup(this,3,msgHandler);
			}
			sharePopup.showAsDropDown(btn_share);
			break;
		case R.id.ll_modify:
			// Opens the edit screen for the same bill.
			Intent intent = new Intent(this, ModifyBillActivity.class);
			intent.putExtra("id", billId);
			this.startActivity(intent);
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
		// Reloads the whole bill; the view reply stops the refresh and calls setInfo again.
		billService.view(billId);
	}

	@Override
	public void onLoadMore(int id) {
		
	}
	
}
