/*
 * Wraps the server's address-book and region requests. Each public method builds a BeeCallback,
 * sets an endpoint path and parameters (every method except region adds the Session singleton
 * serialized to JSON), and sends it through aq. Responses are parsed with fastjson into typed
 * response objects. The base-class callback(url, response, status) decides whether a response is
 * handled; accepted results go into the public fields addressList, regionsList0 or address, and
 * OnMessageResponse passes them on. Requests run asynchronously, so those fields only hold new
 * data once a response has been handled.
 */
package com.zendenex.star.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxStatus;
import com.zendenex.BeeFramework.model.BeeCallback;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Address;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Region;
import com.zendenex.star.protocol.Session;
import com.zendenex.star.protocol.SignalDataResponse;
import com.zendenex.star.protocol.StatusResponse;

import java.util.ArrayList;
import java.util.List;

public class AddressService extends BaseService {
	/**
	 * Replaced as a whole by getAddressList on each accepted response with succeed 1; otherwise it
	 * keeps its previous contents.
	 */
	public ArrayList<Address> addressList = new ArrayList<Address>();
	/**
	 * Holds the children of the region last passed to region; it is emptied on succeed 1 even when
	 * the server sends no data.
	 */
	public ArrayList<Region> regionsList0 = new ArrayList<Region>();
	/**
	 * Set only by getAddressInfo on a response with succeed 1; otherwise it keeps its earlier
	 * value.
	 */
	public Address address;

	public AddressService(Context context) {
		super(context);
	}

	public void getAddressList() {
		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				ListResponse<Address> response = JSON.parseObject(json,
						new TypeReference<ListResponse<Address>>() {
						});

				// When the base callback returns false, neither the list nor the listeners are
				// touched.
				if (AddressService.this.callback(url, response, status)) {
					if (response.status.succeed == 1) {

						// Clearing first means a null or empty data array leaves an empty list,
						// for example when the account has no saved addresses.
						addressList.clear();
						List<Address> data = response.data;
						if (data != null && data.size() > 0) {
							addressList.addAll(data);
						}
					}
					// Listeners are told about every accepted response, whether or not succeed is
					// 1, so they need to check response.status themselves.
					OnMessageResponse(url, response, status);
				}
			}
		};
		// The list request sends only the serialized session, with no other parameters.
		cb.url("/receiver/list.jhtm").type(String.class)
				.param("session", JSON.toJSONString(Session.getInstance()));
		// aq.progress shows this dialog, with the hold_on text, while the request runs.
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext
				.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);

	}

	public void addAddress(String consignee, String tel, String mobile,
			String zipcode, String address, Long area, boolean isDefault) {
		BeeCallback<String> cb = new BeeCallback<String>() {

			@SuppressWarnings("unused")
			@Override
			public void callback(String url, String json, AjaxStatus status) {

				SignalDataResponse<Address> response = JSON.parseObject(json,
						new TypeReference<SignalDataResponse<Address>>() {
						});

				// Once the base callback accepts the response, listeners receive it whether
				// succeed is 1 or not.
				if (AddressService.this.callback(url, response, status)) {
					if (response.status.succeed == 1) {
						OnMessageResponse(url, response, status);
					} else {
						OnMessageResponse(url, response, status);
					}
				}

			}
		};
		// The form values are copied into a new Address with no id, and that object is sent as
		// JSON in the address parameter.
		Address add = new Address();
		add.consignee = consignee;
		add.tel = tel;
		add.mobile = mobile;
		add.zipcode = zipcode;
		add.address = address;
		add.area = area;
		add.isDefault = isDefault;
		cb.url("/receiver/save.jhtm").type(String.class)
				.param("address", JSON.toJSONString(add))
				.param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext
				.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	/**
	 * Asks for the child regions of regionId. It sends no session and shows no progress dialog.
	 */
	public void region(Long regionId) {

		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ListResponse<Region> response = JSON.parseObject(json,
						new TypeReference<ListResponse<Region>>() {
						});
				if (AddressService.this.callback(url, response, status)) {
					// On a failed status regionsList0 is left as it was, while listeners are still
					// notified.
					if (response.status.succeed == 1) {
						List<Region> regions = response.data;
						regionsList0.clear();
						if (regions != null && regions.size() > 0) {
							regionsList0.clear();
							for (int i = 0; i < regions.size(); i++) {
								Region region = regions.get(i);
								regionsList0.add(region);
							}
						}
						OnMessageResponse(url, response, status);

					} else {
						OnMessageResponse(url, response, status);
					}
				}

			}
		};
		cb.url("/area/children.jhtm").type(String.class)
				.param("regionId", regionId);
		aq.ajax(cb);
	}

	public void getAddressInfo(Long address_id) {
		BeeCallback<String> cb = new BeeCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {

				// Any exception from parsing or from a listener is caught and printed, so a
				// malformed body leads to no notification.
				try {

					SignalDataResponse<Address> response = JSON.parseObject(
							json,
							new TypeReference<SignalDataResponse<Address>>() {
							});

					if (AddressService.this.callback(url, response, status)) {
						// Only responses with succeed 1 reach listeners here. A failed lookup
						// leaves address unchanged and notifies no one.
						if (response.status.succeed == 1) {
							address = response.data;
							OnMessageResponse(url, response, status);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		cb.url("/receiver/info.jhtm").type(String.class)
				.param("id", address_id)
				.param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext
				.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);

	}

	public void addressDefault(String address_id) {

		BeeCallback<String> cb = new BeeCallback<String>() {


			@Override
			public void callback(String url, String json, AjaxStatus status) {

				try {
					StatusResponse response = JSON.parseObject(json,
							StatusResponse.class);

					if (AddressService.this.callback(url, response, status)) {
						// StatusResponse exposes its status through getStatus(). No local state is
						// updated, so addressList shows the new default only after getAddressList
						// runs again.
						if (response.getStatus().succeed == 1) {
							OnMessageResponse(url, response, status);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		cb.url("/receiver/setDefault.jhtm").type(String.class)
				.param("id", address_id)
				.param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext
				.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

	public void addressDelete(String address_id) {

		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				try {
					StatusResponse response = JSON.parseObject(json,
							StatusResponse.class);

					if (AddressService.this.callback(url, response, status)) {
						// The deleted entry stays in addressList until getAddressList is called
						// again.
						if (response.getStatus().succeed == 1) {
							OnMessageResponse(url, response, status);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		cb.url("/receiver/delete.jhtm").type(String.class)
				.param("id", address_id)
				.param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext
				.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);

	}

	public void addressUpdate(Long address_id, String consignee, String tel,
			String mobile, String zipcode, String address, Long area,
			boolean isDefault) {

		BeeCallback<String> cb = new BeeCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				try {

					SignalDataResponse<Address> response = JSON.parseObject(
							json,
							new TypeReference<SignalDataResponse<Address>>() {
							});

					if (AddressService.this.callback(url, response, status)) {
						if (response.getStatus().succeed == 1) {
							OnMessageResponse(url, response, status);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// Builds the same JSON as addAddress but also sets id, which tells update.jhtm which
		// stored address to replace.
		Address add = new Address();
		add.consignee = consignee;
		add.tel = tel;
		add.mobile = mobile;
		add.zipcode = zipcode;
		add.address = address;
		add.area = area;
		add.id = address_id;
		add.isDefault = isDefault;
		cb.url("/receiver/update.jhtm").type(String.class)
				.param("address", JSON.toJSONString(add))
				.param("session", JSON.toJSONString(Session.getInstance()));
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext
				.getResources().getString(R.string.hold_on));
		aq.progress(pd.mDialog).ajax(cb);
	}

}
