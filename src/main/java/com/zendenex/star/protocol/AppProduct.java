/*
 * A gift product with identity, main image, point cost, market price, brand, owning branch company
 * and gallery images. All members are plain accessors, and the two list and object fields are
 * returned by reference.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 礼品
 */
public class AppProduct extends Model {

	/**
	 * Sort options for product listings; no field in this class holds one.
	 */
	public enum OrderType {topDesc, pointAsc, pointDesc, salesDesc, dateDesc}

	private Long id;
	private String sn;
	private String name;
	private String image;
	private Long point;
	/**
	 * BigDecimal keeps the price exact in decimal digits, which float or double would not.
	 */
	private BigDecimal marketPrice;
	private AppBrand appBrand;
	/**
	 * Owning branch company as a full AppCompany object, not just an id.
	 */
	private AppCompany company;
	/**
	 * Starts empty; the getter exposes the live list, and the setter replaces the reference.
	 */
	private List<AppProductImage> appProductImages = new ArrayList<AppProductImage>();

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Long getPoint() {
		return point;
	}

	public void setPoint(Long point) {
		this.point = point;
	}

	public BigDecimal getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(BigDecimal marketPrice) {
		this.marketPrice = marketPrice;
	}

	public AppBrand getAppBrand() {
		return appBrand;
	}

	public void setAppBrand(AppBrand appBrand) {
		this.appBrand = appBrand;
	}

	public AppCompany getCompany() {
		return company;
	}

	public void setCompany(AppCompany company) {
		this.company = company;
	}

	public List<AppProductImage> getAppProductImages() {
		return appProductImages;
	}

	public void setAppProductImages(List<AppProductImage> appProductImages) {
		this.appProductImages = appProductImages;
	}
}
