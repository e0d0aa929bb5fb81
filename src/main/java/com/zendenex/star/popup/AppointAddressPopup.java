/*
 * Popup form for editing an appointment address, with a community name that has live search
 * suggestions, building, sub-building, room and memo fields, and a yes/no backfill choice.
 * setAppoint fills the form and keeps the object, and sendOk writes the edited values back into
 * that same object, so setAppoint must run before any confirmation. Typing in the community field
 * calls communityService.search, and OnMessageResponse shows the suggestions only when the
 * response keyword matches the latest text. The Enter or send key moves focus through the fields
 * and submits from the memo field. On submit, the parent handler receives only the msgwhat code.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.JSONObjectResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.adapter.CommunityListAdapter;
import com.zendenex.star.protocol.AppAppoint;
import com.zendenex.star.service.CommunityService;
import com.zendenex.star.util.CommonUtils;

import java.util.List;

public class AppointAddressPopup extends BasePopup implements BizResponse {

	private CommunityListAdapter adapter = null;
	private AppAppoint appAppoint;
	/**
	 * Cleared while code sets the community text, so the text watcher does not start a search for
	 * text the user did not type.
	 */
	private boolean userInput = true;
	/**
	 * Last text sent to search; a response carrying any other keyword is treated as stale.
	 */
	private String keyword = "";

	private Long regionId;
	private CommunityService communityService;

	

	public EditText et_communityName;
	private Button btnOk;
	private LinearLayout ll_commuresult;
	/**
	 * Code posted to parentHandler when the form is submitted.
	 */
	private int msgwhat;
	private EditText et_buildingno;
	private EditText et_building_subno;
	public EditText et_roomno;
	public EditText et_memo;
	private RadioButton chk_have;
	private RadioButton chk_no;
	private XListView commuresult_list;


	public AppointAddressPopup(final Activity context, Handler parentHandler,
			int msgwhat, Long regionId) {
		super(context, parentHandler, true);

		// 布局 view，并赋值
		final View view = LayoutInflater.from(context).inflate(
				R.layout.appoint_address_popup, null);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.regionId = regionId;
		this.msgwhat = msgwhat;
		communityService = new CommunityService(context);
		communityService.addBizResponseListener(this);
		// A tap outside the form closes the keyboard and dismisses the popup without saving.
		view.findViewById(R.id.ll_outside).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonUtils
								.closeKeyboard(AppointAddressPopup.this.et_roomno,
										context);
						popupWindow.dismiss();
					}
				});
		
		
		ll_commuresult = (LinearLayout) view
				.findViewById(R.id.ll_commuresult);
		// Stays hidden until a search returns at least one community.
		ll_commuresult.setVisibility(View.GONE);
		
		commuresult_list = (XListView) view.findViewById(R.id.commuresult_list);
		//设定不能上拉更新和下拉刷新
		commuresult_list.setPullLoadEnable(false);
		commuresult_list.setPullRefreshEnable(false);
		
		adapter = new CommunityListAdapter(context);
		commuresult_list.setAdapter(adapter);
		commuresult_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String communityName = adapter.list.get(Long.valueOf(id).intValue());
				// userInput is cleared around setText so that choosing a suggestion does not
				// trigger a new search for the chosen name.
				userInput = false;
				et_communityName.setText(communityName);
				ll_commuresult.setVisibility(View.GONE);
				userInput = true;
			}
			
		});
		
		btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendOk();
			}
		});

		view.findViewById(R.id.ll_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 拦截点击，避免关闭弹窗
					}
				});

		et_communityName = (EditText) view
				.findViewById(R.id.et_communityName);
		et_buildingno = (EditText) view.findViewById(R.id.et_buildingno);
		et_building_subno = (EditText) view
				.findViewById(R.id.et_building_subno);
		et_roomno = (EditText) view.findViewById(R.id.et_roomno);
		et_memo = (EditText) view.findViewById(R.id.et_memo);
		chk_have = (RadioButton) view.findViewById(R.id.chk_have);
		chk_no = (RadioButton) view.findViewById(R.id.chk_no);

		et_communityName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change searches with the full current text, so typing "ab" sends "a" and
				// then "ab".
				if (userInput == true) {
					keyword = String.valueOf(s);
					communityService.search(regionId, keyword, null);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field hides the list at once; OnMessageResponse also hides it if a
				// late response arrives for empty text.
				if (et_communityName.getText().length() == 0) {
					ll_commuresult.setVisibility(View.GONE);
				}
			}
		});

		// Enter or IME send moves focus from community to building, then to sub-building, room and
		// memo; each handler returns true only when it acted.
		et_communityName
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;

						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							et_buildingno.requestFocus();
							handled = true;
						}
						return handled;
					}

				});

		et_buildingno
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;

						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							et_building_subno.requestFocus();
							handled = true;
						}
						return handled;
					}

				});

		et_building_subno
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;

						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							et_roomno.requestFocus();
							handled = true;
						}
						return handled;
					}

				});

		et_roomno
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;

						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							et_memo.requestFocus();
							handled = true;
						}
						return handled;
					}

				});

		// In the last field, Enter submits the form the same way the OK button does.
		et_memo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					sendOk();
					handled = true;
				}
				return handled;
			}

		});
		// 实例化一个透明的ColorDrawable
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// The popup itself is the dismiss listener, so every path that closes it runs the same
		// base handling.
		popupWindow.setOnDismissListener(this);
	}

	/**
	 * Each field is trimmed and copied into appAppoint. hasBackfill becomes true only when
	 * chk_have is checked, so leaving both radios unchecked stores false. The message carries no
	 * data; the parent reads the shared appAppoint object.
	 */
	private void sendOk(){
		appAppoint.setCommunityName(et_communityName.getText().toString()
				.trim());
		appAppoint.setBuildingNo(et_buildingno.getText().toString().trim());
		appAppoint
				.setBuildingSubNo(et_building_subno.getText().toString().trim());
		appAppoint.setRoomNo(et_roomno.getText().toString().trim());
		appAppoint.setMemo(et_memo.getText().toString().trim());

		if (chk_have.isChecked() == true) {
			appAppoint.setHasBackfill(true);
		} else {
			appAppoint.setHasBackfill(false);
		}

		parentHandler.sendEmptyMessage(msgwhat);

		CommonUtils.closeKeyboard(et_roomno, context);
		popupWindow.dismiss();
	}

	/**
	 * When hasBackfill is null, both radios are unchecked, and sendOk would then store false.
	 */
	public void setAppoint(AppAppoint appAppoint) {
		this.appAppoint = appAppoint;
		userInput = false;
		et_communityName.setText(appAppoint.getCommunityName());
		userInput = true;
		et_buildingno.setText(appAppoint.getBuildingNo());
		et_building_subno.setText(appAppoint.getBuildingSubNo());
		et_roomno.setText(appAppoint.getRoomNo());
		et_memo.setText(appAppoint.getMemo());

		if (appAppoint.getHasBackfill() == null) {
			chk_have.setChecked(false);
			chk_no.setChecked(false);
		} else if (appAppoint.getHasBackfill()) {
			chk_have.setChecked(true);
			chk_no.setChecked(false);
		} else {
			chk_have.setChecked(false);
			chk_no.setChecked(true);
		}
	}

	@Override
	public void showAsDropDown(View parentView) {
		// The popup is made focusable so its EditTexts can take input, and it is placed 60 px
		// below the top of the parent window.
		mask.setVisibility(View.VISIBLE);
		// 设置外部可点击
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 窗口显示位置
		popupWindow.showAtLocation(parentView, Gravity.TOP, 0, 60);
	}

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		// Responses for other URLs are ignored. Empty text always hides the list. A response whose
		// keyword differs from the current one is dropped, so results for "a" that arrive after
		// "ab" was typed never replace the list. An empty data array hides the list; otherwise the
		// adapter's list is replaced and shown.
		if (url.endsWith("/community/search.jhtm")) {
			if (et_communityName.getText().length() == 0) {
				ll_commuresult.setVisibility(View.GONE);
			} else {
				JSONObjectResponse jsonRes = (JSONObjectResponse) response;
	
				if (keyword.equals(jsonRes.getJsobObj().getString("keyword"))) {
					List<String> communities = JSON.parseArray(jsonRes
							.getJsobObj().getString("data"),String.class);
					if (keyword == null || communities.size() == 0) {
						ll_commuresult.setVisibility(View.GONE);
					} else {
						adapter.list.clear();
						adapter.list.addAll(communities);
						adapter.notifyDataSetChanged();
						ll_commuresult.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
