/*
 * Generic response holding one data value of type T and a Status; the empty constructor leaves
 * both null, so check data before use.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;

public class SignalDataResponse<T> extends Model implements Response {

	public Status status;
	public T data;
	
    public SignalDataResponse() {
		
	}

	@Override
	public Status getStatus() {
		return status;
	}
}
