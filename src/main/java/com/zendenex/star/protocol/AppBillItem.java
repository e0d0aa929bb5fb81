/*
 * One line of a bill, either a catalogue material or a custom entry. It holds display fields, a
 * count and an optional linked AppMaterial.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 清单项
 */
public class AppBillItem extends Model {

	private Long id;
	private Long rootCatId; // 所属根分类，-2 为自定义
	private String sn; // 自定义项为空
	private String name;
	private String spec;
	private String image;
	/**
	 * Defaults to 0 so a new line counts as none, but setQuantity accepts null, so readers should
	 * still check for null.
	 */
	private Integer quantity = 0;
	/**
	 * Linked material; its own quantity is separate from this line's quantity, and nothing here
	 * copies one into the other.
	 */
	private AppMaterial material;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRootCatId() {
		return rootCatId;
	}

	public void setRootCatId(Long rootCatId) {
		this.rootCatId = rootCatId;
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

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public AppMaterial getMaterial() {
		return material;
	}

	public void setMaterial(AppMaterial material) {
		this.material = material;
	}
}
