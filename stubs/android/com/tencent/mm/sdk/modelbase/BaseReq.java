/*
 * 替身：微信 SDK 的 BaseReq（发给微信的请求；微信客户端在此拿不到）。
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** 命令类型：1 登录授权，2 发消息（分享） */
	public abstract int getType();
}
