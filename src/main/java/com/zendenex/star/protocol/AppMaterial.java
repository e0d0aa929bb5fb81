/*
 * A material catalogue entry with spec names, per-spec counts and a total quantity. recalQuantity
 * sets quantity to the sum of the appSpecs counts, so call it after any spec count changes, or
 * quantity stays stale.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 材料
 */
public class AppMaterial extends Model {

	private Long id;
	private String sn;
	private String name;
	private String image;
	/**
	 * specs holds names only, while appSpecs holds counted entries; nothing here keeps the two
	 * lists aligned.
	 */
	private List<String> specs = new ArrayList<String>();
	private List<AppMaterialSpec> appSpecs = new ArrayList<AppMaterialSpec>(); // 客户端按规格记数
	/**
	 * Starts at 0; it changes only through setQuantity or recalQuantity.
	 */
	private Integer quantity = 0;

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

	public List<String> getSpecs() {
		return specs;
	}

	public void setSpecs(List<String> specs) {
		this.specs = specs;
	}

	public List<AppMaterialSpec> getAppSpecs() {
		return appSpecs;
	}

	public void setAppSpecs(List<AppMaterialSpec> appSpecs) {
		this.appSpecs = appSpecs;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	// 按各规格数量重算总数
	public void recalQuantity() {
		// Nulls are skipped: specs with 2, null and 3 give quantity 5, and an empty appSpecs list
		// gives 0. If appSpecs was set to null, the loop throws.
		int total = 0;
		for (AppMaterialSpec spec : appSpecs) {
			if (spec.getQuantity() != null) {
				total += spec.getQuantity();
			}
		}
		quantity = total;
	}
}
