/*
 * Snapshots the default display's metrics of the given Activity once, at construction, and reports
 * the screen height in pixels from that snapshot.
 */
package com.garvalin.mobilejet.widget.time;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {

	private DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/** 屏幕高度，px */
	public int getHeight() {
		return metrics.heightPixels;
	}
}
