// Stand-in for the Umeng social share SDK (not on any registry): a share image by URL; never loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {
	}
}
