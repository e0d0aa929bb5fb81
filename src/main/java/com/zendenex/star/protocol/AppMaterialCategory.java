/*
 * A material category with an id, a name and a quantity that starts at 0. Nothing here computes
 * the count from materials; it is only set through setQuantity.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 材料分类
 */
public class AppMaterialCategory extends Model {

	private Long id;
	private String name;
	private Integer quantity = 0;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
}
