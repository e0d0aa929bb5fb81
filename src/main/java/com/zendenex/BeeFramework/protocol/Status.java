/*
 * Status block of a server reply: a succeed flag plus an error code and description.
 */
package com.zendenex.BeeFramework.protocol;

public class Status {

	public int succeed;
	public String error_code;
	public String error_desc;
}
