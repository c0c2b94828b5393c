/*
 * Grid that measures tall enough to show all of its rows, so an enclosing scroll container does
 * the scrolling instead of the grid.
 */
package com.garvalin.mobilejet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不自行滚动的 GridView：高度撑开到全部行，用在 ScrollView 里。
 */
public class JetdGridView extends GridView {

	public JetdGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the measure spec's size bits, and AT_MOST makes GridView
		// measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
