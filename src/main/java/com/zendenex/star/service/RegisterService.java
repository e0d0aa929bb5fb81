/*
 * Registers a member by mobile number and stores the resulting login session. mobileRegister
 * attaches device, channel and location details to the caller's form values, sends them with a
 * progress dialog, and handles the JSON reply in an inner callback. When the base callback accepts
 * the reply and succeed is 1, the session is copied into the Session singleton, session and member
 * fields are committed to the "userInfo" preferences, and listeners are notified through
 * OnMessageResponse.
 */
package com.zendenex.star.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.protocol.Status;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.common.AppSettingUtil;
import com.zendenex.star.protocol.Member;
import com.zendenex.star.protocol.RegisteResponse;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.util.GPSLocation;
import com.zendenex.star.util.PhoneUtils;

public class RegisterService extends  BaseService{
    /**
     * Set for every reply the base callback accepts, before the success check, so it also holds
     * failed statuses.
     */
    public Status responseStatus;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    public RegisterService(Context context) {
        super(context);
         shared = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
         // One editor is created here and reused by every registration; its edits are committed
         // only on success.
         editor = shared.edit();
    }

    /**
     * 用户注册
     * @param mobileNo 手机号码
     * @param password 密码
     * @param username 用户名
     * @param smsAuthCode 短信验证码
     * @param imei 手机IMEI编号
     * @param source 手机系统版本
     * @param sourceItem 手机系统型号
     */
    public void mobileRegister(final String mobileNo, String password,
                               String username, Long companyId, String smsAuthCode, final String imei, String source, String sourceItem) {
        BeeCallback<String> cb = new BeeCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                try {
                    RegisteResponse response = JSON.parseObject(json, RegisteResponse.class);
                    // If the base callback rejects the reply, nothing is stored and listeners are
                    // not notified.
                    if (RegisterService.this.callback(url, response, status)) {
                        responseStatus = response.status;
                        // Only 1 counts as success; any other value leaves the session and
                        // preferences unchanged.
                        if (response.status.succeed == 1) {
                            Session session = response.session;
							Session.getInstance().uid = session.uid;
							Session.getInstance().sid = session.sid;
							Session.getInstance().uname = session.uname;
							Session.getInstance().key = session.key;
							Member member = response.member;
							editor.putLong("uid", session.uid);
							editor.putString("sid", session.sid);
							editor.putString("uname", session.uname);
							editor.putString("key", session.key);
							editor.putString("mobileno", member.mobile);
							editor.putBoolean("isUserNameChanged",member.userNameChanged);
							editor.putString("gender",member.gender);
							// The birthday is stored as the string that AppSettingUtil.formatDate
							// returns, not as a date value.
							editor.putString("birthday", AppSettingUtil.formatDate(member.birthday));
							Session.setMobileNo(member.mobile);
							// Committed before listeners run, so a listener that reads the
							// preferences sees the new values.
							editor.commit();
                            OnMessageResponse(url, response, status);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The city fields are read from GPSLocation when the request is built, and registerChannel
        // is always "android".
        cb.url("/member/mobileregister.jhtm").type(String.class).param("mobileNo", mobileNo).param("imei",imei)
                .param("source", source).param("sourceItem", sourceItem)
                .param("username", username).param("password", password).param("smsAuthCode", smsAuthCode)
                .param("phoneModel", PhoneUtils.getPhoneModel()).param("companyId",companyId)
                .param("phoneManufacturer", PhoneUtils.getPhoneManufacturer()).param("registerChannel", "android")
                .param("cityCode", GPSLocation.getInstance().getCityCode()).param("cityName", GPSLocation.getInstance().getCityName());
        MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
        aq.progress(pd.mDialog).ajax(cb);
    }
}
