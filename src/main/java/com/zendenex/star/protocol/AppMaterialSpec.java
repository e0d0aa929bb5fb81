/*
 * One spec of a material, with its own count and a link back to its AppMaterial;
 * AppMaterial.recalQuantity adds these counts.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 材料规格
 */
public class AppMaterialSpec extends Model {

	private String spec;
	/**
	 * Starts at 0; a null set here is skipped by recalQuantity, not counted.
	 */
	private Integer quantity = 0;
	private AppMaterial material;

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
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
