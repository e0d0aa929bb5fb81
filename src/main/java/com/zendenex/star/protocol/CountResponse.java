/*
 * Response carrying a single count plus the Status returned by getStatus. The count is a boxed
 * Long and stays null if never set, so check it before unboxing.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;

public class CountResponse extends Model implements Response {

	private Long count;
	private Status status;
	
	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	@Override
	public Status getStatus() {
		return this.status;
	}

	public void setStatus(Status status){
		this.status = status;
	}
}
