/*
 * Generic response holding a page of items of type T, the Status and Paginated info in public
 * fields. The constructor makes data an empty list, while status and paginated stay null until
 * assigned.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;

import java.util.ArrayList;
import java.util.List;

public class ListResponse<T> extends Model implements Response {

	public Status				status;
	public List <T>				data;	
	public Paginated	   		paginated;
	
	public ListResponse () {
		data 		= new ArrayList<T>();	
	}
	
	@Override
	public Status getStatus() {
		return status;
	}
}
