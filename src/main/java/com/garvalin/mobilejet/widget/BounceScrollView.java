/*
 * A ScrollView that, when built with XML attributes, always allows overscroll effects and sets its
 * fading edge length to zero; the code-only constructor keeps the defaults.
 */
package com.garvalin.mobilejet.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {

	public BounceScrollView(Context context) {
		super(context);
	}
	
	@SuppressLint("NewApi")
	public BounceScrollView(Context context,AttributeSet attrs) { 
		super(context, attrs);
		setOverScrollMode(ScrollView.OVER_SCROLL_ALWAYS);
		// 去除边缘阴影
		setFadingEdgeLength(0);
	}
}
