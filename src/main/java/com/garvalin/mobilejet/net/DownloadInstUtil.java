/*
 * Downloads an APK on a background thread into the temp folder, reports progress to the caller's
 * Handler with message codes tagged by package name, then opens the system installer. The
 * constructor fixes the target file name, and startDownLoad spawns a new worker thread on each
 * call.
 */
package com.garvalin.mobilejet.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.utils.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新模块的APK
 * 
 *
 */
public class DownloadInstUtil {
	private String tag = "DownloadInstUtil";
	private Context mContext;
	private String apkUrl;
	private String saveFileName;
	private Handler handler;
	private String packageName;
	private boolean loop;

	private static final String savePath = AppContext.TEMP_FILE;

	/**
	 * @param context
	 * @param handler
	 * @param mouleApkUrl apk网络路径
	 * @param packageName 包名
	 */
	public DownloadInstUtil(Context context, Handler handler, String mouleApkUrl, String packageName) {
		this.mContext = context;
		this.handler = handler;
		this.apkUrl = mouleApkUrl;
		this.packageName = packageName;
		this.loop = true;

		try {
			// Uses the last URL segment as the file name, e.g. ".../files/app.apk" gives savePath
			// + "app.apk". With no separator the whole URL is used, and a failure such as a null
			// URL falls back to a fixed name.
			saveFileName = savePath + apkUrl.substring(apkUrl.lastIndexOf(File.separator) + 1).trim();
		} catch(Exception ex) {
			ex.printStackTrace();
			saveFileName = savePath + "updateApk.apk";
		}
		JETLog.i(tag, "apkUrl=" + apkUrl);
		JETLog.i(tag, "saveFileName=" + saveFileName);

	}

	public void startDownLoad() {
		DownLoadThread mThread = new DownLoadThread();
		mThread.start();
	}

	private class DownLoadThread extends Thread {
		@Override
		public void run() {
			int fileSize = 0;
			boolean downloaded = false;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();

				// Is -1 when the server sends no length, which later counts as complete.
				fileSize = conn.getContentLength();

				File filePath = new File(savePath);

				// Parent is made first because mkdir creates only the last level.
				if(!filePath.getParentFile().exists()) {
					filePath.getParentFile().mkdirs();
				}
				if(!filePath.exists()) {
					filePath.mkdir();
				}
				File apkFile = new File(saveFileName);
				// 如果已经存在，先删除
				if(apkFile.exists()) {
					apkFile.delete();
				}
				// 输出流
				fos = new FileOutputStream(apkFile);
				is = conn.getInputStream();

				int len = 0; // 记录当前读取的字节数
				int stepCursor = 0;
				byte[] buf = new byte[1024]; // 輸出的文件流保存到本地文件
				// Code 4 is sent once before reading. Code 5 follows each chunk, then code 6 after
				// the loop, or code 12 on an exception.
				handler.sendMessage(handler.obtainMessage(4, packageName));
				// loop 为 true 时继续下载，为 false 时停止下载
				while(loop && ((len = is.read(buf)) > 0)) {
					// 获得下载百分比， 用于改变进度条的状态
					stepCursor += len;
					// With 2048 bytes in total, a first read of 1024 bytes gives 50.
					int count = (int) (((float) stepCursor / fileSize) * 100);

					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.arg1 = count;
					msg.obj = packageName;
					handler.sendMessage(msg);

					// 写入到文件中
					fos.write(buf, 0, len);
					fos.flush();
				}
				// An unknown or zero length counts as done; otherwise the byte count must match
				// exactly.
				downloaded = fileSize <= 0 || stepCursor == fileSize;
				Message msg = handler.obtainMessage(6, packageName);
				handler.sendMessage(msg);
			} catch(Exception ex) {
				ex.printStackTrace();
				if(ex instanceof FileNotFoundException) {
					JETLog.d(tag, "download file occur FileNotFoundException");
				}

				Message msg = handler.obtainMessage(12, packageName);
				handler.sendMessage(msg);
			} finally {
				if(fos != null) {
					try {
						fos.close();
					} catch(IOException ex) {
						ex.printStackTrace();
					}
				}
				if(is != null) {
					try {
						is.close();
					} catch(IOException ex) {
						ex.printStackTrace();
					}
				}

				// Runs from finally, so it is reached even after an exception, when downloaded
				// stays false and nothing installs.
				if(loop && downloaded) {
					installApk();
				}

			}
		}

	}

	/**
	 * 打开安装包
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if(!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}

}
