/*
 * Fetches tag lists from one endpoint, differing only by the type parameter, and keeps some
 * results in static fields shared by every instance. init fires two requests at once: one for
 * knowledge tags with a progress dialog, and one for topic tags without. Each reply's data is
 * stored in the matching static list, but only the knowledge reply is forwarded to
 * OnMessageResponse. The static getters hand out copies, so callers see what the last successful
 * init stored, or empty lists before any reply. list always goes to the network, while cacheList
 * answers from the static map when it holds the requested type.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppTag;
import com.zendenex.star.protocol.ListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagService extends BaseService {
    /**
     * Replaced wholesale by the knowledge reply in init rather than appended to; shared by all
     * TagService instances.
     */
    private static List<AppTag> knowledgeTags = new ArrayList<AppTag>();
    private static List<AppTag> topicTags = new ArrayList<AppTag>();
    /**
     * Keyed by tag type; cacheList reads it to skip the network request when an entry for the type
     * exists.
     */
    private static Map<AppTag.Type, List<AppTag>> cache = new HashMap<AppTag.Type, List<AppTag>>();
    public static boolean initFinished = false;

    public TagService(Context context) {
        super(context);
    }

    public void init() {
        BeeCallback<String> cb = new BeeCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                try {
                    ListResponse<AppTag> response = JSON.parseObject(json, new TypeReference<ListResponse<AppTag>>(){});
                    if (TagService.this.callback(url, response, status)) {
                        // The list reference is replaced before listeners are notified, so a
                        // listener calling getCachedKnowledgeList sees the new tags.
                        knowledgeTags = response.data;
                        OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        cb.url("/tag/list.jhtm").type(String.class).param("type", AppTag.Type.knowledge);
        MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
        aq.progress(pd.mDialog).ajax(cb);

        // The two requests are independent and may complete in either order; this one updates
        // topicTags silently, without calling OnMessageResponse and without a progress dialog.
        BeeCallback<String> cb1 = new BeeCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                try {
                    ListResponse<AppTag> response = JSON.parseObject(json, new TypeReference<ListResponse<AppTag>>(){});
                    if (TagService.this.callback(url, response, status)) {
                        topicTags = response.data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        cb1.url("/tag/list.jhtm").type(String.class).param("type", AppTag.Type.topic);
        aq.ajax(cb1);
    }

    public static List<AppTag> getCachedKnowledgeList() {
        // Returns a fresh copy so callers can modify the result without touching the shared static
        // list.
        return new ArrayList<AppTag>(knowledgeTags);
    }

    public static List<AppTag> getCachedTopicList() {
        return new ArrayList<AppTag>(topicTags);
    }

    public void list(AppTag.Type type) {
        BeeCallback<String> cb = new BeeCallback<String>() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
                try {
                    ListResponse<AppTag> response = JSON.parseObject(json, new TypeReference<ListResponse<AppTag>>(){});
                    if (TagService.this.callback(url, response, status)) {
                        OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        cb.url("/tag/list.jhtm").type(String.class).param("type", type);
        MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
        aq.progress(pd.mDialog).ajax(cb);
    }

    public void cacheList(AppTag.Type type) {
        // On a hit, a ListResponse is assembled locally and delivered with the endpoint path as
        // its url and a null status, so listeners must handle a null status; the inherited
        // callback check is skipped on this path.
        if (cache.containsKey(type)) {
            ListResponse<AppTag> response = new ListResponse<AppTag>();
            response.data = cache.get(type);
            OnMessageResponse("/tag/list.jhtm", response, null);
        } else {
            BeeCallback<String> cb = new BeeCallback<String>() {

                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    try {
                        ListResponse<AppTag> response = JSON.parseObject(json, new TypeReference<ListResponse<AppTag>>(){});
                        if (TagService.this.callback(url, response, status)) {
                            OnMessageResponse(url, response, status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            cb.url("/tag/list.jhtm").type(String.class).param("type", type);
            aq.ajax(cb);
        }
    }
}
