// Stand-in for the Umeng social share SDK (not on any registry): what every share content accepts;
// nothing is kept since nothing is ever shared.
package com.umeng.socialize.media;

public class BaseShareContent {
	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setAppWebSite(String url) {
	}

	public void setShareImage(UMImage image) {
	}
}
