/*
 * 替身：微信 SDK 的 BaseResp（微信回给应用的应答）。
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * The WeChat SDK also defines ERR_USER_CANCEL, ERR_AUTH_DENIED and other codes.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
