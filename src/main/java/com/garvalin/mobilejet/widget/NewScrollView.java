/*
 * Scroll view that leaves mostly horizontal drags to its children and intercepts only when
 * vertical movement dominates.
 */
package com.garvalin.mobilejet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖向拖动的 ScrollView，横向拖动留给里面的翻页控件（如广告条）。
 */
public class NewScrollView extends ScrollView {

	/**
	 * Total absolute movement on each axis since the last DOWN, plus the last point seen.
	 */
	private float xDistance, yDistance, xLast, yLast;

	public NewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			xDistance += Math.abs(ev.getX() - xLast);
			yDistance += Math.abs(ev.getY() - yLast);
			xLast = ev.getX();
			yLast = ev.getY();
			// Compares totals, not the last step: after moves of (10,2) and (3,6), x is 13 and y
			// is 8, so the child keeps the gesture.
			if (xDistance > yDistance) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
