package com.garvalin.mobilejet.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * widget.wheel.WheelView 的数据来源：每一项是一个视图。
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/** 返回第 index 项的视图，convertView 可为 null */
	View getItem(int index, View convertView, ViewGroup parent);
}
