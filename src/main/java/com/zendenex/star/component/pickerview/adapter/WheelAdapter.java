/*
 * Generic item source for a wheel: counts items, fetches one by index, finds an item's index.
 */
package com.zendenex.star.component.pickerview.adapter;

/**
 * 滚轮接口
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}
