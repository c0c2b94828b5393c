// Stand-in for the Sina Weibo SDK (not on any registry): authorisation answers as a user who
// cancelled.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(WeiboAuthListener listener) {
		listener.onCancel();
	}
}
