/*
 * Lists the user's addresses from AddressService and lets each row pick, set as default or delete
 * an address. onResume asks the service for the list every time the screen appears. When the list
 * reply arrives, OnMessageResponse calls setAddress, which either shows an empty-state background
 * or builds an adapter over the service's list. Row actions reach the activity as Messages on
 * messageHandler, which the adapter holds as parentHandler. For default and delete, the request
 * goes to the server and the adapter's list is changed at once, without waiting for a reply.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.external.activeandroid.query.Select;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.view.ToastView;
import com.zendenex.star.R;
import com.zendenex.star.adapter.AddressListAdapter;
import com.zendenex.star.protocol.Address;
import com.zendenex.star.service.AddressService;

import java.util.List;

public class AddressListActivity extends BaseActivity implements BizResponse {

	private ListView listView;
	private Button add;
	private ImageView back;
	private ImageView bg;
	private AddressListAdapter addressManageAdapter;
	private AddressService addressModel;
	public Handler messageHandler;
	/**
	 * Read from the launching intent's "flag" extra, 0 when absent, and handed unchanged to each
	 * new adapter.
	 */
	public int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		flag = getIntent().getIntExtra("flag", 0);

		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		add = (Button) findViewById(R.id.address_manage_add);
		listView = (ListView) findViewById(R.id.address_manage_list);
		bg = (ImageView) findViewById(R.id.address_list_bg);
		add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddressListActivity.this, NewAddressActivity.class);
				AddressListActivity.this.startActivity(intent);
			}
		});
		addressModel = new AddressService(this);
		addressModel.addBizResponseListener(this);
		// The Handler is created in onCreate, so its messages are handled on the UI thread, where
		// it is safe to touch the adapter and views.
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The picked address goes back to the caller as a fastjson string under "address",
				// and the caller must parse it back into an Address.
				if (msg.what == 1) { // Select the address
					final Address address = (Address) msg.obj;
					Intent intent = new Intent();
					intent.putExtra("address", JSON.toJSONString(address));
					setResult(RESULT_OK, intent);
					finish();
				} else if (msg.what == 2) { // default address Settings
					String address_id = (String) msg.obj;
					// After the server request, every local row is rewritten so that only the row
					// whose id string equals address_id is marked default. If no row matches,
					// every row is cleared.
					addressModel.addressDefault(address_id);
					for (Address address : addressManageAdapter.list) {
						if (address.id.toString().equals(address_id)) {
							address.isDefault = true;
						} else {
							address.isDefault = false;
						}
					}
					addressManageAdapter.notifyDataSetChanged(); // Notify the adapter to refresh data
				} else if (msg.what == 3) { // delete the address
					Address deleteAddress = (Address) msg.obj;
					// A default address is never removed. A toast explains this instead, and
					// nothing is sent to the server.
					if (!deleteAddress.isDefault) {
						addressModel.addressDelete(deleteAddress.id.toString());
						// Only the first matching row is removed, and the loop stops there.
						for (int i = 0; i < addressManageAdapter.list.size(); i++) {
							if (addressManageAdapter.list.get(i).id == deleteAddress.id) {
								addressManageAdapter.list.remove(i);
								break;
							}
						}
						addressManageAdapter.notifyDataSetChanged();
					} else {
						Resources resources = getBaseContext().getResources();
						String mAddressList = resources.getString(R.string.can_not_delete);
						ToastView toast = new ToastView(AddressListActivity.this, mAddressList);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		};
	}

	public void setAddress() {
		// An empty reply hides the list and shows the background image. The old adapter, if any,
		// stays in place but is not visible.
		if (addressModel.addressList.size() == 0) { // Did not receive the address
			listView.setVisibility(View.GONE);
			Resources resources = getBaseContext().getResources();
			String mAddressList = resources.getString(R.string.non_address);
			ToastView toast = new ToastView(AddressListActivity.this, mAddressList);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			bg.setVisibility(View.VISIBLE);
		} else {
			bg.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A fresh adapter is built on every list reply. parentHandler is set right after it,
			// so rows can send messages from the first tap.
			addressManageAdapter = new AddressListAdapter(this, addressModel.addressList, flag);
			listView.setAdapter(addressManageAdapter);
			addressManageAdapter.parentHandler = messageHandler;
		}
	}

	/**
	 * Fetching again on every resume makes an address added in NewAddressActivity show up when the
	 * user returns.
	 */
	protected void onResume() {
		super.onResume();
		
		addressModel.getAddressList();
	}

	@Override
	public void OnMessageResponse(String url, Response response, AjaxStatus status) {
		// Only the list reply redraws the screen; replies to default and delete requests are
		// ignored here.
		if (url.endsWith("/receiver/list.jhtm")) {
			setAddress();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no address.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads every Address row stored in the local ActiveAndroid table, not the list held by the
	 * service.
	 */
	public static List<Address> getAll() {
		return new Select().from(Address.class).execute();
	}

}
