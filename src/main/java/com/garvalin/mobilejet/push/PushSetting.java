/*
 * Wraps JPushInterface calls behind a lazily created shared instance. One call sets the alias, one
 * replaces the tag set, and one registers a basic notification style.
 */
package com.garvalin.mobilejet.push;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.garvalin.mobilejet.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 推送设置：别名为用户id，标签为小区id，通知栏样式
 */
public class PushSetting {

	private static PushSetting inPushSetting;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static PushSetting getInPushSetting() {
		if (inPushSetting == null) {
			inPushSetting = new PushSetting();
		}
		return inPushSetting;
	}

	/** 设置别名（标签不变） */
	public void setAlias(Context context, String userId) {
		JPushInterface.setAliasAndTags(context, userId, null);
	}

	/** 以小区id为唯一标签（别名不变）；没有小区时清空标签 */
	public void setTag(Context context, String areaId) {
		Set<String> tags = new HashSet<String>();
		// Whitespace-only ids count as missing. Otherwise the id is added untrimmed.
		if (areaId != null && !"".equals(areaId.trim())) {
			tags.add(areaId);
		}
		JPushInterface.setAliasAndTags(context, null, tags);
	}

	/** 基本通知样式：应用图标，点击后自动消失 */
	public void setStyleBasic(Context context) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		// The launcher icon doubles as the status-bar icon.
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		// Registered under builder id 1.
		JPushInterface.setPushNotificationBuilder(1, builder);
	}
}
