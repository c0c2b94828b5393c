package com.garvalin.mobilejet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetWorkStatusHelper {

	private Context context;

	public NetWorkStatusHelper(Context context) {
		this.context = context;
	}

	/**
	 * 检查网络是否连接
	 */
	public boolean checkNetworkState() {
		return isNetworkAvailable(context);
	}

	public boolean isNetworkAvailable() {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
