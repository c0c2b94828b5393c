/*
 * Wraps android.util.Log so messages print only when the private gate flag is true; it starts
 * false and nothing here changes it, so every call is silent as written.
 */
package com.garvalin.mobilejet.log;

import android.util.Log;

/**
 * 日志控制管理模块
 *
 */
public class JETLog {
	
	/**
	 * 日志控制开关
	 */
	private static boolean gate = false;
	
	public final static void i(String tag, String msg) {
		if (gate) {
			Log.i(tag, msg);
		}
	}
	
	public final static void d(String tag, String msg) {
		if (gate) {
			Log.d(tag, msg);
		}
	}
	
	public final static void w(String tag, String msg) {
		if (gate) {
			Log.w(tag, msg);
		}
	}
	
	public final static void e(String tag, String msg) {
		if (gate) {
			Log.e(tag, msg);
		}
	}
}
