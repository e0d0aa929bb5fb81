/*
 * Holds a materials bill: who receives it (consignee and phone), where it goes (area, community,
 * address), when it was made, a share link, and its item lines. Every field is set and read
 * through plain accessors, and none is derived from another.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 清单
 */
public class AppBill extends Model {

	private Long id;
	private Date createDate;
	private String consignee;
	private String phone;
	/**
	 * areaId and areaName are stored separately; nothing here keeps them in step.
	 */
	private Long areaId;
	private String areaName;
	private String communityName;
	private String address;
	/**
	 * Link used when the bill is shared; returned as stored and null until set.
	 */
	private String shareUrl;
	/**
	 * Starts as an empty list, so a new bill has no items rather than null. The getter hands out
	 * the live list, so adding to it changes this bill. The setter replaces the reference and
	 * accepts null.
	 */
	private List<AppBillItem> appBillItems = new ArrayList<AppBillItem>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public List<AppBillItem> getAppBillItems() {
		return appBillItems;
	}

	public void setAppBillItems(List<AppBillItem> appBillItems) {
		this.appBillItems = appBillItems;
	}
}
