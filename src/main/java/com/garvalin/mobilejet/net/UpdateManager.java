/*
 * Shows an update prompt, and confirming starts a download through DownloadInstUtil. Its progress
 * messages arrive on handler and drive a progress dialog. A forced update makes the prompt
 * non-cancelable and drops the postpone button.
 */
package com.garvalin.mobilejet.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 应用升级: 显示升级提示, 确认后下载并安装新版本(强制升级时不能稍后再说)
 */
public class UpdateManager {

	private Context mContext;
	private ProgressDialog progressDlg;

	/**
	 * The handler field uses the no-argument Handler constructor, so this must be built on a
	 * thread with a Looper, normally the main thread, where the messages are then handled.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo(final String apkUrl, String message, boolean force) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(message);
		// When forced, back presses and outside taps cannot close the prompt, leaving only the
		// update button.
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				download(apkUrl);
			}
		});
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.create().show();
	}

	private void download(String apkUrl) {
		progressDlg = new ProgressDialog(mContext);
		progressDlg.setTitle("正在下载");
		progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Max 100, so arg1 of progress messages is read as a percentage.
		progressDlg.setMax(100);
		// Non-cancelable, so it stays until a finish or failure message dismisses it.
		progressDlg.setCancelable(false);
		progressDlg.show();
		new DownloadInstUtil(mContext, handler, apkUrl, mContext.getPackageName()).startDownLoad();
	}

	// DownloadInstUtil 的消息: 5 进度(arg1), 6 下载结束, 12 下载失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes other than these three are ignored.
			switch (msg.what) {
			case 5:
				progressDlg.setProgress(msg.arg1);
				break;
			case 6:
				progressDlg.dismiss();
				break;
			case 12:
				progressDlg.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
