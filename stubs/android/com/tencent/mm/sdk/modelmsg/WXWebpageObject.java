/*
 * 替身：微信 SDK 的 WXWebpageObject（分享一个网页链接）。
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
