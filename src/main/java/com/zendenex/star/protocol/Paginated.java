/*
 * Paging info with count, total and more; hasMore is true only when more is above zero.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

public class Paginated extends Model {

	public int count;
	public int total;
	public int more;

	public boolean hasMore() {
		return more > 0;
	}
}
