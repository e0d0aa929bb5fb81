/*
 * Form for creating or editing a delivery address. If the intent's "address" extra parses to an
 * Address, the fields are prefilled and saving calls addressUpdate with that address's id;
 * otherwise saving calls addAddress. The region comes only from RegionPickActivity through
 * onActivityResult, and saving is refused until one is set. When the server replies from the save
 * or update endpoint, the "flag" extra decides what follows: return a result, open
 * OrderSettleActivity, or just close.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.view.ToastView;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Address;
import com.zendenex.star.service.AddressService;

public class NewAddressActivity extends BaseActivity implements BizResponse {

	/** 标题相关 */
	private TextView add;
	private TextView title;
	private ImageView back;

	/** 其他变量 */
	private EditText name, tel, detail;
	private TextView address;
	/**
	 * -1 means no region has been chosen, and the add button checks this before submitting. Edit
	 * mode starts from old.area instead.
	 */
	private Long regionId = -1l;

	/**
	 * 1 returns a result to the caller, 2 opens the order settlement screen, and any other value
	 * just closes; it is 0 when the extra is missing.
	 */
	private int flag;

	private AddressService addressModel;
	private CheckBox check_default;
	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_address);

		flag = getIntent().getIntExtra("flag", 0);
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);

		// 标题
		title = (TextView) findViewById(R.id.top_view_text);
		check_default = (CheckBox) findViewById(R.id.check_default);
		title.setText("新增地址");
		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 得到页面中的控件
		name = (EditText) findViewById(R.id.add_address_name);
		tel = (EditText) findViewById(R.id.add_address_telNum);
		address = (TextView) findViewById(R.id.add_address_address);
		detail = (EditText) findViewById(R.id.add_address_detail);
		add = (TextView) findViewById(R.id.add_address_add);
		addressModel = new AddressService(this);
		addressModel.addBizResponseListener(this);
		// 从地址列表点进来：编辑这个地址
		final Address old = JSON.parseObject(getIntent().getStringExtra("address"), Address.class);
		if (old != null) {
			title.setText("编辑地址");
			name.setText(old.consignee);
			// The mobile number is preferred, and the landline is used only when mobile is null.
			tel.setText(old.mobile != null ? old.mobile : old.tel);
			detail.setText(old.address);
			address.setText(old.areaName);
			regionId = old.area;
			// isDefault is a nullable Boolean, and null counts as not default.
			check_default.setChecked(old.isDefault != null && old.isDefault);
		}

		address.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 选择地址
				Intent intent = new Intent(NewAddressActivity.this,
						RegionPickActivity.class);
				// Request code 1 is the only one onActivityResult handles.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.my_scale_action,
						R.anim.my_alpha_action);
			}
		});

		// 为添加按钮加监听
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 得到用户输入的数据
				String consignee = name.getText().toString();
				String telNum = tel.getText().toString();
				String address = detail.getText().toString();
				Resources res = getBaseContext().getResources();
				String nameText = res.getString(R.string.add_name);
				String addtel = res.getString(R.string.add_tel);
				String adda = res.getString(R.string.add_address);
				String con = res.getString(R.string.confirm_address);

				// 验证姓名
				if ("".equals(consignee)) {
					ToastView toast = new ToastView(NewAddressActivity.this, nameText);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					NewAddressActivity.this.name.requestFocus();
				}
				// 验证电话号码
				else if ("".equals(telNum)) {
					ToastView toast = new ToastView(NewAddressActivity.this, addtel);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					NewAddressActivity.this.tel.requestFocus();
				}
				// 验证详细地址
				else if ("".equals(address)) {
					ToastView toast = new ToastView(NewAddressActivity.this, adda);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					NewAddressActivity.this.detail.requestFocus();
				}
				// 验证地址
				else if (regionId == -1l) {
					ToastView toast = new ToastView(NewAddressActivity.this, con);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// 选择地址
					Intent intent = new Intent(NewAddressActivity.this,
							RegionPickActivity.class);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.my_scale_action,
							R.anim.my_alpha_action);
				} else if (old != null) { // 保存修改
					// The phone text is passed for two arguments. An edit keeps the existing
					// zipcode, while a new address sends an empty one.
					addressModel.addressUpdate(old.id, consignee, telNum, telNum, old.zipcode, address, regionId, check_default.isChecked());
				} else { // 验证成功，提交新地址
					addressModel.addAddress(consignee, telNum, telNum, "",address, regionId, check_default.isChecked());
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == 1) && (data != null)) {
			// If the picker returns no id this becomes -1, which blocks saving again.
			regionId = data.getLongExtra("regionId", -1);
			// The full region name replaces whatever the address field showed before.
			StringBuffer sbf = new StringBuffer();
			sbf.append(data.getStringExtra("fullRegionName"));
			address.setText(sbf.toString());
		}
	}

	// 处理返回数据的回调函数
	public void OnMessageResponse(String url, Response response , AjaxStatus status) {
		// Create and update replies are handled the same way.
		if(url.endsWith("/receiver/save.jhtm") || url.endsWith("/receiver/update.jhtm")){
			// With flag 1, the caller gets RESULT_OK with an "ok" extra.
			if (flag == 1) {
				Intent intent = new Intent();
				intent.putExtra("ok", "ok");
				setResult(RESULT_OK, intent);
				finish();
			} else if (flag == 2) {
				// 添加收货人成功后跳到OrderSettleActivity
				Intent intent = new Intent(NewAddressActivity.this, OrderSettleActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
	}
}
