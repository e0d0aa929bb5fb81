/*
 * A line of an order: product identity (sn, name, brand), thumbnail, point cost and quantity, held
 * in plain accessors.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 订单项
 */
public class AppOrderItem extends Model {

	private Long id;
	private String sn;
	private String name;
	private String brandName;
	private String thumbnail;
	/**
	 * point and quantity are stored as given; neither has a default, so both start null, and the
	 * class computes no line total from them.
	 */
	private Long point;
	private Integer quantity;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Long getPoint() {
		return point;
	}

	public void setPoint(Long point) {
		this.point = point;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
}
