/*
 * A small async helper. execute runs onPreExectue on the calling thread, then runs doInbackgroud
 * on a single-thread executor. Results are delivered by sending Messages to handler, which passes
 * each one to onPostExecute.
 */
package com.garvalin.mobilejet.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @ClassName: MyAsyncTask 
 *
 */
public abstract class MyAsyncTask {
	
	private Context context;
	private ExecutorService singleThreadExecutor;
	
	public MyAsyncTask(Context context){
		this.singleThreadExecutor = Executors.newSingleThreadExecutor();
		this.context = context;
	}
	
	public void execute(){
		onPreExectue();
		// The executor is shut down after every submit, so each later execute call needs a new
		// one; shutdown still lets the submitted task finish.
		if (singleThreadExecutor.isShutdown()) {
			singleThreadExecutor = Executors.newSingleThreadExecutor();
		}
		singleThreadExecutor.execute(new Runnable() {
			public void run() {
				try {
					doInbackgroud();
				} catch (Exception e) {
					// Exceptions thrown in the background are printed and dropped; onPostExecute
					// runs only if a message was sent to handler.
					e.printStackTrace();
				}
			}
		});
		singleThreadExecutor.shutdown();
	}
	
	protected abstract void doInbackgroud();
	protected abstract void onPostExecute(Message result);
	protected abstract void onPreExectue();
	
	/**
	 * A Handler built without a Looper argument binds to the looper of the constructing thread, so
	 * onPostExecute runs on whichever thread created this object.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			onPostExecute(msg);
		};
	};
	
	

}
