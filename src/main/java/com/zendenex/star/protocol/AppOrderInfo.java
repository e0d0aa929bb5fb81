/*
 * Holds one order's data for the app. This covers receiver and address details, freight and point
 * amounts, item counts, status enums with their display names, express tracking and the order's
 * item list, each in a private field behind a plain getter and setter. The class extends Model and
 * is Serializable, so a whole instance can be serialized with Java serialization. The only logic
 * is getOrderItem, which searches the item list by serial number. Every other member reads or
 * writes one field, so no call order is required.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppOrderInfo extends Model  implements Serializable {


	/**
	 * Fixed serialization id; changing it makes instances serialized before the change fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4078726145893914919L;

	/**
	 * Order states; orderStatusName is a separate string and nothing here keeps it in step with
	 * this enum.
	 */
	public enum OrderStatus {
		unconfirmed, confirmed, completed, cancelled;

	}
	
	public enum CancelReason {
		noReason, infoWrong, noStock, sameCity, other;

	}

	/**
	 * Shipment states, stored apart from orderStatus and from the shipped and return counters; no
	 * code here reconciles them.
	 */
	public enum ShippingStatus {
		unshipped, partialShipment, shipped, partialReturns, returned;

	}

	/**
	 * Delivery choice; its display text lives separately in shippingMethodName.
	 */
	public enum ShippingMethod {
		express, take
	}

	/**
	 * Boxed Long, so it is null until setId is called; unboxing it before then throws
	 * NullPointerException.
	 */
	private Long id;
	private Date createDate;
	private Long areaId;
	private String areaName;

	private Long receiverId;
	private String consignee;
	/**
	 * point and freight are boxed Longs that stay null until set, so arithmetic on their getters
	 * needs a null check.
	 */
	private Long point;
	private Long freight;

	/**
	 * These counters are primitives and default to 0, so an unset value cannot be told apart from
	 * a real zero.
	 */
	private int quantity;
	private int shippedQuantity;
	private int returnQuantity;
	private String address;
	private String zipCode;
	private String phone;
	private String memo;
	/**
	 * Boxed Boolean with three states: null (not set), true or false.
	 */
	private Boolean isAllocatedStock;
	private AppCompany company;
	private String sn;

	/**
	 * Structured latest express entry, kept apart from the free-text trackingInfo below; the two
	 * are set independently.
	 */
	private AppExpressDtl lastExpressInfo;
	// 物流信息
	private String trackingInfo;

	private Boolean isConfirmReceive;
	private Date confirmReceiveDate;
	
	private Boolean isLogicDelete;
	private Date logicDeleteDate;
	/**
	 * Primitive flags default to false; their getters are named isCancelEnable() and similar
	 * rather than getIsCancelEnable().
	 */
	private boolean isCancelEnable;
	private boolean isConfirmReceiveEnable;
	
	private boolean isExpressViewEnable;
	
	

	private OrderStatus orderStatus;
	private String orderStatusName;
	private ShippingStatus shippingStatus;

	private ShippingMethod shippingMethod;
	private String shippingMethodName;

	/**
	 * Starts as an empty list, but setAppOrderItems can replace it with null, which getOrderItem
	 * guards against.
	 */
	private List<AppOrderItem> appOrderItems = new ArrayList<AppOrderItem>();
	
	private CancelReason cancelReason;
	private int weight;	


	public String getTrackingInfo() {
		return trackingInfo;
	}

	public void setTrackingInfo(String trackingInfo) {
		this.trackingInfo = trackingInfo;
	}

	public boolean isCancelEnable() {
		return isCancelEnable;
	}

	public void setCancelEnable(boolean isCancelEnable) {
		this.isCancelEnable = isCancelEnable;
	}

	public CancelReason getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(CancelReason cancelReason) {
		this.cancelReason = cancelReason;
	}

	public AppExpressDtl getLastExpressInfo() {
		return lastExpressInfo;
	}

	public void setLastExpressInfo(AppExpressDtl lastExpressInfo) {
		this.lastExpressInfo = lastExpressInfo;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public Long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(Long receiverId) {
		this.receiverId = receiverId;
	}

	/**
	 * Returns the boxed value, which may be null when the field was never set.
	 */
	public Boolean getIsConfirmReceive() {
		return isConfirmReceive;
	}

	public void setIsConfirmReceive(Boolean isConfirmReceive) {
		this.isConfirmReceive = isConfirmReceive;
	}

	public Date getConfirmReceiveDate() {
		return confirmReceiveDate;
	}

	public void setConfirmReceiveDate(Date confirmReceiveDate) {
		this.confirmReceiveDate = confirmReceiveDate;
	}

	public Boolean getIsLogicDelete() {
		return isLogicDelete;
	}

	public void setIsLogicDelete(Boolean isLogicDelete) {
		this.isLogicDelete = isLogicDelete;
	}
	
	public Date getLogicDeleteDate() {
		return logicDeleteDate;
	}

	public void setLogicDeleteDate(Date logicDeleteDate) {
		this.logicDeleteDate = logicDeleteDate;
	}

	public String getSn() {
		return sn;
	}

	
	public void setSn(String sn) {
		this.sn = sn;
	}

	
	public AppCompany getCompany() {
		return company;
	}

	
	public void setCompany(AppCompany company) {
		this.company = company;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	
	public String getOrderStatusName() {
		return orderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}
	
	public ShippingStatus getShippingStatus() {
		return shippingStatus;
	}

	public void setShippingStatus(ShippingStatus shippingStatus) {
		this.shippingStatus = shippingStatus;
	}

	public Long getFreight() {
		return freight;
	}

	public void setFreight(Long freight) {
		this.freight = freight;
	}

	public Long getPoint() {
		return point;
	}

	public void setPoint(Long point) {
		this.point = point;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	
	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Boolean getIsAllocatedStock() {
		return isAllocatedStock;
	}

	public void setIsAllocatedStock(Boolean isAllocatedStock) {
		this.isAllocatedStock = isAllocatedStock;
	}

	public String getShippingMethodName() {
		return shippingMethodName;
	}

	public void setShippingMethodName(String shippingMethodName) {
		this.shippingMethodName = shippingMethodName;
	}

	public ShippingMethod getShippingMethod() {
		return shippingMethod;
	}

	public void setShippingMethod(ShippingMethod shippingMethod) {
		this.shippingMethod = shippingMethod;
	}


	/**
	 * Returns the stored list itself, not a copy, so adding to or removing from the result changes
	 * this order.
	 */
	public List<AppOrderItem> getAppOrderItems() {
		return appOrderItems;
	}

	/**
	 * Stores the given reference as is; null is accepted.
	 */
	public void setAppOrderItems(List<AppOrderItem> appOrderItems) {
		this.appOrderItems = appOrderItems;
	}
	
	public int getWeight() {
		return weight;
	}


	
	public int getQuantity() {
		return quantity;
	}


	
	public int getShippedQuantity() {
		return shippedQuantity;
	}


	
	public int getReturnQuantity() {
		return returnQuantity;
	}


	/**
	 * Scans the items in order and returns the first whose sn equals itemSN ignoring case, so
	 * "ab12" matches an item with sn "AB12". It returns null when itemSN or the list is null, or
	 * when no item matches. When two items share a serial, only the earlier one is found.
	 */
	public AppOrderItem getOrderItem(String itemSN){
		if(itemSN == null || getAppOrderItems() == null) return null;
		
		for(AppOrderItem item : getAppOrderItems()){
			// Null entries are skipped, and an item with a null sn simply fails to match, because
			// equalsIgnoreCase returns false for a null argument.
			if(item != null && itemSN.equalsIgnoreCase(item.getSn())){
				return item;
			}
		}
		
		return null;
	}
	
	
	public boolean isConfirmReceiveEnable() {
		return isConfirmReceiveEnable;
	}

	public boolean isExpressViewEnable() {
		return isExpressViewEnable;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}


	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}


	public void setShippedQuantity(int shippedQuantity) {
		this.shippedQuantity = shippedQuantity;
	}


	public void setReturnQuantity(int returnQuantity) {
		this.returnQuantity = returnQuantity;
	}


	public void setConfirmReceiveEnable(boolean isConfirmReceiveEnable) {
		this.isConfirmReceiveEnable = isConfirmReceiveEnable;
	}


	public void setExpressViewEnable(boolean isExpressViewEnable) {
		this.isExpressViewEnable = isExpressViewEnable;
	}

}
