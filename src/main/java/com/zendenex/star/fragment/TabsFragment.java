package com.zendenex.star.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.protocol.CountResponse;
import com.zendenex.star.service.MenuAnalyseService;
import com.zendenex.star.service.NotificationService;
import com.zendenex.star.util.CommonUtils;

public class TabsFragment extends Fragment implements BizResponse {
	public static TabsFragment tabsFragment = null;

	private ImageView img_red;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	private NotificationService notificationService;
	
	//统计点击的Menu
	private MenuAnalyseService menuAnalyseService;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.toolbar, container, false);

		menuAnalyseService = new MenuAnalyseService(getActivity());
		menuAnalyseService.addBizResponseListener(this);
		
		init(mainView);
		
		shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();

		img_red = (ImageView) mainView.findViewById(R.id.img_red);
		img_red.setVisibility(View.GONE);

		tabsFragment = this;

		notificationService = new NotificationService(getActivity());
		notificationService.addBizResponseListener(this);
		notificationService.unreadNums();

		return mainView;
	}
	
	public void displayRedButton() {
		img_red.setVisibility(View.VISIBLE);
	}

	public void hideRedButton() {
		img_red.setVisibility(View.GONE);
	}

	@TargetApi(11)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);
	}


	StarBarFragment starbarFragment;
	AppointFragment appointFragment;
	GoodMembersListFragment goodMembersListFragment;
	PointExchangeFragment pointExchangeFragment;
	ProfileFragment profileFragment;

	ImageView tab_one;
	ImageView tab_two;
	ImageView tab_three;
	ImageView tab_four;
	ImageView tab_five;

	TextView tv_menu1, tv_menu2, tv_menu3, tv_menu4, tv_menu5;

	FrameLayout fm_one, fm_two, fm_three, fm_four, fm_five;

	void init(View mainView) {
		tab_one = (ImageView) mainView.findViewById(R.id.toolbar_tabone);
		tv_menu1 = (TextView)mainView.findViewById(R.id.tv_menu1);
		fm_one = (FrameLayout)mainView.findViewById(R.id.fl_menu1);
		fm_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuAnalyseService.saveAnalyse("星吧");
				OnTabSelected("tab_one");
			}
		});
		tab_two = (ImageView) mainView.findViewById(R.id.toolbar_tabtwo);
		tv_menu2 = (TextView)mainView.findViewById(R.id.tv_menu2);
		fm_two = (FrameLayout)mainView.findViewById(R.id.fl_menu2);
		fm_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuAnalyseService.saveAnalyse("好工长");
				OnTabSelected("tab_two");
			}
		});
		tab_three = (ImageView) mainView.findViewById(R.id.toolbar_tabthree);
		tv_menu3 = (TextView)mainView.findViewById(R.id.tv_menu3);
		fm_three = (FrameLayout)mainView.findViewById(R.id.fl_menu3);
		fm_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuAnalyseService.saveAnalyse("预约");
				OnTabSelected("tab_three");
			}
		});
		tab_four = (ImageView) mainView.findViewById(R.id.toolbar_tabfour);
		tv_menu4 = (TextView)mainView.findViewById(R.id.tv_menu4);
		fm_four = (FrameLayout)mainView.findViewById(R.id.fl_menu4);
		fm_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuAnalyseService.saveAnalyse("积分兑换");
				OnTabSelected("tab_four");
			}
		});
		tab_five = (ImageView) mainView.findViewById(R.id.toolbar_tabfive);
		tv_menu5 = (TextView)mainView.findViewById(R.id.tv_menu5);
		fm_five = (FrameLayout)mainView.findViewById(R.id.fl_menu5);
		fm_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuAnalyseService.saveAnalyse("我的");
				OnTabSelected("tab_five");
			}
		});
		OnTabSelected("tab_three");
	}

	/**
	 * Tab切换
	 * */
	public void OnTabSelected(String tabName) {

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		if (starbarFragment != null) {
			transaction.hide(starbarFragment);
		}

		if (profileFragment != null) {
			transaction.hide(profileFragment);
		}

		if (appointFragment != null) {
			transaction.hide(appointFragment);
		}

		if (goodMembersListFragment != null) {
			transaction.hide(goodMembersListFragment);
		}

		if (pointExchangeFragment != null) {
			transaction.hide(pointExchangeFragment);
		}

		tab_one.setImageResource(R.drawable.menu1);
		tab_two.setImageResource(R.drawable.menu2);
		tab_three.setImageResource(R.drawable.menu3);
		tab_four.setImageResource(R.drawable.menu4);
		tab_five.setImageResource(R.drawable.menu5);
		tv_menu1.setTextColor(Color.rgb(169, 169, 169));
		tv_menu2.setTextColor(Color.rgb(169, 169, 169));
		tv_menu3.setTextColor(Color.rgb(169, 169, 169));
		tv_menu4.setTextColor(Color.rgb(169, 169, 169));
		tv_menu5.setTextColor(Color.rgb(169, 169, 169));

		if ("tab_one".equals(tabName)) {
			tab_one.setImageResource(R.drawable.menu1_active);
			tv_menu1.setTextColor(Color.rgb(51, 205, 114));

			if (starbarFragment == null) {
				starbarFragment = new StarBarFragment();
				transaction.add(R.id.fragment_container,
						starbarFragment);
			} else {
				transaction.show(starbarFragment);
			}
		}

		if ("tab_two".equals(tabName)) {
			tab_two.setImageResource(R.drawable.menu2_active);
			tv_menu2.setTextColor(Color.rgb(51, 205, 114));

			if (goodMembersListFragment == null) {
				goodMembersListFragment = new GoodMembersListFragment();
				transaction.add(R.id.fragment_container,
						goodMembersListFragment);
			} else {
				transaction.show(goodMembersListFragment);
			}
		}

		if ("tab_three".equals(tabName)) {
			tab_three.setImageResource(R.drawable.menu3_active);
			tv_menu3.setTextColor(Color.rgb(51, 205, 114));

			if (appointFragment == null) {
				appointFragment = new AppointFragment();
				transaction.add(R.id.fragment_container,
						appointFragment);
			} else {
				transaction.show(appointFragment);
			}
		}

		if ("tab_four".equals(tabName)) {
			tab_four.setImageResource(R.drawable.menu4_active);
			tv_menu4.setTextColor(Color.rgb(51, 205, 114));

			if (pointExchangeFragment == null) {
				pointExchangeFragment = new PointExchangeFragment();
				transaction.add(R.id.fragment_container,
						pointExchangeFragment);
			} else {
				transaction.show(pointExchangeFragment);
				pointExchangeFragment.reload();
			}
		}

		if ("tab_five".equals(tabName)) {
			tab_five.setImageResource(R.drawable.menu5_active);
			tv_menu5.setTextColor(Color.rgb(51, 205, 114));

			if (profileFragment == null) {
				profileFragment = new ProfileFragment();
				transaction.add(R.id.fragment_container,
						profileFragment);
			} else {
				profileFragment.reload();
				transaction.show(profileFragment);
			}
		}

		transaction.commit();
	}

	public void recreateTab(String tabName) {

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		if (starbarFragment != null) {
			transaction.hide(starbarFragment);
		}

		if (profileFragment != null) {
			transaction.hide(profileFragment);
		}

		if (appointFragment != null) {
			transaction.hide(appointFragment);
		}

		if (goodMembersListFragment != null) {
			transaction.hide(goodMembersListFragment);
		}

		if (pointExchangeFragment != null) {
			transaction.hide(pointExchangeFragment);
		}

		tab_one.setImageResource(R.drawable.menu1);
		tab_two.setImageResource(R.drawable.menu2);
		tab_three.setImageResource(R.drawable.menu3);
		tab_four.setImageResource(R.drawable.menu4);
		tab_five.setImageResource(R.drawable.menu5);
		tv_menu1.setTextColor(Color.rgb(169, 169, 169));
		tv_menu2.setTextColor(Color.rgb(169, 169, 169));
		tv_menu3.setTextColor(Color.rgb(169, 169, 169));
		tv_menu4.setTextColor(Color.rgb(169, 169, 169));
		tv_menu5.setTextColor(Color.rgb(169, 169, 169));

		if ("tab_one".equals(tabName)) {
			tab_one.setImageResource(R.drawable.menu1_active);
			tv_menu1.setTextColor(CommonUtils.getAppMainColor());

			if (starbarFragment != null) transaction.remove(starbarFragment);
			starbarFragment = new StarBarFragment();
			transaction.add(R.id.fragment_container,
					starbarFragment);
		}

		if ("tab_two".equals(tabName)) {
			tab_two.setImageResource(R.drawable.menu2_active);
			tv_menu2.setTextColor(CommonUtils.getAppMainColor());

			if (goodMembersListFragment != null) transaction.remove(goodMembersListFragment);
			goodMembersListFragment = new GoodMembersListFragment();
			transaction.add(R.id.fragment_container,
					goodMembersListFragment);

		}

		if ("tab_three".equals(tabName)) {
			tab_three.setImageResource(R.drawable.menu3_active);
			tv_menu3.setTextColor(CommonUtils.getAppMainColor());

			if (appointFragment != null) transaction.remove(appointFragment);
			appointFragment = new AppointFragment();
			transaction.add(R.id.fragment_container,
					appointFragment);
		}

		if ("tab_four".equals(tabName)) {
			tab_four.setImageResource(R.drawable.menu4_active);
			tv_menu4.setTextColor(CommonUtils.getAppMainColor());

			if (pointExchangeFragment != null) transaction.remove(pointExchangeFragment);
			pointExchangeFragment = new PointExchangeFragment();
			transaction.add(R.id.fragment_container,
					pointExchangeFragment);
		}

		if ("tab_five".equals(tabName)) {
			tab_five.setImageResource(R.drawable.menu5_active);
			tv_menu5.setTextColor(CommonUtils.getAppMainColor());

			if (profileFragment != null) transaction.remove(profileFragment);
			profileFragment = new ProfileFragment();
			transaction.add(R.id.fragment_container,
					profileFragment);
		}

		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnMessageResponse(String url, Response jsonResponse,
			AjaxStatus status) {
		if (url.endsWith("/notification/unread_notifications_num.jhtm")) {
			CountResponse resp = (CountResponse) jsonResponse;
			if (resp.getCount() != null && resp.getCount() > 0L) {
				displayRedButton();
			} else {
				hideRedButton();
			}
		}
	}
}
