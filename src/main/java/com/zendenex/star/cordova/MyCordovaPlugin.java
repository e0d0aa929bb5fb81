/*
 * Bridges web pages to native code: execute matches an action name and either launches an
 * Activity, answers with the session serialized to JSON, or posts the raw args to the shared
 * static handler. That handler must be assigned before openLoginConfirm or pageLoadFinish arrives,
 * or sendMessage throws a NullPointerException.
 */
package com.zendenex.star.cordova;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.zendenex.BeeFramework.AppConst;
import com.zendenex.star.activity.LoginActivity;
import com.zendenex.star.activity.MyExpeActvResultListActivity;
import com.zendenex.star.protocol.Session;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/** 只有本应用服务器上的页面能跳转、加载和用插件（其中有把会话交给页面的 getSession） */
public class MyCordovaPlugin extends CordovaPlugin
{
  /**
   * Static, so one receiver serves every plugin instance: message what 1 carries openLoginConfirm
   * args, what 2 carries pageLoadFinish args, each as the JSONArray.
   */
  public static Handler handler;
  
  @Override
  public Boolean shouldAllowNavigation(String url)
  {
    // The appended slash stops a URL whose host merely begins with the SERVER_URL text, followed
    // by more host characters, from matching.
    return Boolean.valueOf(url.startsWith(AppConst.SERVER_URL + "/"));
  }
  
  @Override
  public Boolean shouldAllowRequest(String url)
  {
    return Boolean.valueOf(url.startsWith(AppConst.SERVER_URL + "/"));
  }
  
  @Override
  public Boolean shouldAllowBridgeAccess(String url)
  {
    return Boolean.valueOf(url.startsWith(AppConst.SERVER_URL + "/"));
  }
  
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
    throws JSONException
  {
    if (action.equals("openLogin"))
    {
      Intent intent = new Intent(this.cordova.getActivity(), LoginActivity.class);
      this.cordova.getActivity().startActivity(intent);
    }
    else if (action.equals("openMyExpeActvResultList"))
    {
      Intent intent = new Intent(this.cordova.getActivity(), MyExpeActvResultListActivity.class);
      this.cordova.getActivity().startActivity(intent);
    }
    else if (action.equals("openLoginConfirm"))
    {
      Message msg = new Message();
      msg.what = 1;
      msg.obj = args;
      handler.sendMessage(msg);
    }
    else if (action.equals("getSession"))
    {
      callbackContext.success(JSON.toJSONString(Session.getInstance()));
    }
    else if (action.equals("pageLoadFinish"))
    {
      Message msg = new Message();
      msg.what = 2;
      msg.obj = args;
      handler.sendMessage(msg);
    }
    // Returns true even for an unknown action, so the page never receives an invalid-action
    // result; only getSession calls the callback.
    return true;
  }
}
