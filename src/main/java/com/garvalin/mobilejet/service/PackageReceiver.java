/*
 * Listens for package-removed broadcasts and logs each removed package name; when the removed
 * package matches this app's own package name, it stores "1" under "isFirstLogin" in the default
 * shared preferences. Other broadcast actions are ignored.
 */
package com.garvalin.mobilejet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvalin.mobilejet.log.JETLog;

/**
 * 接受其他包的变化
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

			String mePackageName = context.getPackageName();
			// The intent data is a package URI, so its scheme-specific part is the bare package
			// name that is compared below.
			String packageName = intent.getData().getSchemeSpecificPart();

			JETLog.i("Test","mePackageName =" + mePackageName);
			JETLog.i("Test",packageName + " PACKAGE_REMOVED ");

			if(mePackageName.equals(packageName)){
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				// 如果卸载了 就设置没有登陆过
				sp.edit().putString("isFirstLogin", "1").commit();
			}
		}
	}
}
