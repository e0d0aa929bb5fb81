/*
 * Holds per-login session values and hands out one shared instance, created on the first
 * getInstance call. Company lookups prefer the registered company when its id is positive, and
 * otherwise use the GPS company. The device id comes from the telephony IMEI. When that is missing
 * it falls back to a random UUID that is saved in shared preferences and cached in a static field,
 * so later calls return the same value.
 */
package com.zendenex.star.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.App;

import java.util.UUID;

public class Session extends Model {

    private static Session instance = null;
    private static String mobileNo;

    public Long uid;
    public String sid;
    public String sessionId;
    public String key;
    public String cartToken;
    public Long cartId;
    public String uname;
    
    public Long regCompanyId;
    public String regCompanyName;
    public Long gpsCompanyId;
    public String gpsCompanyName;
    
    private static String searchCookieUUID = null;
    
    /**
     * Creates the single instance lazily, and chkIsMemberLogin reads uid through it.
     */
    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    private String deviceId = null;

    private Channel channel = Channel.android;

    public Channel getChannel()
    {
        return channel;
    }

    public void setChannel(Channel channel){
        this.channel = channel;
    }
    
    
	public static String getMobileNo() {
		return mobileNo;
	}

	public static void setMobileNo(String mobileNo) {
		Session.mobileNo = mobileNo;
	}
    
	public Long getDefaultCompanyId(){
		// A null, zero or negative registered id falls through to the GPS id; for example,
		// regCompanyId 0 and gpsCompanyId 7 gives 7.
		if(regCompanyId != null && regCompanyId.longValue() > 0){
			return regCompanyId;
		}
		return gpsCompanyId;
	}
	
	public String getDefaultCompanyName(){
		// Uses the same test as getDefaultCompanyId, so the name returned matches the chosen id.
		if(regCompanyId != null && regCompanyId.longValue() > 0){
			return regCompanyName;
		}
		return gpsCompanyName;
	}
	
    public String getDeviceId()
    {
        // The id is worked out once and then cached; setDeviceId can replace it.
        if (deviceId == null)
        {
            TelephonyManager TelephonyMgr = (TelephonyManager) App.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE);
            String imei = TelephonyMgr.getDeviceId();// imei
            
            // fall back to a persisted random UUID when no IMEI is available
            if(imei == null || imei.isEmpty()){
            	imei = getUUID(App.getInstance());
            }
            
            deviceId = imei;
            
        }
        
       
        
        return deviceId;
    }

    public void setDeviceId(String devId)
    {
        deviceId = devId;
    }

    /**
     * A user counts as logged in only when uid is set and positive.
     */
    public static boolean chkIsMemberLogin() {
		return getInstance().uid != null && getInstance().uid > 0;
	}
    
	public static String getUUID(Context context) {
		if (searchCookieUUID == null) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("CookieUUID", Context.MODE_PRIVATE);
			searchCookieUUID = sharedPreferences.getString("CookieUUID", null);
		}
		// Reached only when nothing was cached or stored; the new UUID is written back
		// synchronously with commit.
		if (searchCookieUUID == null) {
			searchCookieUUID = UUID.randomUUID().toString();
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("CookieUUID", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("CookieUUID", searchCookieUUID);
			editor.commit();
		}
		return searchCookieUUID;
	}    

}
