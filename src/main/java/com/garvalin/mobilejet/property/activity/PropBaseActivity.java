/*
 * Base activity that gives subclasses a background-loading helper and a close shortcut. loadDatas
 * calls onPrepareLoad at once and runs doInBackground on a new thread. It then posts the return
 * value to a Handler, so onFinishLoad runs on the thread that called loadDatas.
 */
package com.garvalin.mobilejet.property.activity;

import android.os.Handler;
import android.os.Message;

import roboguice.activity.RoboActivity;

public abstract class PropBaseActivity extends RoboActivity {

	public interface AsyncTaskCallBack {
		public void onPrepareLoad(String... args);

		public Object doInBackground(String... args);

		public void onFinishLoad(Object obj);
	}

	protected void loadDatas(final AsyncTaskCallBack callBack, final String... args) {
		if (callBack != null) {
			callBack.onPrepareLoad();

			// A Handler made without a Looper binds to the calling thread, so loadDatas must be
			// called from a thread that has one, normally the UI thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					callBack.onFinishLoad(msg.obj);
				}
			};

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Object rt = callBack.doInBackground(args);
					Message msg = handler.obtainMessage();
					msg.obj = rt;
					handler.sendMessage(msg);
				}
			};

			new Thread(runnable).start();

		}
	}

	public void close() {
		finish();
	}
}
