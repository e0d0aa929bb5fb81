/*
 * Wraps three search-history endpoints as asynchronous requests. Each method builds a BeeCallback,
 * attaches the endpoint path and form parameters, and hands it to the inherited aq query object.
 * When the reply arrives, the callback parses the JSON body into a typed response and runs it
 * through the inherited callback(url, response, status) check. Only when that check returns true
 * is the response forwarded to OnMessageResponse. hotlist sends only the type, while list and
 * delete also send the serialized session and the device uuid, and none of the three shows a
 * progress dialog.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.StatusResponse;

public class SearchHistoryService extends BaseService {

    public SearchHistoryService(Context context) {
        super(context);
    }

    public void hotlist(String type) {
        BeeCallback<String> cb = new BeeCallback<String>() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
                try {
                    // The anonymous TypeReference keeps the String element type at runtime so
                    // fastjson can build a ListResponse of strings; a parse failure lands in the
                    // catch below and no listener is notified.
                    ListResponse<String> response = JSON.parseObject(json, new TypeReference<ListResponse<String>>(){});
                    if (SearchHistoryService.this.callback(url, response, status)) {
                        OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Only the type parameter is sent here; no session or uuid travels with this request.
        cb.url("/search_history/hot_list.jhtm").type(String.class)
              .param("type", type);
        aq.ajax(cb);
    }

    public void list(String type) {
        BeeCallback<String> cb = new BeeCallback<String>() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
                try {
                    ListResponse<String> response = JSON.parseObject(json, new TypeReference<ListResponse<String>>(){});
                    if (SearchHistoryService.this.callback(url, response, status)) {
                        OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The session is sent as the JSON string of the whole Session singleton, and the uuid
        // comes from Session.getUUID with the service context.
        cb.url("/search_history/list.jhtm").type(String.class)
                .param("type", type)
                .param("session", JSON.toJSONString(Session.getInstance()))
                .param("uuid", Session.getUUID(mContext));
        aq.ajax(cb);
    }

    public void delete(String type) {
        BeeCallback<String> cb = new BeeCallback<String>() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
                try {
                    // Deletion replies carry no list, so the body is parsed as a plain
                    // StatusResponse without a TypeReference.
                    StatusResponse response = JSON.parseObject(json, StatusResponse.class);
                    if (SearchHistoryService.this.callback(url, response, status)) {
                        OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        cb.url("/search_history/delete.jhtm").type(String.class)
                .param("type", type)
                .param("session", JSON.toJSONString(Session.getInstance()))
                .param("uuid", Session.getUUID(mContext));
        aq.ajax(cb);
    }
}
