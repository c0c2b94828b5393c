/*
 * Application subclass holding fixed external-storage paths: a module root folder plus its Temp
 * and CACHE subfolders, each ending in a slash.
 */
package com.garvalin.mobilejet.bmfw.utils;

import android.app.Application;
import android.os.Environment;

public class AppContext extends Application {

	public final static String APP_FILE = Environment.getExternalStorageDirectory()+"/mobilejet/bldmodule/";
	
	public final static String TEMP_FILE = APP_FILE+"Temp/";
	public final static String JSON_FILE = APP_FILE+"CACHE/";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
