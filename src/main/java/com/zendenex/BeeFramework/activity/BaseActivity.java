package com.zendenex.BeeFramework.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

/**
 * 所有页面的基类。继承 support 的 FragmentActivity：有的页面用 getSupportFragmentManager
 * 放 BaseFragment（support Fragment），有的用 getFragmentManager 放 android.app.Fragment。
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * support-v4 r7 的 FragmentActivity 把布局里所有的 <fragment> 都当成 support Fragment 来建，
	 * 遇到 android.app.Fragment（如 ModifyBillActivity 布局里的 CreateBillFragment）会类型转换出错；
	 * 这种交还给系统的 FragmentManager 去建。
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			String fname = attrs.getAttributeValue(null, "class");
			if (fname == null) {
				fname = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
			}
			try {
				if (fname != null && android.app.Fragment.class.isAssignableFrom(
						Class.forName(fname, false, context.getClassLoader()))) {
					return null;
				}
			} catch (ClassNotFoundException e) {
				// 交给 FragmentActivity 报错
			}
		}
		return super.onCreateView(name, context, attrs);
	}
}
