/*
 * Holds an SMS auth code's countdown value and id as plain ints; both are 0 until set, and the
 * class has no other logic.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

public class AppSmsAuthCode extends Model{
	
	private int countDown;
	private int id;
	public int getCountDown() {
		return countDown;
	}
	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	} 
	

}
