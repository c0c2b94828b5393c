// Stand-in for the Sina Weibo SDK (not on any registry): SSO never starts, so there is no answer
// to pass on.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
