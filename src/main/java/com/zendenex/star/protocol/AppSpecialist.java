/*
 * A service specialist with id, name, phone and score. The score is a boxed Float that stays null
 * until set.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 服务专员（管家）
 */
public class AppSpecialist extends Model {

	private Long id;
	private String name;
	private String phone;
	private Float score;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}
}
