/*
 * Checks for a newer app release and records per-module version entries for the current area.
 * startVerCheck launches a VersionUpdTask unless one is already running. The task's background
 * step fetches a VersionConfig through DataService, derives the download URL and update message,
 * and compares the config's version with the installed versionName. Back on the UI thread, the
 * task hands those fields to UpdateManager when the versions differ, fills nameModVerMap from
 * type-1 bundles, passes the config to AppModuleManager and removes itself from updTaskLst.
 * downLoadUrl, updateMessage, forceUpdata and nameModVerMap live on the manager and are shared by
 * every task it starts.
 */
package com.garvalin.mobilejet.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.Html;

import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bean.AppModuleLink;
import com.garvalin.mobilejet.bean.VersionConfig;
import com.garvalin.mobilejet.service.AppModuleManager;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.UUIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 描述：应用版本管理类<br>
 */
public class VersionManager {

		private String tag = "VersionManager";
		
		/**
		 * 升级下载地址
		 */
		private String downLoadUrl;
		
		private String updateMessage;
		/**
		 * Keyed by each bundle's target, not its title; filled only by onPostExecute, which
		 * overwrites matching keys but never clears older ones.
		 */
		private Map<String, AppModuleLink> nameModVerMap; //放置模块名和模块版本对应关系
		
		private Context context;
		private AppModuleManager moduleManager;
		
		private List<VersionUpdTask> updTaskLst;
		private PackageManager pm;
		
		private String areaId;
		
		/**
		 * Stays null if the package lookup fails, and then doInBackground never reports an update.
		 */
		private String versionName;//app版本名
		
		/**
		 * Read in onPostExecute rather than captured per task, so the value from the latest
		 * startVerCheck call applies to any task that completes afterwards.
		 */
		private boolean forceUpdata;
		
		public VersionManager(Context context, AppModuleManager moduleManager, String areaId){
			this.context = context;
			this.updTaskLst = new ArrayList<VersionManager.VersionUpdTask>();
			this.pm = context.getPackageManager();
			this.moduleManager = moduleManager; //模块管理对象
			this.areaId = areaId;
			this.nameModVerMap = new HashMap<String, AppModuleLink>();
			
			
			String appPackName = context.getPackageName();
			//获取应用版本号等信息
			try {
				PackageInfo appPackInfo = this.pm.getPackageInfo(appPackName, PackageManager.GET_UNINSTALLED_PACKAGES); //获取当前应用版本
				this.versionName = appPackInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}	
		}
		
		/**
		 * Requests cancellation with interruption of every tracked task; AsyncTask then calls
		 * onCancelled instead of onPostExecute, so cancelled tasks do not remove themselves from
		 * updTaskLst.
		 */
		public void cancelTask(){
			for(VersionUpdTask task : updTaskLst){
				task.cancel(true);
			}
		}
		
		/**
		 * Checks in order: an empty new config gives 24, a null old config or null old bundle list
		 * gives 21, and a different bundle count gives 21. Otherwise it walks both lists by index.
		 * For example, new [A,B] against old [A,B] with matching titles reaches the end and
		 * returns 24, while new [A,B] against old [B,A] with distinct titles returns 23 at index
		 * 0.
		 */
		public int compareModuleVer(VersionConfig newVerConfig, VersionConfig oldVerConfig){
			
			if(newVerConfig == null || newVerConfig.getBundles() == null || newVerConfig.getBundles().size() == 0){
				return 24; //新的版本配置为空
			}
			
			if((oldVerConfig == null || oldVerConfig.getBundles() == null || newVerConfig.getBundles().size() == 0) && (newVerConfig != null && newVerConfig.getBundles()!= null && newVerConfig.getBundles().size() > 0)){
				return 21; //旧的版本配置为空
			}
			
			List<AppModuleLink> newModVerLst = newVerConfig.getBundles();
			List<AppModuleLink> oldModVerLst = oldVerConfig.getBundles();
			
			if(newModVerLst != null && oldModVerLst != null && (newModVerLst.size() != oldModVerLst.size())){
				return 21; //模块个数不一致
			}
			
			int size = newModVerLst.size();
			
			for(int i = 0; i < size; i++){
				AppModuleLink newModVer = newModVerLst.get(i);
				AppModuleLink oldModVer = oldModVerLst.get(i);
				
				// contains relies on AppModuleLink.equals, so a module counts as present anywhere
				// in the old list; position is checked separately by title below.
				if(oldModVerLst.contains(newModVer) == false){
					return 23; //旧列表中不包含该模块
				}
				
				String newModName = newModVer.getTitle();
				String oldModName = oldModVer.getTitle();
				
				// A null title on either side skips the name check for that index.
				if(newModName != null && oldModName != null && (newModName.equals(oldModName) == false)){
					return 23; //同一位置的模块名不一致
				}
			}
			
			return 24;
		}
		
