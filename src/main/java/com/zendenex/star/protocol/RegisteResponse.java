/*
 * Response pairing a Status with a Member and a Session in public fields; getStatus reads only
 * status, and all three stay null until assigned.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;

public class RegisteResponse extends Model implements Response {
	
	public Status		status;
	public Member		member;
	public Session		session;
	
	
	@Override
	public Status getStatus() {
		return status;
	}

}
