/*
 * A response that carries only a Status, kept in a public field that getStatus returns as is.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;

public class StatusResponse extends Model implements Response {

	public Status status;

	@Override
	public Status getStatus() {
		return status;
	}
}
