/*
 * Response holding AppExpressDtl entries in data, which the constructor sets to an empty list,
 * plus a shipping_name string and the Status returned by getStatus.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;

import java.util.ArrayList;

/**
 * Express Info
 */

public class OrderExpressResponse extends Model implements Response{
	public Status status;	
	public String shipping_name;

	public ArrayList<AppExpressDtl> data ;
	
	public OrderExpressResponse () {
		data 		= new ArrayList<AppExpressDtl>();	
	}	
	
	@Override
	public Status getStatus() {
		return status;
	}

}
