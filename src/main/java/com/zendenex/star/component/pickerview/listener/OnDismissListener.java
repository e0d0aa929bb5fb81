/*
 * Single-method callback that hands one untyped Object to its implementer.
 */
package com.zendenex.star.component.pickerview.listener;

/**
 * 选择弹出窗口关闭监听接口
 */
public interface OnDismissListener {
    public void onDismiss(Object o);
}
