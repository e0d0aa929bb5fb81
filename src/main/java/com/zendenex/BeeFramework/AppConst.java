package com.zendenex.BeeFramework;

import android.os.Environment;

public class AppConst {

	// 服务器地址：默认为产品自己的服务器，系统属性 star.server 可指向别处（如 http://127.0.0.1:8080/app）
	public static final String SERVER_URL = System.getProperty("star.server", "http://app.example/app");

	// 微信分享/登录的来源：1 登录 2 知识 3 话题 4 账单/下载 5 其它
	public static int WXEntry_from = 0;

	// 本地文件目录（话题图片压缩、打包上传）
	public static final String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/star";
}
