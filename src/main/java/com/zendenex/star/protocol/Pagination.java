/*
 * Paging request whose count and page start at 20 and 1 in the constructor.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

public class Pagination extends Model {

	public int count;
	public int page;

	public Pagination() {
		count = 20;
		page = 1;
	}
}
