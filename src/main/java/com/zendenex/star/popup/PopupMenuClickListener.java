/*
 * Callback that receives the zero-based index of the tapped PopupMenu entry.
 */
package com.zendenex.star.popup;

public interface PopupMenuClickListener
{
	public void onClick(int index);
}
