/*
 * Adds nothing to Gallery beyond the two-argument constructor that layout inflation calls.
 */
package com.garvalin.mobilejet.bmfw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 店铺详情里的图片画廊（布局里按全类名声明）。
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
