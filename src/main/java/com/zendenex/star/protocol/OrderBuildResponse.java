/*
 * Response carrying a Status, a default Address, a list of AppOrderInfo and a balancePoint value
 * as public fields. No constructor sets any of them, so orders and balancePoint are null until
 * assigned.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;

import java.util.List;

public class OrderBuildResponse extends Model implements Response {
	
	public Status		status;
	public Address defaultAddress;
	
	public  List<AppOrderInfo> orders;
	
	public Long balancePoint;

	@Override
	public Status getStatus() {
		return status;
	}



}
