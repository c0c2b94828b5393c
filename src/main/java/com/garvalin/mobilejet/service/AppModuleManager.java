/*
 * Tracks, per package name, whether each installed sub-module needs an upgrade and whether one is
 * under way, in two maps seeded by loadLocalModules from the version config cached on the
 * application object. moduleHasUpdate compares the installed versionName with the one
 * VersionManager holds, and updateModule marks the package as upgrading and starts a download and
 * install. Progress goes to the caller's Handler as messages: what=3 when an upgrade is requested,
 * what=2 when a package is installed, and what=1 with the comparison result from compareModuleVer.
 * The constructor registers an install receiver that stays active until freeResource unregisters
 * it and cancels the version task.
 */
package com.garvalin.mobilejet.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bean.AppLink;
import com.garvalin.mobilejet.bean.AppModuleLink;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bean.VersionConfig;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.DownloadInstUtil;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.VersionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 软件模块管理器
 * 
 */
public class AppModuleManager {

	private String tag = "AppModuleManager";

	private Context context;
	private Handler handler;
	private PackageManager pm;
	private SharedPreferences sp;
	private VersionManager verManager;// 版本管理器
	private Map<String, Boolean> needUpdateMap;// 保存各子系统是否需要升级的状态
	private Map<String, Boolean> onUpdateMap;// 保存各子系统是否正在升级的状态
	private InstallOkReceiver installReceiver;
	/**
	 * Bundle list from the last loadLocalModules call that found a config.
	 */
	private List<AppModuleLink> configBundleLst;

