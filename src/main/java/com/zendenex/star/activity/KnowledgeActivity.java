/*
 * Shows one knowledge article with its reviews, and lets the user post reviews or replies,
 * favorite the article and share it to the clipboard, WX or QQ. onCreate builds a list whose
 * header holds the title and a WebView, then starts the article-view and review-list requests.
 * Server replies come back through OnMessageResponse, which picks a branch by URL suffix and
 * updates appKnowledge, the adapter or the favorite icon. Popups and background threads report
 * back through msgHandler with codes 1 to 4. appKnowledge, replyTo/replyReview and shareUrl are
 * shared between the click handlers, msgHandler and the response callback.
 */
package com.zendenex.star.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.AppConst;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.adapter.KnowledgeReviewListAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.popup.KnowledgeReviewSubmitPopup;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.popup.SharePopup;
import com.zendenex.star.protocol.AppKnowledge;
import com.zendenex.star.protocol.AppKnowledgeReview;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.KnowledgeFavoriteService;
import com.zendenex.star.service.KnowledgeReviewService;
import com.zendenex.star.service.KnowledgeService;
import com.zendenex.star.util.CommonUtils;
import com.zendenex.star.util.HttpUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class KnowledgeActivity extends BaseActivity implements View.OnClickListener, BizResponse {
	/**
	 * Replaced each time a WX share row is picked; message code 4 later sends through it, so it
	 * must be set before that message arrives.
	 */
	public static IWXAPI wxApi;
	public static boolean isWXLogin=false;
	public static String WX_CODE="";
	
	private TextView tv_title;
	private WebView webview_webView;
	/**
	 * Becomes -1 when the intent has no "knowledgeId" extra; the same id is used for the view, the
	 * review list, new reviews and every analytics call.
	 */
	private Long knowledgeId = null;
	/**
	 * Stays null until the view response arrives; the favorite click and share code 3 return early
	 * while it is null.
	 */
	private AppKnowledge appKnowledge;
	private XListView listKnowledgeReviews;
	private KnowledgeReviewListAdapter knowledgeReviewListAdapter;
	private EditText tv_content;
	private LinearLayout ll_reply;
	private ImageView img_favorite;
	/**
	 * A fresh Pagination is sent once with the list request; pull loading is disabled, so no later
	 * page is requested.
	 */
	private Pagination pagination = new Pagination();
	private Handler msgHandler;
	private KnowledgeReviewSubmitPopup submitPopup = null;
	private LoginConfirmPopup loginConfirmPopup = null;
	/**
	 * Both are null for a top-level question and set by a review click for a reply; replyReview
	 * decides where the saved review is shown.
	 */
	private Long replyTo = null;
	private AppKnowledgeReview replyReview = null;
	private SharePopup sharePopup = null;
	/**
	 * Recomputed on every share choice; it is read again when message code 4 builds the WX
	 * webpage.
	 */
	private String shareUrl;
	private MyProgressDialog pd;

	private KnowledgeService knowledgeService;
	private KnowledgeFavoriteService knowledgeFavoriteService;
	private KnowledgeReviewService knowledgeReviewService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge);
		findViewById(R.id.btn_back).setOnClickListener(this);
		knowledgeId = getIntent().getLongExtra("knowledgeId", -1);

		listKnowledgeReviews = (XListView) findViewById(R.id.list_knowledge_reviews);
		// With pull-to-refresh and pull-to-load off, the reviews shown are only those from the
		// single list request in onCreate.
		listKnowledgeReviews.setPullLoadEnable(false);
		listKnowledgeReviews.setPullRefreshEnable(false);
		pd=new MyProgressDialog(KnowledgeActivity.this, getResources().getString(R.string.hold_on));
		
		// Inflated as a list header so the title and article body scroll together with the
		// reviews.
		View headView = LayoutInflater.from(this).inflate(R.layout.knowledge_head, null);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);

		webview_webView = (WebView) headView.findViewById(R.id.webview_webView);
		// The WebView is set up by the shared helper before any HTML is loaded into it in
		// OnMessageResponse.
		CommonUtils.commonSettingWebView(webview_webView);
		
		listKnowledgeReviews.addHeaderView(headView);

		knowledgeReviewListAdapter = new KnowledgeReviewListAdapter(this);
		listKnowledgeReviews.setAdapter(knowledgeReviewListAdapter);

		tv_content = (EditText) findViewById(R.id.tv_content);
		tv_content.setOnClickListener(this);

		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);

		img_favorite = (ImageView) findViewById(R.id.img_favorite);
		img_favorite.setOnClickListener(this);

		findViewById(R.id.tv_share).setOnClickListener(this);

		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 1 carries the typed text in obj from the submit popup; the login check
				// comes first, so a logged-out user gets the login popup and the submit popup
				// stays open.
				if (msg.what == 1) {
					if (!Session.chkIsMemberLogin()) {
						if (loginConfirmPopup == null) {
							loginConfirmPopup = new LoginConfirmPopup(
									KnowledgeActivity.this, msgHandler);
						}
						loginConfirmPopup.setMessage("请先登录后再发表内容");
						loginConfirmPopup.showAsDropDown(listKnowledgeReviews);
					} else {
						String content = (String) msg.obj;
						AppKnowledgeReview appKnowledgeReview = new AppKnowledgeReview();
						appKnowledgeReview.setContent(content);
						appKnowledgeReview.setKnowledgeId(knowledgeId);
						appKnowledgeReview.setReplyToId(replyTo);
						// Dismissed before saving; the new review only appears once the save
						// response is handled in OnMessageResponse.
						submitPopup.dismiss();
						knowledgeReviewService
								.save(appKnowledgeReview);
					}
				} else if (msg.what == 2) {
					// Code 2 only closes the submit popup without sending anything.
					submitPopup.dismiss();
				} else if (msg.what == 3) {
					if (appKnowledge == null)
						return;
					shareUrl = appKnowledge.getShareUrl();
					// When the article has no share URL, one is built from its id so that every
					// share target gets a link.
					if (shareUrl == null) {
						shareUrl = "http://app.example//app/knowledge/"
								+ appKnowledge.getId() + ".htm";
					}
					// arg1 holds the view id of the share row the user tapped, so the branches
					// below pick the target.
					int resourceId = msg.arg1;
					if (resourceId == R.id.ll_url) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			            cmb.setText(shareUrl);
						MyToastView.toast(KnowledgeActivity.this, "复制链接成功");
						sharePopup.dismiss();
						// Copy-link is recorded as "share_Copy" right away, because no further
						// callback follows.
						knowledgeService.saveAnalyse(knowledgeId, "share_Copy");
					}else if(resourceId == R.id.ll_wx){
						AppConst.WXEntry_from=2;
						wxApi = WXAPIFactory.createWXAPI(KnowledgeActivity.this, "YOUR_WX_APP_ID", true);
						if(!wxApi.isWXAppInstalled()){
							Toast.makeText(KnowledgeActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
						}else{
							pd.show();
							// The thumbnail is fetched on a worker thread because it is an HTTP
							// request, then posted as code 4 with the scene in arg1; obj stays
							// null when the article has no images, and the share goes out without
							// a thumbnail.
							new Thread(){
								@Override
								public void run() {
									Message msg=new Message();
									msg.what=4;
									if(appKnowledge.getKnowledgeImages().size()>0){
										Bitmap thumb=HttpUtil.httpGetAsBitmap(appKnowledge.getKnowledgeImages().get(0).getThumbnail());
										msg.obj=thumb;
									}
									msg.arg1=SendMessageToWX.Req.WXSceneSession;
									msgHandler.sendMessage(msg);
								}
							}.start();
						}
					} else if(resourceId == R.id.ll_wxbbs){
						AppConst.WXEntry_from=2;
						wxApi = WXAPIFactory.createWXAPI(KnowledgeActivity.this, "YOUR_WX_APP_ID", true);
						if(!wxApi.isWXAppInstalled()){
							Toast.makeText(KnowledgeActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
						}else{
							pd.show();
							new Thread(){
								@Override
								public void run() {
									Message msg=new Message();
									msg.what=4;
									if(appKnowledge.getKnowledgeImages().size()>0){
										Bitmap thumb=HttpUtil.httpGetAsBitmap(appKnowledge.getKnowledgeImages().get(0).getThumbnail());
										msg.obj=thumb;
									}
									// Same flow as the chat share above; only the scene differs,
									// Timeline instead of Session, and code 4 reads it back.
									msg.arg1=SendMessageToWX.Req.WXSceneTimeline;
									msgHandler.sendMessage(msg);
								}
							}.start();
						}
					}else if(resourceId == R.id.ll_qq){
						// QQ shares title, shareUrl and the first image's thumbnail URL;
						// "share_QQ" is recorded only when the listener reports completion, while
						// the popup closes at once.
						Bundle params = new Bundle();
					    params.putInt("req_type",  1);
					    params.putString("title",  appKnowledge.getTitle());
					    params.putString("summary",  "我在星管家发现了一篇有意思的文章，赶快来看...");
					    params.putString("targetUrl",  shareUrl);
					    if(appKnowledge.getKnowledgeImages().size()>0){
							params.putString("imageUrl", appKnowledge.getKnowledgeImages().get(0).getThumbnail());
						}						
					    params.putString("appName",  "星管家");
					    Tencent mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", KnowledgeActivity.this);
					    mTencent.shareToQQ(KnowledgeActivity.this, params, new IUiListener() {
							@Override
							public void onCancel() {
							}
	
							@Override
							public void onComplete(Object arg0) {
								knowledgeService.saveAnalyse(knowledgeId, "share_QQ");
							}
	
							@Override
							public void onError(UiError arg0) {
							}
						});
					    sharePopup.dismiss();
				    }
				} else if(msg.what==4){
					//初始化一个WXWebpageObject对象
					WXWebpageObject webpage=new WXWebpageObject();
					// Code 4 runs on the main thread with what the worker posted; it reuses
					// shareUrl and wxApi from the code 3 branch that started it.
					webpage.webpageUrl=shareUrl;
					//用WXWebpageObject对象初始化一个WXMediaMessage对象
					WXMediaMessage wxmsg=new WXMediaMessage(webpage);
					wxmsg.title=appKnowledge.getTitle();
					wxmsg.description="我在星管家发现了一篇有意思的文章，赶快来看...";
					if(msg.obj!=null){
						Bitmap b=(Bitmap)msg.obj;
						wxmsg.setThumbImage(b);
					}					
					//构造一个Req
					SendMessageToWX.Req req=new SendMessageToWX.Req();
					// The current time as transaction gives each request its own identifier.
					req.transaction=String.valueOf(System.currentTimeMillis());
					req.message=wxmsg;
					req.scene=msg.arg1;
					//调用api接口发送数据到微信
					wxApi.sendReq(req);
					sharePopup.dismiss();
					pd.dismiss();
					// The scene chosen in code 3 also picks the analytics tag: Session gives
					// "share_WX", anything else gives "share_WXBBS".
					if(msg.arg1==SendMessageToWX.Req.WXSceneSession){
						knowledgeService.saveAnalyse(knowledgeId, "share_WX");
					}else{
						knowledgeService.saveAnalyse(knowledgeId, "share_WXBBS");
					}
				}
			}
		};

		listKnowledgeReviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows with a negative id are ignored; any other id is used directly as an index
				// into the adapter's list, so the adapter's ids must match list positions.
				if (id < 0)
					return;
				replyReview = knowledgeReviewListAdapter.list
						.get((int) id);
				submitPopup.clearContent();
				submitPopup.setContentHint("回复 "
						+ replyReview.getMember().name);
				// Setting replyTo and replyReview makes the next code 1 message save a reply, and
				// lets the save response attach it under this review.
				replyTo = replyReview.getId();
				submitPopup.showAsDropDown(ll_reply);
				// 显示输入法
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard so the user can type into the popup at once.
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// Created after msgHandler because the popup posts codes 1 and 2 to it; the review click
		// listener above relies on this instance existing.
		submitPopup = new KnowledgeReviewSubmitPopup(this, msgHandler);

		knowledgeService = new KnowledgeService(this);
		knowledgeService.addBizResponseListener(this);
		//统计类型不为空时保存统计
		String analyseType=getIntent().getStringExtra("analyseType");
		// The view request runs whether or not analytics is saved; its response fills
		// appKnowledge, which sharing and favoriting need.
		knowledgeService.view(knowledgeId);
		// An analytics record is saved only when the caller passed an "analyseType" extra.
		if(analyseType!=null)
			knowledgeService.saveAnalyse(knowledgeId, analyseType);
		
		knowledgeFavoriteService = new KnowledgeFavoriteService(this);
		knowledgeFavoriteService.addBizResponseListener(this);

		knowledgeReviewService = new KnowledgeReviewService(this);
		knowledgeReviewService.addBizResponseListener(this);
		// Each service registers this activity as its listener before any request is sent, so all
		// responses reach OnMessageResponse.
		knowledgeReviewService.list(knowledgeId, pagination);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_content:
			if (submitPopup == null) {
				submitPopup = new KnowledgeReviewSubmitPopup(this, msgHandler);
			}
			// Clearing the reply target turns the next submission into a top-level review that
			// goes to the head of the list.
			replyTo = null;
			replyReview = null;
			submitPopup.clearContent();
			submitPopup.setContentHint("问题咨询");
			submitPopup.showAsDropDown(ll_reply);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.img_favorite:
			if (Session.chkIsMemberLogin()) {
				if (appKnowledge == null)
					break;
				// Chooses add or delete from the cached flag, which changes only when the favorite
				// response is handled, so rapid taps can send the same request twice.
				if (appKnowledge.getIsFavorited()) {
					knowledgeFavoriteService.delete(appKnowledge.getId());
				} else {
					knowledgeFavoriteService.add(appKnowledge.getId());
					knowledgeService.saveAnalyse(knowledgeId, "favorite");
				}
			} else {
				if (loginConfirmPopup == null) {
					loginConfirmPopup = new LoginConfirmPopup(this, msgHandler);
				}
				loginConfirmPopup.setMessage("请先登录后再收藏内容");
				loginConfirmPopup.showAsDropDown(listKnowledgeReviews);
			}
			break;
		case R.id.tv_share:
			if(sharePopup == null){
				// Built once, on first use; its row taps come back to msgHandler as code 3 with
				// the row id in arg1.
				sharePopup = new SharePopup(this,3,msgHandler);
			}
			sharePopup.showAsDropDown(listKnowledgeReviews);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		// Picks a branch by endpoint suffix; a response whose URL matches none of them is ignored.
		if (url.endsWith("/knowledge/view.jhtm")) {
			SignalDataResponse<AppKnowledge> resp = (SignalDataResponse<AppKnowledge>) response;
			tv_title.setText(resp.data.getTitle());
			appKnowledge = resp.data;
			if (appKnowledge.getIsFavorited()) {
				img_favorite.setImageResource(R.drawable.collect_active);
			} else {
				img_favorite.setImageResource(R.drawable.collect);
			}
			// The HTML body is loaded with a base URL, so relative links and images in the content
			// resolve against that host.
			webview_webView.loadDataWithBaseURL("http://app.example/", resp.data.getContent(), "text/html", "utf-8", null);
		} else if(url.endsWith("/knowledge_review/list.jhtm")) {
			ListResponse<AppKnowledgeReview> resp = (ListResponse<AppKnowledgeReview>) response;
			// Results are added to what is already in the list, not swapped in.
			knowledgeReviewListAdapter.list.addAll(resp.data);
			knowledgeReviewListAdapter.notifyDataSetChanged();
		} else if(url.endsWith("/knowledge_review/save.jhtm")) {
			SignalDataResponse<AppKnowledgeReview> resp = (SignalDataResponse<AppKnowledgeReview>) response;
			// replyReview is still set from the last review click, so the reply goes into that
			// review's replies; otherwise the new review goes in at position 0.
			if(replyReview != null){
				replyReview.getReplys().add(resp.data );
			} else {
				knowledgeReviewListAdapter.list.add(0, resp.data );
			}
			knowledgeReviewListAdapter.notifyDataSetChanged();
			MyToastView.toast(this, "发送成功");
		} else if(url.endsWith("/knowledge_favorite/save.jhtm")) {
			img_favorite.setImageResource(R.drawable.collect_active);
			// The local flag is updated here so the next favorite tap sends the opposite request.
			appKnowledge.setIsFavorited(true);
			MyToastView.toast(this, "收藏成功");
		} else if(url.endsWith("/knowledge_favorite/delete.jhtm")) {
			img_favorite.setImageResource(R.drawable.collect);
			appKnowledge.setIsFavorited(false);
			MyToastView.toast(this, "取消收藏成功");
		}
	}

}
