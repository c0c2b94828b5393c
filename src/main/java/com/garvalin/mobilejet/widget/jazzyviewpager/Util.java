/*
 * Converts dp to whole pixels using the display density; the cast truncates, so 1 dp at density
 * 1.5 gives 1.5 px, returned as 1.
 */
package com.garvalin.mobilejet.widget.jazzyviewpager;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources r, int dp) {
	    DisplayMetrics metrics = r.getDisplayMetrics();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	    return (int) px;
	}
}
