/*
 * An Application subclass that holds storage path constants and checks whether a home-screen
 * shortcut exists. hasShortcut finds a running launcher process, queries that launcher's favorites
 * provider for the given title, and reads a non-empty result as present.
 */
package com.garvalin.mobilejet.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.util.List;

/**
 * Application全局
 */
public class AppContext extends Application{

	/**
	 * Built once when the class loads; the Temp, Order and CACHE folders sit below this folder,
	 * for example APP_FILE followed by "Temp/".
	 */
	public static final String APP_FILE =Environment.getExternalStorageDirectory()+"/mobilejet/";
	public static final String TEMP_FILE = APP_FILE+"Temp/";
	public static final String ORDER_FILE = APP_FILE+"Order/";
	public static final String JSON_FILE = APP_FILE+"CACHE/";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 返回系统桌面的包名 如 一般手机桌面包名为 com.android.launcher2
	 * @param context
	 * @return
	 */
	private static String getLauncherPkgName(Context context){
		ActivityManager activityManager = (ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo info:list){
			String name = info.processName;
			// Returns the first running process whose name contains both "launcher" and "android",
			// such as "com.android.launcher2"; if no process matches, it returns null and
			// hasShortcut then reports false.
			if(name.contains("launcher")&&name.contains("android")){
				return name;
			}
		}
		return null;
	}

	/**
	 * 判断桌面快捷方式的存在性
	 * @param context  上下文
	 * @param lableName  获取label作为快捷名称
	 * @return true 已经添加了  false没有添加
	 */
	public static final boolean hasShortcut(final Context context,String lableName) {
		String launcherPkgName=getLauncherPkgName(context);

		if(launcherPkgName == null){
			return false;
		}

		String url="content://"+launcherPkgName+".settings/favorites?notify=true";
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;

		try {
			cursor = resolver.query(Uri.parse(url), null, "title=?",new String[]{lableName}, null);
			// If the launcher's own provider gives no cursor, it tries the launcher2 authority
			// once, unless that was the provider already tried.
			if(cursor==null&&!launcherPkgName.equals("com.android.launcher2")){
				cursor = resolver.query(Uri.parse("content://com.android.launcher2.settings/favorites?notify=true"), null, "title=?",new String[]{lableName}, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		if (cursor!=null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}else{
			// When no cursor could be obtained, including when a query threw, the shortcut is
			// reported as present; false is returned only when a readable result has zero rows.
			return true;
		}
		return false;


	}

}
