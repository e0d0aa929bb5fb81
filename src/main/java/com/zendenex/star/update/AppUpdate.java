/*
 * Holds update information for an app version and builds it from an XML stream. parse reads the
 * stream with a pull parser, creates an AppUpdate at the android start tag, and fills versionCode,
 * versionName, downloadUrl and updateLog from the child elements that follow it. toInt turns the
 * version code text into an int. The policy, current app version, latest flag, message, error and
 * result fields are set only through their setters, never by parse.
 */
package com.zendenex.star.update;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 软件升级信息
 */
@SuppressWarnings("serial")
public class AppUpdate implements Serializable {
	
	public enum AppUpdatePolicy {
		force, //强制升级
		remind, //重新提示，是否升级
		ignore;  //忽略此次更新
	}
	
	public static final String NODE_ROOT = "oschina";
	
	/**
	 * 新版本升级策略：
	 * 1、强制升级（升级到某个版本以上才能用）
	 * 2、询问升级（推荐升级）
	 * 3、忽略升级（有新版本也不升级）
	 */
	
	private int versionCode; //更新版本的编号
	private String versionName; //更新版本的名称
	private String downloadUrl; //更新程序下载地址
	
	// 升级日志
	private String updateLog;
		
	private boolean isLatestVersion; //本程序为最新版本 
	
	// 当前APP的版本名称
	private String  curAppVersionName;
	private int curAppVersionCode; //当前程序的版本编号
	
	private AppUpdatePolicy upgradePolicy; //程序升级策略
	private String upgradeMsg;
	
	private String ErrorDescription;
	/**
	 * Starts as an empty string rather than null, so getResult returns "" until setResult is
	 * called.
	 */
	private String result = "";
	public static final String UTF8 = "UTF-8";
	
	
	public String getUpgradeMsg() {
		return upgradeMsg;
	}


	public void setUpgradeMsg(String upgradeMsg) {
		this.upgradeMsg = upgradeMsg;
	}


	public boolean isLatestVersion() {
		return isLatestVersion;
	}


	public void setIsLatestVersion(boolean isLatestVersion) {
		this.isLatestVersion = isLatestVersion;
	}

	public AppUpdatePolicy getUpgradePolicy() {
		return upgradePolicy;
	}


	public void setUpgradePolicy(AppUpdatePolicy upgradePolicy) {
		this.upgradePolicy = upgradePolicy;
	}


	public String getCurAppVersionName() {
		return curAppVersionName;
	}


	public void setCurAppVersionName(String curAppVersionName) {
		this.curAppVersionName = curAppVersionName;
	}

	public int getCurAppVersionCode() {
		return curAppVersionCode;
	}

	public void setCurAppVersionCode(int curAppVersionCode) {
		this.curAppVersionCode = curAppVersionCode;
	}

	public String getErrorDescription() {
		return ErrorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		ErrorDescription = errorDescription;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	/**
	 * 将字符串转成 int 类型的
	 * 
	 * @param intStr
	 *            需要转换的字符串
	 * @param defaultValue
	 *            转换异常时的默认值
	 * @return int 类型的值
	 */
	public static int toInt(String intStr, int defaultValue) {
		// parseInt throws on null, empty, non-digit or out-of-range text, and the catch then falls
		// through to the default. For example, "12" gives 12, while "1.0" gives defaultValue.
		try {
			return Integer.parseInt(intStr);

		} catch (Exception e) {
		}

		return defaultValue;
	}

	  /**
	   * 解析 xml 文件（通过 pull 方式解析的）
	   * 
	   * @param xml
	   *            需要解析的 xml 文件
	   * @return AppUpdate 类型的实体对象
	   * @throws IOException
	   * @throws XmlPullParserException
	   */
	  public static AppUpdate parse(InputStream xml) throws IOException,
	      XmlPullParserException {
	    AppUpdate update = null;
	    XmlPullParser xmlParser = Xml.newPullParser();
	    try {
	      // The stream's bytes are decoded as UTF-8.
	      xmlParser.setInput(xml, UTF8); //解析文档的编码设置UTF-8
	      int evtType = xmlParser.getEventType();  //获取事件的类型
	      while (evtType != XmlPullParser.END_DOCUMENT) { //如果不是文档结束，说明有数据的
	        // getName is null for text events, but tag is only dereferenced in the START_TAG case,
	        // where it is always set.
	        String tag = xmlParser.getName();
	        switch (evtType) {
	        case XmlPullParser.START_TAG: //判断事件的类型是否为解析标签  android、versionCode、versionName、downloadUrl、updateLog
	          // Tags match case-insensitively. Each android start tag creates a fresh object, so
	          // with several android elements only the last one's fields are returned.
	          if (tag.equalsIgnoreCase("android")) {    //0. <android>
	            update = new AppUpdate();  //新建一个升级对象
	          } else if (update != null) {              //1. <versionCode>12</versionCode>
	            // Child tags seen before any android tag are skipped because update is still null.
	            if (tag.equalsIgnoreCase("versionCode")) {
	              // nextText returns the element's text and leaves the parser on its end tag. Text
	              // that is not a whole number, such as "1.0", stores 0.
	              update.setVersionCode(toInt(xmlParser.nextText(), 0));  //设置更新版本的版本号
	            } else if (tag.equalsIgnoreCase("versionName")) {         //2. <versionName>1.0</versionName>
	              update.setVersionName(xmlParser.nextText());            //设置更新版本的名称
	            } else if (tag.equalsIgnoreCase("downloadUrl")) {        //3. <downloadUrl>
	              update.setDownloadUrl(xmlParser.nextText());     //设置更新程序的下载路径
	            } else if (tag.equalsIgnoreCase("updateLog")) {         //4. <updateLog>
	              update.setUpdateLog(xmlParser.nextText());            //获取更新程序的更新日志
	            }
	          }
	          break;
	        }
	        // After nextText the parser sits on an END_TAG, so next() moves past it instead of
	        // rereading the element.
	        evtType = xmlParser.next();  //取下一个节点
	      }

	    } catch (XmlPullParserException e) {
	      // The exception is rethrown unchanged. The finally block still closes the stream,
	      // whether parsing succeeds or fails.
	      throw e;
	    } finally {
	      // The caller's stream is closed here, so it cannot be read again after parse returns.
	      xml.close();
	    }
	    // Returns null if the document held no android element.
	    return update;
	  }
}
