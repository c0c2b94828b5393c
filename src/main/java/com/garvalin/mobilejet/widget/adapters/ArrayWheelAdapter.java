/*
 * Wheel adapter over an array that shows each element's toString in a TextView built in code.
 */
package com.garvalin.mobilejet.widget.adapters;

import android.content.Context;

/**
 * 数组滚轮适配器，每项显示 toString()。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Elements are expected to be non-null; getItem has already checked the index range.
		return items[index].toString();
	}
}
