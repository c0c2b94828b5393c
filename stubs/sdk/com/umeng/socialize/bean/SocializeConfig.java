// Stand-in for the Umeng social share SDK (not on any registry): share panel settings, all ignored
// because the stand-in never shows a panel.
package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public void supportQQPlatform(Activity activity, boolean needSso, String targetUrl) {
	}

	public void supportWXPlatform(Activity activity, String appId, String targetUrl) {
	}

	public void supportWXCirclePlatform(Activity activity, String appId, String targetUrl) {
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}
}
