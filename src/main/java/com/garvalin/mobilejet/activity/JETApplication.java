/*
 * Holds process-wide state: onCreate stores the static instance, configures the shared image
 * loader and builds a location client, and a version config stays in memory once a caller sets it.
 * The user and area getters read the default SharedPreferences afresh on each call, so they return
 * whatever was last written there, or null if nothing was. It also shows a short toast with an
 * icon beside its text and reports screen width.
 */
package com.garvalin.mobilejet.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.garvalin.mobilejet.bean.VersionConfig;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 应用全局: 当前用户/小区信息(来自默认 SharedPreferences), 版本配置缓存, 定位客户端
 */
public class JETApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance returns null if called before the Application is
	 * created.
	 */
	private static JETApplication instance;

	public LocationClient mLocationClient;

	private VersionConfig versionConfig;

	public static JETApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		InitImageviewConfig.init(this, ImageLoader.getInstance());
		// Built with the Application itself as context, so it is not bound to any activity's
		// lifetime.
		mLocationClient = new LocationClient(this);
	}

	public String getAppVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Empty string, not null, when the package lookup fails.
			return "";
		}
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String getUserId_2() {
		return prefs().getString("user_id", null);
	}

	public String getAreaId() {
		return prefs().getString("area_id", null);
	}

	public String getAreaName() {
		return prefs().getString("area_name", null);
	}

	public String getUserName() {
		return prefs().getString("user_name", null);
	}

	public void setVersionConfig(VersionConfig versionConfig) {
		this.versionConfig = versionConfig;
	}

	public VersionConfig getVersionConfig() {
		return versionConfig;
	}

	/**
	 * 带图标的提示
	 */
	public void showTips(int drawableRes, String msg) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(0xCC000000);
		// 12dp in pixels, e.g. density 2.0 gives 24px; used for the outer padding and for the gap
		// between icon and text.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		ImageView icon = new ImageView(this);
		icon.setImageResource(drawableRes);
		layout.addView(icon);
		TextView text = new TextView(this);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		Toast toast = new Toast(this);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getPixnelwidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
