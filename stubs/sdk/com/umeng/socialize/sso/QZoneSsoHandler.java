// Stand-in for the Umeng social share SDK (not on any registry): QQ zone SSO handler, unused.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId) {
	}
}
