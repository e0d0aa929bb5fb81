package com.zendenex.BeeFramework.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zendenex.star.R;

/**
 * 首页各个 tab 的 Fragment 基类（TabsFragment 用 support 的 FragmentTransaction 切换它们）。
 */
public class BaseFragment extends Fragment {

	/**
	 * 无网络时显示的页面：点“重新加载”给 handler 发一个 what 消息
	 */
	public View getNoWifiView(LayoutInflater inflater, final Handler handler, final int what) {
		View view = inflater.inflate(R.layout.no_wifi, null);
		view.findViewById(R.id.btn_no_wifi_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.sendEmptyMessage(what);
				}
			}
		});
		return view;
	}
}
