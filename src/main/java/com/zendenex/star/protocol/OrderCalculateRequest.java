/*
 * Request holding a list of AppOrderInfo, a Session and a receiver Address as public fields, all
 * null until set.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.List;

public class OrderCalculateRequest extends Model{

	public  List<AppOrderInfo> orders;
	public Session		session;
	public Address receiver;
}
