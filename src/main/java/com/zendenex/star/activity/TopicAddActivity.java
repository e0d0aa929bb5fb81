/*
 * Lets the user compose and publish a topic with a title, content, emoticons, attached images, an
 * optional place and exactly one tag. onCreate wires the views and shows the tags, from the cache
 * or from a tag list request. A Handler shared with the image adapter and the tag popup either
 * opens the image picker or selects a tag. onActivityResult stores the picked images (request 2)
 * or place (request 1). On submit the fields are checked, each image is scaled and zipped, and an
 * AppTopic is saved; OnMessageResponse opens the new topic on success.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.AppConst;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.TopicAddPicsAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.component.emotion.FaceRelativeLayout;
import com.zendenex.star.popup.TopicAddTagSelectPopup;
import com.zendenex.star.popup.TopicTagsPopup;
import com.zendenex.star.protocol.AppTag;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.selectimage.SelectImgActivity;
import com.zendenex.star.service.TagService;
import com.zendenex.star.service.TopicService;
import com.zendenex.star.util.CommonUtils;
import com.zendenex.star.util.ImageUtils;
import com.zendenex.star.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TopicAddActivity extends BaseActivity implements View.OnClickListener, BizResponse {

    /**
     * The face and picture icons act as a tab pair: tapping one shows its active drawable and
     * panel, and resets the other icon.
     */
    private ImageView img_pic, img_face, img_dizhi;

    private GridView gv_pics;

    private TopicAddPicsAdapter adapter = null;

    private TopicTagsPopup topicTagsPopup = null;

    /**
     * Selected image paths in picker order; the index of each path also names its scaled copy on
     * submit.
     */
    private List<String> images = new ArrayList<String>();

    /**
     * The same selection as the raw "|"-joined string the picker returned, handed back to the
     * picker so it can show what is already chosen.
     */
    private String strImages = "";

    private TextView tv_locate;

    /**
     * Place fields are filled only from the place picker result; city and street stay null until a
     * place is picked.
     */
    private String siteCityName;
    private String siteTitle;
    private String siteStreet;

    private LinearLayout ll_face;
    private FaceRelativeLayout faceLayout;

    private EditText tv_content;

    private Button btn_submit;

    private EditText tv_title;

    private TopicService topicService;

    private Handler msgHandler;

    /**
     * A tag must be chosen before submit is allowed; curTagView is the cell currently drawn as
     * active for it.
     */
    private AppTag curTag = null;

    private TextView curTagView = null;

    private TopicAddTagSelectPopup topicAddTagSelectPopup = null;

    private HorizontalScrollView hs_tags;
    private LinearLayout ll_tags;

    /**
     * allTagViews holds one cell per entry of allTags, in display order, and is searched by tag id
     * when a tag arrives through the Handler.
     */
    private List<AppTag> allTags = null;
    private List<TextView> allTagViews = new ArrayList<TextView>();

    public TopicAddActivity() {
        super();
        // Default place label, which is sent as the site title if no place is ever picked.
        siteTitle = "不显示位置";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_add);

        findViewById(R.id.btn_back).setOnClickListener(this);

        img_face = (ImageView) findViewById(R.id.img_face);
        img_face.setOnClickListener(this);

        img_pic = (ImageView) findViewById(R.id.img_pic);
        img_pic.setOnClickListener(this);

        img_dizhi = (ImageView) findViewById(R.id.img_dizhi);
        img_dizhi.setOnClickListener(this);

        findViewById(R.id.ll_locate).setOnClickListener(this);

        gv_pics = (GridView) findViewById(R.id.gv_pics);
        adapter = new TopicAddPicsAdapter(this);
        gv_pics.setAdapter(adapter);

        hs_tags = (HorizontalScrollView) findViewById(R.id.hs_tags);
        ll_tags = (LinearLayout) findViewById(R.id.ll_tags);

        ll_face = (LinearLayout) findViewById(R.id.ll_face);
        tv_content = (EditText) findViewById(R.id.tv_content);
        faceLayout = (FaceRelativeLayout) findViewById(R.id.cm_face);
        // The emoticon panel inserts picked faces into the content field.
        faceLayout.et_content = tv_content;

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        tv_title = (EditText) findViewById(R.id.tv_title);
        tv_locate = (TextView) findViewById(R.id.tv_locate);

        TagService tagService = new TagService(this);
        tagService.addBizResponseListener(this);

        // A non-empty cache is rendered at once; otherwise the list request's reply renders the
        // tags in the tag branch of OnMessageResponse.
        allTags = TagService.getCachedTopicList();
        if (allTags.size() > 0) {
            displayTags(allTags);
        } else {
            tagService.list(AppTag.Type.topic);
        }

        // Shared by the image adapter (what 1) and the tag select popup (what 2).
        msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    // Request code 2 routes the result to the image branch of onActivityResult.
                    Intent intent = new Intent(TopicAddActivity.this, SelectImgActivity.class);
                    intent.putExtra("selectedImages", strImages);
                    startActivityForResult(intent, 2);
                } else if (msg.what == 2) {
                    // 点击标签
                    curTag = (AppTag) msg.obj;

                    for (int i = 0; i < allTagViews.size(); i++) {
                        TextView tv_tag = allTagViews.get(i);
                        AppTag tag = (AppTag) tv_tag.getTag();

                        // Matching by id swaps in the tag instance stored on the view, so curTag
                        // and curTagView refer to the same cell.
                        if (curTag.getId() == tag.getId()) {
                            curTag = tag;
                            curTagView = tv_tag;
                            curTagView.setBackgroundResource(R.drawable.appoint_type_sel_active_bg);
                            curTagView.setTextColor(Color.rgb(255, 255, 255));
                            break;
                        }
                    }
                }
            }
        };

        // Gives the adapter this Handler so it can post messages to the activity.
        adapter.parentHandler = msgHandler;

        topicService = new TopicService(this);
        topicService.addBizResponseListener(this);

        // With no images yet this shows only the add placeholder cell.
        displayImages(images);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_submit:
                // Checks run in order: title, then content, then tag. Only the first failure is
                // reported.
                if (tv_title.getText().toString().trim().length() == 0) {
                    MyToastView.toast(this, "请输入标题");
                } else if (tv_content.getText().toString().trim().length() == 0) {
                    MyToastView.toast(this, "请输入内容");
                } else if (curTag == null) {
                    MyToastView.toast(this, "请选择标签");

                    // Created once with the tag list as it is at that moment. The popup reports
                    // the choice as a what 2 message.
                    if (topicAddTagSelectPopup == null) {
                        topicAddTagSelectPopup = new TopicAddTagSelectPopup(this, allTags, msgHandler, 2);
                    }

                    CommonUtils.closeKeyboard(tv_title, this);
                    topicAddTagSelectPopup.showAsDropDown(hs_tags);
                } else {
                    // Blocks repeated submits; both branches of the save reply enable the button
                    // again.
                    btn_submit.setEnabled(false);

                    List<String> destImages = new ArrayList<String>();

                    for (int i = 0; i < images.size(); i++) {
                        String imagePath = images.get(i);
                        // Copies are named by index, e.g. three images become 0.jpg, 1.jpg and
                        // 2.jpg in AppConst.FILEPATH. Each is scaled with limits of 600 by 600.
                        String destPath = AppConst.FILEPATH + "/" + i + ".jpg";
                        ImageUtils.sacleRatioImageFile(imagePath, 600, 600, destPath);
                        destImages.add(destPath);
                    }

                    // The archive has a fixed name and is uploaded even when no images were
                    // chosen.
                    String zipFilePath = AppConst.FILEPATH + "/zipImage.zip";

                    ZipUtils.zipFiles(destImages, zipFilePath);

                    AppTopic topic = new AppTopic();

                    topic.setSiteCityName(siteCityName);
                    topic.setSiteTitle(siteTitle);
                    topic.setSiteStreet(siteStreet);

                    topic.setTitle(tv_title.getText().toString().trim());
                    // Unlike the title, the content is sent untrimmed.
                    topic.setContent(tv_content.getText().toString());

                    topic.getTags().add(curTag);

                    topicService.save(topic, new File(zipFilePath));
                }

                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.img_face:
                img_face.setImageResource(R.drawable.face_active);
                img_pic.setImageResource(R.drawable.pic);
                img_dizhi.setImageResource(R.drawable.dizhi);

                ll_face.setVisibility(View.VISIBLE);
                gv_pics.setVisibility(View.GONE);

                CommonUtils.closeKeyboard(tv_content, this);

                break;

            case R.id.tv_tagname:
                if (topicTagsPopup == null) {
                    topicTagsPopup = new TopicTagsPopup(this, msgHandler);
                }

                break;

            case R.id.ll_locate:
            // The location row and the icon both open the place picker with the current place,
            // using request code 1.
            case R.id.img_dizhi:
                Intent intent = new Intent(this, NearbyPlacesActivity.class);
                intent.putExtra("siteTitle", siteTitle);
                intent.putExtra("siteStreet", siteStreet);
                startActivityForResult(intent, 1);
                break;

            case R.id.img_pic:
                img_face.setImageResource(R.drawable.face);
                img_pic.setImageResource(R.drawable.pic_active);
                img_dizhi.setImageResource(R.drawable.dizhi);

                ll_face.setVisibility(View.GONE);
                gv_pics.setVisibility(View.VISIBLE);

                CommonUtils.closeKeyboard(tv_content, this);
                break;

            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, Response response, AjaxStatus status) {
        // One listener serves both the tag and topic services, so replies are told apart by URL
        // suffix.
        if (url.endsWith("/topic/save.jhtm")) {
            if (response.getStatus().succeed == 1) {
                MyToastView.toast(this, "发表成功");

                // A save reply carries the created topic, whose id opens its detail page.
                SignalDataResponse<AppTopic> resp = (SignalDataResponse<AppTopic>) response;

                Intent intent = new Intent(this, TopicActivity.class);
                intent.putExtra("topicId", resp.data.getId());

                btn_submit.setEnabled(true);

                startActivity(intent);
                // Closes the editor so going back from the new topic does not return to it.
                finish();
            } else {
                MyToastView.toast(this, response.getStatus().error_desc);
                btn_submit.setEnabled(true);
            }

        } else if (url.endsWith("/tag/list.jhtm")) {
            ListResponse<AppTag> resp = (ListResponse<AppTag>) response;

            allTags = resp.data;

            displayTags(allTags);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Each result replaces the old selection, e.g. "a.jpg|b.jpg" becomes two entries.
                this.images.clear();
                // 返回图片
                String selImages = data.getStringExtra("selImages");
                String[] images = selImages.split("\\|");
                for (String image : images) {
                    this.images.add(image);
                }
                this.strImages = selImages;

                displayImages(this.images);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                siteCityName = data.getStringExtra("cityName");
                siteTitle = data.getStringExtra("siteTitle");

                // A blank city shows only the title; otherwise both are joined with a dot, e.g.
                // "CityA•Park".
                if (StringUtils.isBlank(siteCityName)) {
                    tv_locate.setText(siteTitle);
                } else {
                    tv_locate.setText(siteCityName + "•" + siteTitle);
                }

                siteStreet = data.getStringExtra("siteStreet");
            }
        }
    }

    /**
     * Adds one inflated cell per tag to the horizontal strip and stores the tag on its TextView.
     * The click listener makes that cell active and updates curTag.
     */
    private void displayTags(List<AppTag> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        for (AppTag tag : tags) {
            View convertView = inflater.inflate(R.layout.topic_add_tag_cell, null);

            TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);

            tv.setText(tag.getName());
            tv.setTag(tag);

            ll_tags.addView(convertView);

            allTagViews.add(tv);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView view = (TextView) v;
                    view.setBackgroundResource(R.drawable.appoint_type_sel_active_bg);
                    view.setTextColor(Color.rgb(255, 255, 255));

                    // The previous cell goes back to the inactive look. Tapping the active cell
                    // again leaves it active.
                    if (curTagView != null && curTagView != view) {
                        curTagView.setBackgroundResource(R.drawable.appoint_type_sel_bg);
                        curTagView.setTextColor(Color.rgb(100, 100, 100));
                    }

                    curTag = (AppTag) view.getTag();
                    curTagView = view;
                }
            });
        }
    }

    private void displayImages(List<String> images) {
        // Works on a copy so the placeholder never enters the image list. It is added only below
        // 10 images, e.g. 9 images give 10 cells and 10 images give none.
        List<String> allImages = new ArrayList<String>(images);

        if (allImages.size() < 10) {
            allImages.add("topic_pic_add");
        }

        adapter.list = allImages;
        adapter.notifyDataSetChanged();
    }
}
