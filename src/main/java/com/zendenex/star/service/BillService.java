/*
 * Client calls for the bill endpoints: list, view, create, update, delete and saveasimg. Each
 * method builds a BeeCallback that receives the raw reply string and parses it with fastjson into
 * that endpoint's reply type. It runs the reply through BaseService.callback and notifies the
 * registered listeners only when that returns true. The current Session goes as a JSON string with
 * every request, and every call except saveasimg attaches a wait dialog.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.AppBill;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;

public class BillService extends BaseService {

    public BillService(Context context) {
        super(context);
    }
    public void list(Pagination pagination) {
        // The body is requested as a plain String and parsed inside the callback, so each method
        // can choose its own reply type.
        BeeCallback<String> cb = new BeeCallback<String>() {
            @Override
            public void callback(String url, String jo, AjaxStatus status) {
                try {
                    // The anonymous TypeReference keeps the AppBill type argument at runtime, so
                    // list items are built as AppBill objects rather than generic JSON maps.
                    ListResponse<AppBill> response = JSON.parseObject(jo,new TypeReference<ListResponse<AppBill>>(){});
                    if (BillService.this.callback(url, response, status)) {
                        BillService.this.OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                	// A parse failure, or an exception thrown by a listener, is only printed;
                	// listeners get no further call for this reply.
                	e.printStackTrace();
                }
            }
        };
        // Session and pagination are each serialized to one JSON string and sent as single
        // parameters.
        cb.url("/bill/list.jhtm").type(String.class)
                .param("session", JSON.toJSONString(Session.getInstance()))
                .param("pagination",JSON.toJSONString(pagination));
        MyProgressDialog pd = new MyProgressDialog(mContext,
                mContext.getResources().getString(R.string.hold_on));
        // The dialog is passed to the query with progress(...) before ajax(cb) starts the request.
        aq.progress(pd.mDialog).ajax(cb);
    }

    public void view(final Long billId) {
        BeeCallback<String> cb = new BeeCallback<String>() {
            @Override
            public void callback(String url, String jo, AjaxStatus status) {
                try {
                    SignalDataResponse<AppBill> response = JSON.parseObject(jo,new TypeReference<SignalDataResponse<AppBill>>(){});
                    if (BillService.this.callback(url, response, status)) {
                        BillService.this.OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        };
        // The replies to view, create and update share the SignalDataResponse<AppBill> shape.
        cb.url("/bill/view.jhtm").type(String.class).param("id", billId)
        .param("session", JSON.toJSONString(Session.getInstance()));
        MyProgressDialog pd = new MyProgressDialog(mContext,
                mContext.getResources().getString(R.string.hold_on));
        aq.progress(pd.mDialog).ajax(cb);
    }

    public void create(AppBill bill) {
        BeeCallback<String> cb = new BeeCallback<String>() {
            @Override
            public void callback(String url, String jo, AjaxStatus status) {
                try {
                    SignalDataResponse<AppBill> response = JSON.parseObject(jo,new TypeReference<SignalDataResponse<AppBill>>(){});
                    if (BillService.this.callback(url, response, status)) {
                        BillService.this.OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        };
        // The whole AppBill is serialized into one JSON string under bill; update sends it the
        // same way to its own path.
        cb.url("/bill/create.jhtm").type(String.class).param("bill", JSON.toJSONString(bill))
                .param("session", JSON.toJSONString(Session.getInstance()));
        MyProgressDialog pd = new MyProgressDialog(mContext,
                mContext.getResources().getString(R.string.hold_on));
        aq.progress(pd.mDialog).ajax(cb);
    }

    public void update(AppBill bill) {
        BeeCallback<String> cb = new BeeCallback<String>() {
            @Override
            public void callback(String url, String jo, AjaxStatus status) {
                try {
                    SignalDataResponse<AppBill> response = JSON.parseObject(jo,new TypeReference<SignalDataResponse<AppBill>>(){});
                    if (BillService.this.callback(url, response, status)) {
                        BillService.this.OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        };
        cb.url("/bill/update.jhtm").type(String.class).param("bill", JSON.toJSONString(bill))
                .param("session", JSON.toJSONString(Session.getInstance()));
        MyProgressDialog pd = new MyProgressDialog(mContext,
                mContext.getResources().getString(R.string.hold_on));
        aq.progress(pd.mDialog).ajax(cb);
    }

    public void delete(Long id) {
        BeeCallback<String> cb = new BeeCallback<String>() {
            @Override
            public void callback(String url, String jo, AjaxStatus status) {
                try {
                	// Delete replies carry no data, so the non-generic StatusResponse class is
                	// enough and no TypeReference is needed.
                	StatusResponse response = JSON.parseObject(jo,StatusResponse.class);
                    if (BillService.this.callback(url, response, status)) {
                        BillService.this.OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        };
        cb.url("/bill/delete.jhtm").type(String.class).param("id", id)
                .param("session", JSON.toJSONString(Session.getInstance()));
        MyProgressDialog pd = new MyProgressDialog(mContext,
                mContext.getResources().getString(R.string.hold_on));
        aq.progress(pd.mDialog).ajax(cb);
    }

    public void saveasimg(final Long id){
        BeeCallback<String> cb = new BeeCallback<String>() {
            @Override
            public void callback(String url, String jo, AjaxStatus status) {
                try {
                	// The reply is kept as a generic JSONObject wrapped in JSONObjectResponse, so
                	// listeners read its fields by key.
                	JSONObjectResponse response=new JSONObjectResponse(JSON.parseObject(jo));
                    if (BillService.this.callback(url, response, status)) {
                        BillService.this.OnMessageResponse(url, response, status);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        };
        cb.url("/bill/saveasimg.jhtm").type(String.class).param("id", id)
                .param("session", JSON.toJSONString(Session.getInstance()));
        // No progress dialog is attached here, unlike the other bill calls.
        aq.ajax(cb);
    }
}