	public AppModuleManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		init();
	}

	/**
	 * The area id read from preferences is handed to VersionManager here, so it must be saved
	 * before this manager is built.
	 */
	private void init() {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		String areaId = sp.getString("area_id", null);
		verManager = new VersionManager(context, this, areaId);
		needUpdateMap = new HashMap<String, Boolean>();
		onUpdateMap = new HashMap<String, Boolean>();

		// 注册广播接收者(当apk安装好以后将接收到广播)
		installReceiver = new InstallOkReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED); // 接收安装广播
		// Package broadcasts carry a package: URI, and a filter with no data scheme would match
		// none of them.
		filter.addDataScheme("package");
		context.registerReceiver(installReceiver, filter);

		pm = context.getPackageManager();
	}

	/**
	 * 检测指定的系统是否有新版
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean moduleHasUpdate(String packageName) {
		boolean needUpdate = false;
		// Only a cached false triggers a real check. A null (package never seeded) or a cached
		// true returns true at once, and true stays cached until InstallOkReceiver resets it.
		Boolean state = needUpdateMap.get(packageName);
		// 仅当缓存状态为"无需升级"时比较版本号,否则视为需要升级
		if (state != null && state == false) {
			AppModuleLink moduleVer = null;
			try {
				moduleVer = verManager.getModuleVersion(packageName);
				// A package that is not installed throws NameNotFoundException, which counts as
				// needing an upgrade.
				PackageInfo packageInfo = pm.getPackageInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (moduleVer != null) {
					String nowVer = packageInfo.versionName;
					String newVer = moduleVer.getVersion();
					// This is string inequality, not ordering: installed 1.3 against configured
					// 1.2 still counts as an update.
					if (!nowVer.equals(newVer)) {
						// 需要更新
						needUpdate = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				needUpdate = true;
			}
		} else {
			needUpdate = true;
		}
		needUpdateMap.put(packageName, needUpdate);// 缓存状态
		return needUpdate;
	}

	/**
	 * 指定的模块是否正在升级
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean moduleOnUpdate(String packageName) {
		boolean onUpdate = false;
		Boolean state = onUpdateMap.get(packageName);
		// Seeding unknown packages with false lets setModuleOnUpdate change them later.
		if (state == null) {
			onUpdateMap.put(packageName, false);
		} else {
			onUpdate = state;
		}
		return onUpdate;
	}

	/**
	 * 设置指定的模块升级状态
	 * 
	 * @param packageName
	 * @param isUpdate
	 */
	public void setModuleOnUpdate(String packageName, boolean isUpdate) {
		// Names never seeded by loadLocalModules or moduleOnUpdate are ignored.
		if (onUpdateMap.containsKey(packageName)) {
			onUpdateMap.put(packageName, isUpdate);
		}
	}

	/**
	 * 升级指定的apk
	 * 
	 * @param packageName
	 */
	public void updateModule(String packageName) {
		// The what=3 message is posted before the lookup, so it is sent even when no module
		// version exists and nothing is downloaded.
		Message msg = Message.obtain(handler, 3, packageName);
		handler.sendMessage(msg);
		AppModuleLink subVer = verManager.getModuleVersion(packageName);
		if (subVer != null) {
			String moduleApkUrl = subVer.getArchive();
			// A null or blank archive URL skips the host prefix and is passed to the downloader
			// unchanged.
			if (moduleApkUrl != null && !"".equals(moduleApkUrl.trim())) {
				if (moduleApkUrl.indexOf("http") == -1) {// 如果地址是以相对路径给出的则需加上服务器地址
					moduleApkUrl = HttpConn.RYCG_HOST + moduleApkUrl;
				}
			}
			Log.i("downloadurl", "moduleApkUrl" + moduleApkUrl);
			onUpdateMap.put(packageName, true);// 设置升级状态
			// 开始下载并安装
			DownloadInstUtil downLoadUtil = new DownloadInstUtil(context,
					handler, moduleApkUrl, packageName);
			downLoadUtil.startDownLoad();
		}
	}

	/**
	 * 读取版本配置，并初始化各模块的升级状态
	 * 
	 * @return 配置中的模块列表
	 */
	public List<AppModuleLink> loadLocalModules() {
		JETLog.d(tag, "enter method loadLocalModules,read verConfig");
		// compareModuleVer replaces this cached config whenever the server returns a non-empty
		// bundle list.
		VersionConfig verConfig = (VersionConfig) JETApplication.getInstance()
				.getVersionConfig();
		if (verConfig != null) {
			JETLog.d(tag, "read verConfig:" + verConfig);
			if (configBundleLst != null && configBundleLst.size() > 0) {
				configBundleLst.clear();
			}
			configBundleLst = verConfig.getBundles();
			if (configBundleLst != null && configBundleLst.size() > 0) {
				for (IconLink modVer : configBundleLst) {// 对各个模块进行初始化
					if (modVer != null) {// 如果是模块,则初始化模块的升级状态
						// Only type 1 entries are modules. Seeding both maps with false makes
						// moduleHasUpdate do a real comparison and lets setModuleOnUpdate change
						// the entry.
						if (modVer.getType() == 1) {
							needUpdateMap.put(modVer.getTarget(), false);// 初始化模块是否需要升级的状态
							onUpdateMap.put(modVer.getTarget(), false);// 初始化模块是否升级的状态
						}
					}
				}
			}
		} else {
			JETLog.d(tag, "verConfig is null");
		}
		// When the config is null, the list from the previous call (possibly null) is returned.
		return configBundleLst;
	}

	/**
	 * 本地工具入口
	 * 
	 * @param packageName
	 * @return
	 */
	public AppLink queryAppLink(String packageName) {
		JETLog.d(tag, "enter method queryAppLink,packagename=" + packageName);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(packageName);
		AppLink launch = new AppLink();
		launch.packageName = packageName;
		// The first ACTION_MAIN activity found in the package supplies the label and an explicit
		// launch component.
		List<ResolveInfo> infos = pm.queryIntentActivities(intent,
				PackageManager.GET_UNINSTALLED_PACKAGES);
		if (infos != null && infos.size() > 0) {
			ResolveInfo info = infos.get(0);
			String actlabel = info.loadLabel(pm).toString();
			launch.lable = actlabel;
			Intent target = new Intent();
			ComponentName component = new ComponentName(
					info.activityInfo.packageName, info.activityInfo.name);
			target.setComponent(component);
			launch.target = target;
		} else {
			// With no launchable activity, target stays unset and the label is the text after the
			// last dot, e.g. a.b.tool gives tool. A name without a dot is used whole, because
			// lastIndexOf returns -1.
			launch.lable = packageName.substring(
					packageName.lastIndexOf(".") + 1, packageName.length());
		}
		return launch;
	}

	/**
	 * 版本检测
	 * 
	 * @param forceUpdate
	 */
	public void checkVersion(boolean forceUpdate) {
		verManager.startVerCheck(forceUpdate);
	}

	/**
	 * 释放资源
	 */
	public void freeResource() {
		// Call this once: unregistering the same receiver again throws IllegalArgumentException.
		context.unregisterReceiver(installReceiver);
		verManager.cancelTask();
	}

	/**
	 * 比较两个包版本信息,哪些模块有新版，哪些模块需要下载
	 * 
	 * @param newVerConfig
	 */
	public synchronized void compareModuleVer(VersionConfig newVerConfig) {
		if (newVerConfig != null) {
			// This compares against the cached config, so it must run before the cache is
			// overwritten below.
			int result = verManager.compareModuleVer(newVerConfig,
					(VersionConfig) JETApplication.getInstance()
							.getVersionConfig());

			// A missing or empty bundle list from the server leaves the cached config unchanged.
			if (newVerConfig != null
					&& newVerConfig.getBundles() != null
					&& newVerConfig.getBundles().size() > 0) {
				// 将服务器上最新的环境包配置文件保存到缓存
				JETApplication.getInstance().setVersionConfig(newVerConfig);
			}

			Message msg = Message.obtain();
			// No message is sent when newVerConfig is null.
			msg.what = 1;
			msg.arg1 = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * apk安装接收器(处理安装完成后要处理的事宜)
	 * 
	 */
	private class InstallOkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The scheme-specific part of a package: URI is the package name.
				String packageName = intent.getData().getSchemeSpecificPart();// 获取被安装应用包名
				Message msg = Message.obtain(handler, 2, packageName);
				handler.sendMessage(msg);
				// After an install, the next moduleHasUpdate call compares versions again. The
				// upgrading flag in onUpdateMap is not changed here.
				needUpdateMap.put(packageName, false);// 安装完成以后，标识当前版本已经升级
			}
		}
	}

}
