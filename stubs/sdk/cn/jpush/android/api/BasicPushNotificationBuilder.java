// Stand-in for the JPush SDK (not on any registry): the basic notification style; no notification
// is ever shown, so the settings are only kept.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;

	public BasicPushNotificationBuilder(Context context) {
	}
}
