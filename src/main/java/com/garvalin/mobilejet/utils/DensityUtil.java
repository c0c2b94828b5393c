/*
 * Converts dip values to pixels using the density from the application's display metrics.
 */
package com.garvalin.mobilejet.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public  class DensityUtil {
	

		private static float scale = 0;
		private static DisplayMetrics dm;

		// 此法可以根据屏幕的密度和分辨率共用
		private static void init(Context context) {
			if (context != null) {
				dm = context.getApplicationContext().getResources().getDisplayMetrics();
				scale = dm.density;
			}
		}

		/**
		 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
		 * 
		 * @param context
		 * @param dipValue
		 * @return
		 */
		public static int dip2px(Context context, float dipValue) {
			// Density is read again on every call; with a null context the last stored scale is
			// used, which is 0 before any read and gives 0 px. Adding 0.5 before truncation rounds
			// the result, for example 10 dip at 1.5 becomes 15.
			init(context);
			// scale：屏幕的像素密度比
			return (int) (dipValue * scale + 0.5f);
		}


}