		/**
		 * 根据模块名获取模块的最新版本信息
		 * @param moduleName
		 * @return
		 */
		public AppModuleLink getModuleVersion(String moduleName){
			// Blank names return null, but a non-blank name is looked up untrimmed, so surrounding
			// spaces cause a miss.
			if(moduleName == null || "".equals(moduleName.trim())){
				return null;
			}
			return this.nameModVerMap.get(moduleName);
		}
		
		/**
		 * The flag is stored even when a check is already running, in which case no new task
		 * starts.
		 */
		public void startVerCheck(boolean forceUpdata){
			this.forceUpdata = forceUpdata;
			if(!hasVerCheckTaskRun()){
				VersionUpdTask task = new VersionUpdTask();
				
				task.execute();
				// execute has already moved the task to RUNNING, so a call made right after this
				// one finds it in hasVerCheckTaskRun.
				this.updTaskLst.add(task);
			}
		}
		
		private boolean hasVerCheckTaskRun(){
			
			boolean isRunning = false;
			
			if(this.updTaskLst != null && this.updTaskLst.size() > 0){
				for(VersionUpdTask task : updTaskLst){
					// Only RUNNING counts; a listed task that is PENDING or FINISHED does not
					// block a new check.
					if(task.getStatus() == AsyncTask.Status.RUNNING){
						isRunning = true;
						break;
					}
				}
			}else{
				isRunning = false;
			}
			return isRunning;
		}
		
		/**
		 * <p>
		 * 描述：用于查看应用最新版本任务 <br>
		 */
		public class VersionUpdTask extends AsyncTask<Void, Void, Boolean>{

			/**
			 * A random id per task gives each instance its own identity for equals, which
			 * updTaskLst.remove relies on.
			 */
			private String taskId = UUIDGenerator.getUUID();
			
			private boolean isRunning = true;
			
			private VersionConfig verConf;
			
			public String getTaskId(){
				return this.taskId;
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				
				// Runs on the UI thread; result is true only when the fetched version differs from
				// the installed one.
				if(result){
					    UpdateManager mUpdateManager = new UpdateManager(context);
					    mUpdateManager.checkUpdateInfo(downLoadUrl,updateMessage,forceUpdata);
				}
				
				if(verConf != null && verConf.getBundles() != null && verConf.getBundles().size() > 0){
					List<AppModuleLink> appModuleLst = verConf.getBundles();
					
					for(AppModuleLink iconLink : appModuleLst){
						if(iconLink == null ||  iconLink.getType() != 1){
							continue;
						}
						// Only bundles of type 1 are indexed, and a later bundle with the same
						// target replaces an earlier one.
						nameModVerMap.put(iconLink.getTarget(), iconLink);
					}
				}
				
				// Called even when verConf is null, for example when the fetch returned nothing.
				moduleManager.compareModuleVer(verConf);
				
				if(isRunning){
					isRunning = false;
				}
				//在执行完之后就从集合中删除
				updTaskLst.remove(this);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = false;
				// Runs on the worker thread, passing the fixed first argument, the app's version
				// name and the area id to DataService.
				verConf = DataService.getAppConfig("3", JETApplication.getInstance().getAppVersionName(),
						areaId, context);
				
				if(verConf != null && verConf.getArchive() != null){

					if(verConf.getArchive() != null){
						// A relative archive path is prefixed with HttpConn.RYCG_HOST, so
						// /pkg/app.apk becomes RYCG_HOST followed by /pkg/app.apk; anything
						// containing http anywhere is used as is.
						if(verConf.getArchive().indexOf("http") == -1){
							downLoadUrl = HttpConn.RYCG_HOST+verConf.getArchive();
						}else{
							downLoadUrl = verConf.getArchive();
						}
						
					}
					
					String strVersion = verConf.getVersion();
					String verDesc = verConf.getDescription();
					// Html.fromHtml strips markup so the dialog shows plain text; a missing
					// description falls back to the default text.
					if (verDesc != null) {
						updateMessage = Html.fromHtml(verDesc).toString();
					} else {
						String defVer = "暂时没有内容";
						updateMessage = Html.fromHtml(defVer).toString();
					}
					
					// Any inequality counts as an update, not only a higher version: installed 2.1
					// against server 2.0 also yields true.
					if(versionName != null && !versionName.equals(strVersion) && strVersion != null){
						result = true;
					} else{
						result = false;
					}
				}
						
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				boolean isSame = false;
				
				// Matches only another VersionUpdTask with the same taskId; instanceof already
				// rejects null.
				if(obj != null && obj instanceof VersionUpdTask){
					VersionUpdTask tmpTask = (VersionUpdTask) obj;
					
					isSame = getTaskId().equals(tmpTask.getTaskId());
				}else{
					isSame = false;
				}
				
				return isSame;
			}
			
		}
}
