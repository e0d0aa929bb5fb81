/*
 * A member's point balance at one branch company. point defaults to 0, so a record that was never
 * filled reads as no points.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 会员在分公司的积分
 */
public class AppMemberCompany extends Model {

	private AppCompany company;
	private Long point = 0L;

	public AppCompany getCompany() {
		return company;
	}

	public void setCompany(AppCompany company) {
		this.company = company;
	}

	public Long getPoint() {
		return point;
	}

	public void setPoint(Long point) {
		this.point = point;
	}
}
