/*
 * Single-method callback that receives a selected wheel item's int index.
 */
package com.zendenex.star.component.pickerview.listener;

/**
 * wheel监听
 */
public interface OnItemSelectedListener {

    public void onItemSelected(int index);
}
