/*
 * A response that carries a Status and the member's point total. getStatus fulfils the Response
 * interface, and point is null until set.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;

/**
 * 会员积分
 */
public class PointResponse extends Model implements Response {

	private Status status;
	private Long point;

	@Override
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Long getPoint() {
		return point;
	}

	public void setPoint(Long point) {
		this.point = point;
	}
}
