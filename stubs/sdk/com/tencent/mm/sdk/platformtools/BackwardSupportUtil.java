// Stand-in for the WeChat (Tencent mm) SDK (not on any registry): its bitmap helpers, done with
// the platform's BitmapFactory; a failed download gives null.
package com.tencent.mm.sdk.platformtools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.graphics.Bitmap;

public class BackwardSupportUtil {
	public static class BitmapFactory {
		public static Bitmap decodeStream(InputStream stream) {
			return android.graphics.BitmapFactory.decodeStream(stream);
		}

		public static Bitmap getBitmapFromURL(String url) {
			try {
				InputStream in = new URL(url).openStream();
				try {
					return android.graphics.BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
		}
	}
}
