/*
 * Shows one forum topic, picked by the "topicId" intent extra, with its title, content, up to ten
 * images, location and favourite state in a list header and its reviews in the list below.
 * onCreate wires the views and a single Handler, then asks TopicService for the topic and
 * TopicReviewService for the reviews. All three services report back through OnMessageResponse,
 * which picks its work by the request URL suffix: fill the header, append reviews, insert a new
 * review, switch the favourite icon or drop a deleted review. The submit, share and login popups
 * and the review adapter talk back by posting codes to that Handler. Sharing to WeChat fetches a
 * thumbnail on a worker thread and passes it back to the Handler before sending.
 */
package com.zendenex.star.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.zendenex.star.adapter.TopicReviewListAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.component.emotion.FaceConversionUtil;
import com.zendenex.star.popup.LoginConfirmPopup;
import com.zendenex.star.popup.PopupMenu;
import com.zendenex.star.popup.PopupMenuClickListener;
import com.zendenex.star.popup.SharePopup;
import com.zendenex.star.popup.TopicReviewSubmitPopup;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.AppTopicImage;
import com.zendenex.star.protocol.AppTopicReview;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.service.TopicFavoriteService;
import com.zendenex.star.service.TopicReviewService;
import com.zendenex.star.service.TopicService;
import com.zendenex.star.util.HttpUtil;
import com.zendenex.star.util.ImageUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TopicActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, BizResponse {
	/**
	 * Static, and replaced each time a WeChat target is chosen; the what 4 branch sends through
	 * whichever instance was created last.
	 */
	public static IWXAPI wxApi;
	public static boolean isWXLogin = false;
	public static String WX_CODE = "";
	
	private AppTopic topic;
	private TopicService topicService;
	private TopicReviewService topicReviewService;
	private TopicFavoriteService topicFavoriteService;
	private TextView tv_title, tv_membername, tv_content,
			tv_topictime, tv_locate, tv_replycount;
	private ImageView image1, image2, image3, image4, image5, image6;
	private ImageView image7, image8, image9, image10;
	private ImageView img_member_head, img_favorite;
	private LinearLayout ll_locate, ll_reply;
	/**
	 * Read from the intent with -1 as the default when the extra is absent, then passed unchanged
	 * to the view and list requests and to every saved review.
	 */
	private Long topicId = null;
	private XListView listTopicReviews;
	/**
	 * Created once and handed to the single list request in onCreate; pull loading is disabled, so
	 * no later page is requested here.
	 */
	private Pagination pagination = new Pagination();
	private Handler msgHandler;
	private TopicReviewListAdapter topicReviewListAdapter;
	/**
	 * Built in onCreate after the Handler so its messages reach it; the onClick branches rebuild
	 * it if it is still null.
	 */
	private TopicReviewSubmitPopup submitPopup = null;
	private LoginConfirmPopup loginConfirmPopup = null;
	/**
	 * Null means the next review answers the topic itself. The item click sets it and replyReview
	 * from a tapped review, and the reply panel and emoji button clear both. The save response
	 * checks replyReview to decide where the new review goes.
	 */
	private Long replyTo = null;
	private AppTopicReview replyReview = null;
	private SharePopup sharePopup = null;
	/**
	 * Set when a share target is chosen (what 3) and read by the what 4 branch, so a WeChat send
	 * depends on a preceding what 3 for the same topic.
	 */
	private String shareUrl;
	private MyProgressDialog pd;
	/**
	 * Remembered when the adapter asks for a delete, so the delete response knows which entry to
	 * remove; that response is ignored while this is null.
	 */
	private AppTopicReview curDeletedReview = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic);
		findViewById(R.id.btn_back).setOnClickListener(this);
		topicId = this.getIntent().getLongExtra("topicId", -1);
		listTopicReviews = (XListView) this.findViewById(R.id.list_reviews);
		// With both pull gestures off, the list holds only what the first list request returns
		// plus reviews added or removed in this screen.
		listTopicReviews.setPullLoadEnable(false);
		listTopicReviews.setPullRefreshEnable(false);
		// Inflated without a parent because it becomes the list header at the addHeaderView call
		// further down, not a child of the layout.
		View headView = LayoutInflater.from(this).inflate(R.layout.topic_head,
				null);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		tv_membername = (TextView) headView.findViewById(R.id.tv_membername);
		tv_topictime = (TextView) headView.findViewById(R.id.tv_topictime);
		tv_content = (TextView) headView.findViewById(R.id.tv_content);
		img_member_head = (ImageView) headView
				.findViewById(R.id.img_member_head);
		img_member_head.setOnClickListener(this);
		ll_locate = (LinearLayout) headView.findViewById(R.id.ll_locate);
		tv_locate = (TextView) headView.findViewById(R.id.tv_locate);
		// Looked up in the activity layout rather than in the header view, unlike the other header
		// fields.
		tv_replycount = (TextView) findViewById(R.id.tv_replycount);
		
		image1 = (ImageView) headView.findViewById(R.id.image1);
		image2 = (ImageView) headView.findViewById(R.id.image2);
		image3 = (ImageView) headView.findViewById(R.id.image3);
		image4 = (ImageView) headView.findViewById(R.id.image4);
		image5 = (ImageView) headView.findViewById(R.id.image5);
		image6 = (ImageView) headView.findViewById(R.id.image6);
		image7 = (ImageView) headView.findViewById(R.id.image7);
		image8 = (ImageView) headView.findViewById(R.id.image8);
		image9 = (ImageView) headView.findViewById(R.id.image9);
		image10 = (ImageView) headView.findViewById(R.id.image10);
		
		// The drawing cache lets onLongClick save the bitmap that is currently shown, without
		// downloading it again.
		image1.setDrawingCacheEnabled(true);
		image2.setDrawingCacheEnabled(true);
		image3.setDrawingCacheEnabled(true);
		image4.setDrawingCacheEnabled(true);
		image5.setDrawingCacheEnabled(true);
		image6.setDrawingCacheEnabled(true);
		image7.setDrawingCacheEnabled(true);
		image8.setDrawingCacheEnabled(true);
		image9.setDrawingCacheEnabled(true);
		image10.setDrawingCacheEnabled(true);
		
		// A tap opens the gallery at that image, and a long press offers save or view.
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);
		image5.setOnClickListener(this);
		image6.setOnClickListener(this);
		image7.setOnClickListener(this);
		image8.setOnClickListener(this);
		image9.setOnClickListener(this);
		image10.setOnClickListener(this);
		
		image1.setOnLongClickListener(this);
		image2.setOnLongClickListener(this);
		image3.setOnLongClickListener(this);
		image4.setOnLongClickListener(this);
		image5.setOnLongClickListener(this);
		image6.setOnLongClickListener(this);
		image7.setOnLongClickListener(this);
		image8.setOnLongClickListener(this);
		image9.setOnLongClickListener(this);
		image10.setOnLongClickListener(this);
		
		findViewById(R.id.img_emoji).setOnClickListener(this);
		img_favorite = (ImageView) headView.findViewById(R.id.img_favorite);
		img_favorite.setOnClickListener(this);
		
		pd = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
		findViewById(R.id.tv_share).setOnClickListener(this);
		// Added before setAdapter so the header wraps the adapter. The header row reports id -1,
		// which the item click listener relies on to ignore it.
		listTopicReviews.addHeaderView(headView);
		topicReviewListAdapter = new TopicReviewListAdapter(this);
		listTopicReviews.setAdapter(topicReviewListAdapter);
		findViewById(R.id.ll_replypanel).setOnClickListener(this);
		ll_reply = (LinearLayout) this.findViewById(R.id.ll_reply);
		// what: 1 submit review, 2 cancel submit, 3 share target chosen, 4 send to WeChat, 5 delete review
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Submitting needs a member login; the login popup is created lazily and
					// shared with the favourite button.
					if (!Session.chkIsMemberLogin()) {
						if (loginConfirmPopup == null) {
							loginConfirmPopup = new LoginConfirmPopup(TopicActivity.this, msgHandler);
						}
						loginConfirmPopup.setMessage("请先登录后再评论帖子");
						loginConfirmPopup.showAsDropDown(listTopicReviews);
					} else {
						String content = (String) msg.obj;
						AppTopicReview appTopicReview = new AppTopicReview();
						appTopicReview.setContent(content);
						appTopicReview.setTopicId(topicId);
						appTopicReview.setReplyToId(replyTo);
						// The popup closes before the save request goes out; the new review is
						// placed when the save response reaches OnMessageResponse.
						submitPopup.dismiss();
						topicReviewService.save(appTopicReview);
					}
				} else if (msg.what == 2) {
					submitPopup.dismiss();
				} else if (msg.what == 3) {
					// Share targets do nothing until the view response has filled topic.
					if (topic == null) {
						return;
					}
					shareUrl = topic.getShareUrl();
					if (shareUrl == null) {
						// When the server gives no share URL, one is built from the topic id.
						shareUrl = "http://topics.example//app/topic/" + topic.getId() + ".htm";
					}
					// arg1 carries the view id of the share item the user tapped.
					int resourceId = msg.arg1;
					if (resourceId == R.id.ll_url) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(shareUrl);
						MyToastView.toast(TopicActivity.this, "复制链接成功");
						sharePopup.dismiss();
					} else if (resourceId == R.id.ll_wx) {
						AppConst.WXEntry_from = 3;
						wxApi = WXAPIFactory.createWXAPI(TopicActivity.this, "YOUR_WX_APP_ID", true);
						if (!wxApi.isWXAppInstalled()) {
							Toast.makeText(TopicActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
						} else {
							pd.show();
							// The thumbnail download runs off the main thread. The thread posts
							// what 4 with the chat scene in arg1 and leaves obj null when the
							// topic has no images.
							new Thread() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = 4;
									if (topic.getTopicImages().size() > 0) {
										Bitmap thumb = HttpUtil.httpGetAsBitmap(topic.getTopicImages().get(0).getThumbnail());
										msg.obj = thumb;
									}
									msg.arg1 = SendMessageToWX.Req.WXSceneSession;
									msgHandler.sendMessage(msg);
								}
							}.start();
						}
					} else if (resourceId == R.id.ll_wxbbs) {
						AppConst.WXEntry_from = 3;
						wxApi = WXAPIFactory.createWXAPI(TopicActivity.this, "YOUR_WX_APP_ID", true);
						if (!wxApi.isWXAppInstalled()) {
							Toast.makeText(TopicActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
						} else {
							pd.show();
							new Thread() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = 4;
									if (topic.getTopicImages().size() > 0) {
										Bitmap thumb = HttpUtil.httpGetAsBitmap(topic.getTopicImages().get(0).getThumbnail());
										msg.obj = thumb;
									}
									// Same flow as the chat branch above, but with the timeline
									// scene, so the send in what 4 posts to the timeline.
									msg.arg1 = SendMessageToWX.Req.WXSceneTimeline;
									msgHandler.sendMessage(msg);
								}
							}.start();
						}
					} else if (resourceId == R.id.ll_qq) {
						// The QQ share happens right here on the main thread. imageUrl is added
						// only when the topic has at least one image.
						Bundle params = new Bundle();
						params.putInt("req_type", 1);
						params.putString("title",
								topic.getTitle());
						params.putString("summary",
								"我在星管家发现了一篇有意思的帖子，赶快来看...");
						params.putString("targetUrl",
								shareUrl);
						if (topic.getTopicImages().size() > 0) {
							params.putString("imageUrl",
									topic.getTopicImages().get(0).getThumbnail());
						}
						params.putString("appName",
								"星管家");
                        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", TopicActivity.this);
	
				        // All three callbacks are empty, so the share result is not reported to
				        // the user.
				        mTencent.shareToQQ(TopicActivity.this, params, new IUiListener() {
				        	@Override
				        	public void onCancel() {
				        	}
				
				        	@Override
				        	public void onComplete(Object arg0) {
				        	}
				
				        	@Override
				        	public void onError(UiError arg0) {
				        	}
				        });
					
						sharePopup.dismiss();
					}
				} else if (msg.what == 4) {
					// Builds a webpage message from the shareUrl set by the preceding what 3, and
					// attaches the thumbnail only when the worker thread supplied one.
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = shareUrl;
					WXMediaMessage wxmsg = new WXMediaMessage(webpage);
					wxmsg.title = topic.getTitle();
					wxmsg.description = "我在星管家发现了一篇有意思的帖子，赶快来看...";
					if (msg.obj != null) {
						wxmsg.setThumbImage((Bitmap) msg.obj);
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds gives each request its own transaction
					// string.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = wxmsg;
					req.scene = msg.arg1;
					wxApi.sendReq(req);
					
					// Closes the share popup and the progress dialog that was opened before the
					// worker thread started.
					sharePopup.dismiss();
					pd.dismiss();
				} else if (msg.what == 5) {
					// The adapter posts this code through parentHandler with the review in obj; it
					// is kept so the delete response can find the entry.
					curDeletedReview = (AppTopicReview) msg.obj;
					topicReviewService.delete(curDeletedReview.getId());
				}
			}
		};
		// Gives the adapter this Handler so it can ask for a delete with code 5.
		topicReviewListAdapter.parentHandler = msgHandler;
		listTopicReviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips the header row, whose id is -1. Otherwise the id is used directly as an
				// index into the adapter's list, e.g. id 2 selects list.get(2).
				if (id >= 0) {
					replyReview = topicReviewListAdapter.list.get(Long.valueOf(id)
							.intValue());
					submitPopup.clearContent();
					submitPopup.setContentHint("回复 " + replyReview.getMember().name);
					replyTo = replyReview.getId();
					submitPopup.showAsDropDown(ll_reply);
					// Toggles the soft keyboard so the user can type in the popup that just
					// opened.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// Built after the Handler exists, because the popup posts codes 1 and 2 to it.
		submitPopup = new TopicReviewSubmitPopup(TopicActivity.this, msgHandler);
		topicService = new TopicService(this);
		topicService.addBizResponseListener(this);
		// The topic and review requests run at the same time and may answer in either order; the
		// list branch does not touch topic.
		topicService.view(topicId);
		
		topicFavoriteService = new TopicFavoriteService(this);
		topicFavoriteService.addBizResponseListener(this);
		
		topicReviewService = new TopicReviewService(this);
		topicReviewService.addBizResponseListener(this);
		topicReviewService.list(topicId, pagination);
	}

	@Override
	public void onClick(View v) {
		// Any of the ten header images opens the gallery at its own index.
		if (v.getId() == R.id.image1 || v.getId() == R.id.image2 || 
				v.getId() == R.id.image3 || v.getId() == R.id.image4 || 
				v.getId() == R.id.image5 || v.getId() == R.id.image6 ||
				v.getId() == R.id.image7 || v.getId() == R.id.image8 ||
				v.getId() == R.id.image9 || v.getId() == R.id.image10) {
			openPhotoGallery(v);
		} else {
			switch(v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.img_member_head:
				// The member head does nothing until the topic has loaded.
				if (topic == null) {
					break;
				}
				Intent intent = new Intent(TopicActivity.this, GoodMemberActivity.class);
				intent.putExtra("memberId", topic.getMember().id);
				startActivity(intent);
				break;
			case R.id.img_favorite:
				if (topic == null) {
					break;
				}
				if (Session.chkIsMemberLogin()) {
					// Picks add or delete from the cached flag; the icon and flag change only when
					// the matching response arrives.
					if (topic.getIsFavorited()) {
						topicFavoriteService.delete(topic.getId());
					} else {
						topicFavoriteService.add(topic.getId());
					}
				} else {
					if (loginConfirmPopup == null) {
						loginConfirmPopup = new LoginConfirmPopup(TopicActivity.this, msgHandler);
					}
					loginConfirmPopup.setMessage("请先登录后再收藏帖子");
					loginConfirmPopup.showAsDropDown(listTopicReviews);
				}
				break;
			case R.id.tv_share:
				if (sharePopup == null) {
					// Created lazily once and reused; its choices come back as what 3 messages,
					// which close it.
					sharePopup = new SharePopup(this, 3, msgHandler);
				}
				sharePopup.showAsDropDown(listTopicReviews);
				break;
			case R.id.ll_replypanel:
				if (submitPopup == null) {
					submitPopup = new TopicReviewSubmitPopup(this, msgHandler);
				}
				// Clearing the reply target makes the new review answer the topic, so the save
				// response inserts it at the top of the list.
				replyTo = null;
				replyReview = null;
				submitPopup.clearContent();
				submitPopup.setContentHint("回复楼主");
				submitPopup.showAsDropDown(ll_reply);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.img_emoji:
				if (submitPopup == null) {
					submitPopup = new TopicReviewSubmitPopup(this, msgHandler);
				}
				replyTo = null;
				replyReview = null;
				submitPopup.clearContent();
				submitPopup.setContentHint("回复楼主");
				// Opens the same popup through the overload with a leading true and does not
				// toggle the keyboard, unlike the reply panel branch.
				submitPopup.showAsDropDown(true, ll_reply);
				break;
			}
		}
	}
	
	private void openPhotoGallery(View v) {
		// Collects the large URL of every topic image in order, including any beyond the ten
		// shown, and passes the list through a static field on PhotoGalleryActivity.
		List<String> images = new ArrayList<String>();
	    for (AppTopicImage image : topic.getTopicImages()) {
	      	images.add(image.getLarge());  
	    }
	    PhotoGalleryActivity.images = images;
	    Intent intent = new Intent(TopicActivity.this,
	            PhotoGalleryActivity.class);
	    // imageN shows image N-1, so the tapped view's index in this list is the gallery start
	    // position; tapping image3 gives position 2.
	    intent.putExtra("position", Arrays.asList(image1, image2, image3, image4, image5, image6, image7, image8, image9, image10).indexOf(v));
	    startActivity(intent);
	}

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		// Each branch matches one service endpoint by its URL suffix.
		if (url.endsWith("/topic/view.jhtm")) {
			SignalDataResponse<AppTopic> resp = (SignalDataResponse<AppTopic>) response;
			// Stores the loaded topic, which the share, favourite, member head and gallery paths
			// all read.
			topic = resp.data;
			tv_title.setText(topic.getTitle());
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(this, topic.getContent());
			tv_content.setText(spannableString);
			tv_membername.setText(topic.getMember().name);
			if (topic.getIsFavorited()) {
				img_favorite.setImageResource(R.drawable.collect_active);
			} else {
				img_favorite.setImageResource(R.drawable.collect);
			}
			tv_topictime.setText(topic.getSimpleCreateDate());
			if (topic.getMember().headImage != null) {
				ImageUtils.delayLoadImage(this,
						topic.getMember().headImage, img_member_head);
			}
			
			List<AppTopicImage> topicImages = topic.getTopicImages();
			// Each of the ten slots is shown only when that many images exist. With 3 images,
			// image1 to image3 load and show, and image4 to image10 are hidden.
			if (topicImages.size() >= 1) {
				ImageUtils.delayLoadImage(this, topicImages.get(0)
						.getLarge(), image1);
				image1.setVisibility(View.VISIBLE);
			} else {
				image1.setVisibility(View.GONE);
			}
			if (topicImages.size() >= 2) {
				ImageUtils.delayLoadImage(this, topicImages.get(1)
						.getLarge(), image2);
				image2.setVisibility(View.VISIBLE);
			} else {
				image2.setVisibility(View.GONE);
			}
			if (topicImages.size() >= 3) {
				ImageUtils.delayLoadImage(this, topicImages.get(2)
						.getLarge(), image3);
				image3.setVisibility(View.VISIBLE);
			} else {
				image3.setVisibility(View.GONE);
			}
			if (topicImages.size() >= 4) {
				ImageUtils.delayLoadImage(this, topicImages.get(3)
						.getLarge(), image4);
				image4.setVisibility(View.VISIBLE);
			} else {
				image4.setVisibility(View.GONE);
			}
			if (topicImages.size() >= 5) {
				ImageUtils.delayLoadImage(this, topicImages.get(4)
						.getLarge(), image5);
				image5.setVisibility(View.VISIBLE);
			} else {
				image5.setVisibility(View.GONE);
			}
			if (topicImages.size() >= 6) {
				ImageUtils.delayLoadImage(this, topicImages.get(5)
						.getLarge(), image6);
				image6.setVisibility(View.VISIBLE);
			} else {
				image6.setVisibility(View.GONE);
			}
			
			if (topicImages.size() >= 7) {
				ImageUtils.delayLoadImage(this, topicImages.get(6)
						.getLarge(), image7);
				image7.setVisibility(View.VISIBLE);
			} else {
				image7.setVisibility(View.GONE);
			}
			
			if (topicImages.size() >= 8) {
				ImageUtils.delayLoadImage(this, topicImages.get(7)
						.getLarge(), image8);
				image8.setVisibility(View.VISIBLE);
			} else {
				image8.setVisibility(View.GONE);
			}
			
			if (topicImages.size() >= 9) {
				ImageUtils.delayLoadImage(this, topicImages.get(8)
						.getLarge(), image9);
				image9.setVisibility(View.VISIBLE);
			} else {
				image9.setVisibility(View.GONE);
			}
			
			if (topicImages.size() >= 10) {
				ImageUtils.delayLoadImage(this, topicImages.get(9)
						.getLarge(), image10);
				image10.setVisibility(View.VISIBLE);
			} else {
				image10.setVisibility(View.GONE);
			}
			
			// The location row shows only when the site title is non-blank and not the no-location
			// text. The city is joined to the street with "•" when present, e.g. city "A" and
			// street "B" give "A•B".
			if (StringUtils.isNotBlank(topic.getSiteTitle()) && !"不显示位置".equals(topic.getSiteTitle())) {
				String locate;
				if (StringUtils.isNotBlank(topic.getSiteCityName())) {
					locate = topic.getSiteCityName() + "•" + topic.getSiteStreet();
				} else {
					locate = topic.getSiteStreet();
				}
				tv_locate.setText(locate);
				ll_locate.setVisibility(View.VISIBLE);
			} else {
				ll_locate.setVisibility(View.GONE);
			}
			
			// Set from the count in the view response only; saves and deletes here do not change
			// it.
			tv_replycount.setText("已有" + topic.getReviewNum() + "条回帖");
		} else if (url.endsWith("/topic_review/list.jhtm")) {
			ListResponse<AppTopicReview> resp = (ListResponse<AppTopicReview>) response;
			// Appends the page to whatever the adapter already holds.
			topicReviewListAdapter.list.addAll(resp.data);
			topicReviewListAdapter.notifyDataSetChanged();
		} else if (url.endsWith("/topic_review/save.jhtm")) {
			SignalDataResponse<AppTopicReview> resp = (SignalDataResponse<AppTopicReview>) response;
			// A reply to a tapped review is nested under it; a reply to the topic goes to index 0
			// so it shows first.
			if (replyReview != null) {
				replyReview.getReplys().add(resp.data);
			} else {
				topicReviewListAdapter.list.add(0, resp.data);
			}
			topicReviewListAdapter.notifyDataSetChanged();
			MyToastView.toast(this, "发送成功");
		} else if (url.endsWith("/topic_favorite/save.jhtm")) {
			// The two favourite responses update the icon and the cached flag, and that flag picks
			// the next action in onClick.
			img_favorite.setImageResource(R.drawable.collect_active);
			topic.setIsFavorited(true);
			MyToastView.toast(this, "收藏成功");
		} else if (url.endsWith("/topic_favorite/delete.jhtm")) {
			img_favorite.setImageResource(R.drawable.collect);
			topic.setIsFavorited(false);
			MyToastView.toast(this, "取消收藏成功");
		} else if (url.endsWith("/topic_review/delete.jhtm") && curDeletedReview != null) {
			// Removes the first top-level entry whose id matches; nested replies are not searched.
			for (int i=0; i<topicReviewListAdapter.list.size(); i++) {
				AppTopicReview review = topicReviewListAdapter.list.get(i);
				if (review.getId() == curDeletedReview.getId()) {
					topicReviewListAdapter.list.remove(i);
					break;
				}
			}
			topicReviewListAdapter.notifyDataSetChanged();
			return;
		}
	}

	@Override
	public boolean onLongClick(final View v) {
		// Offers saving or viewing the pressed image; returning true consumes the press so the
		// click handler does not also open the gallery.
		final PopupMenu menu = new PopupMenu(this, new String[]{"保存图片", "查看图片"});
		menu.setPopupMenuClickListener(new PopupMenuClickListener() {
			@Override
			public void onClick(int index) {
				if (index == 0) {
					ImageView imageView = (ImageView) v;
					// Saves the cached bitmap of the pressed view into the media store, with empty
					// strings for title and description.
					MediaStore.Images.Media.insertImage(getContentResolver(), imageView.getDrawingCache(), "", "");
					MyToastView.toast(TopicActivity.this, "保存成功");
					menu.dismiss();
				} else if (index == 1) {
					openPhotoGallery(v);
					menu.dismiss();
				}
			}
		});
		menu.show();
		return true;
	}
	
}
