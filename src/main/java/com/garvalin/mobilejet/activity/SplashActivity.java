/*
 * Shows a splash image, then routes to a guide or area-selection screen and closes once the screen
 * has stayed in the foreground and the inherited network check passes. The image is a URL cached
 * in default shared preferences or, failing that, a bundled drawable; a background task fetches a
 * fresh URL, caches it and redisplays it. mHandler's message 0 is the one navigation timer:
 * onResume arms it for three seconds, connectivity broadcasts while resumed re-arm it for one
 * second, and onPause cancels it.
 */
package com.garvalin.mobilejet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Splash;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.AppContext;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

	/**
	 * A message only navigates when the network check passes; otherwise nothing happens until a
	 * later connectivity change schedules another attempt.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(checkNetworkAvailable()){
				goHome();
			}
		};
	};
	private SharedPreferences preferences;
	private String appName;
	/**
	 * Read once in onCreate; goHome uses this copy, so a change to "area_id" during the splash is
	 * not seen.
	 */
	private String areaId;
	private String preSplashUrl;
	private ImageView ivBackground;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private NetStateReceiver netStateReceiver;
	/**
	 * True between onResume and onPause; the receiver checks it so navigation is never scheduled
	 * while the screen is in the background.
	 */
	private boolean isOnResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.updateOnlineConfig(this);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		areaId = preferences.getString("area_id", null);

		setContentView(R.layout.splash);

		appName = getString(R.string.app_name);
		if (!AppContext.hasShortcut(this, appName)) {
			createShortCut();
		}
		ivBackground = (ImageView) findViewById(R.id.iv_background);
		// Same key that onFinishLoadData writes, so a URL fetched on one launch is shown at once
		// on the next.
		preSplashUrl = preferences.getString("splashUrl", null);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		preInit();
		LoadSplashTask task = new LoadSplashTask();
		task.execute("");
	}
	private void preInit(){
		imageLoader = ImageLoader.getInstance();
		options = InitImageviewConfig.getSplashImageOptions();
		Resources res = getResources();
		if(preSplashUrl != null && !"".equals(preSplashUrl)){
			imageLoader.displayImage(preSplashUrl, ivBackground, options);
		}else{
			if(res != null){
				Drawable darawable = res.getDrawable(R.drawable.ic_splash);
				if(darawable != null)
					ivBackground.setImageDrawable(darawable);
			}
			 
		}
		
		netStateReceiver = new NetStateReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netStateReceiver, filter);
		
	}
	
	private class NetStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ){
				if(isOnResume){
					// Removing first keeps at most one pending message, so a burst of broadcasts
					// still yields one goHome call, each pushing it a second later.
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
				
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		JETLog.d("SplashActivity", "onResume");
		JPushInterface.onResume(this);
		isOnResume = true;
		// Returning to the screen restarts the three-second wait instead of adding a second timer.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		isOnResume = false;
		// Cancelling here stops goHome, and the activity start inside it, from running after the
		// splash leaves the foreground.
		mHandler.removeMessages(0);
		JETLog.d("SplashActivity", "onPause");
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		if(netStateReceiver != null){
			unregisterReceiver(netStateReceiver);
		}
		super.onDestroy();
	}

	private void goHome() {
		// A blank or whitespace-only area id falls to the first-login check: "-1" (the default
		// when the key is absent) or "1" opens GuideActivity, "0" opens AreaSelectActivity, and
		// any other stored value opens neither.
		if (areaId != null && !"".equals(areaId.trim())) {
			openActivity(AreaSelectActivity.class);
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
			String lframe = "isFirstLogin";
		    String isFirstLogin = prefs.getString(lframe, "-1");
		    if ("-1".equals(isFirstLogin) || "1".equals(isFirstLogin)){
		    	openActivity(GuideActivity.class);
			}else if("0".equals(isFirstLogin)){//如果不是第一次登录，则转换
				openActivity(AreaSelectActivity.class);
			}
		}
		// Runs on every branch, so the splash leaves the back stack and back from the next screen
		// does not return here.
		defaultFinish();
	}

	public void defaultFinish() {
		super.finish();
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
	
	public void createShortCut() {
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// The "duplicate" extra set to false asks the launcher not to add a second copy; the
		// shortcut's intent relaunches this activity as a MAIN/LAUNCHER entry.
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setClass(this, this.getClass());
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
		sendBroadcast(shortcutintent);
	}

   /**
    * Fetches splash data off the main thread and hands it to onFinishLoadData on the main thread;
    * the string passed to execute is not read.
    */
   private class LoadSplashTask extends AsyncTask<String, Void, Splash> {

		@Override 
		protected void onPreExecute() {  
				super.onPreExecute();
		}

		@Override
		protected Splash doInBackground(String... params) {
			Splash sp = DataService.getSplash("3", JETApplication.getInstance().getAppVersionName(), SplashActivity.this);
			return sp;
		}

		@Override
		protected void onPostExecute(Splash result) {
			onFinishLoadData(result);
		}

	}
   /**
    * Prefers a non-blank fetched URL, which is also saved under "splashUrl"; otherwise keeps the
    * previously cached URL, and only with neither falls back to the bundled drawable.
    */
   private void onFinishLoadData(Splash splash){
	   
	   if(splash != null && splash.getSplashURL() != null && !"".equals(splash.getSplashURL().trim())){
		   preSplashUrl = splash.getSplashURL();
		   if(preferences != null) preferences.edit().putString("splashUrl", preSplashUrl).commit();
		   imageLoader.displayImage(preSplashUrl, ivBackground, options);
	   }else{
		   if(preSplashUrl != null && !"".equals(preSplashUrl.trim())){
			   imageLoader.displayImage(preSplashUrl, ivBackground, options);
		   }else{
			   ivBackground.setImageDrawable(getResources().getDrawable(R.drawable.ic_splash));
		   }
		   
	   }
   }
   
}
