/*
 * Single-method callback taking the item picture and its start position as an int array.
 */
package com.garvalin.mobilejet.rycg.activity;

import android.graphics.drawable.Drawable;

/**
 * 加入购物车时的飞入动画回调：drawable 为商品图，start_location 为动画起点(窗口坐标)
 */
public interface AnimCallBack {
	void startAnim(Drawable drawable, int[] start_location);
}
