/*
 * Base activity that registers every instance with AppManager in onCreate and removes it in
 * onDestroy. It builds a no-network dialog up front for checkNetworkAvailable to show or hide. It
 * also classifies the application's stored user id and broadcasts two cart-related actions.
 */
package com.garvalin.mobilejet.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garvalin.mobilejet.utils.AppManager;
import com.garvalin.mobilejet.utils.NetWorkStatusHelper;

public class BaseActivity extends FragmentActivity {

	protected AlertDialog noNetworkDlg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Built once here and kept in noNetworkDlg. Later code only shows or dismisses it, so
		// subclasses must call super.onCreate before checkNetworkAvailable for the dialog to
		// appear.
		createWIFISettingDlg();
	}

	private void createWIFISettingDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(2130837765);
		builder.setTitle("网络提示信息");
		builder.setMessage("网络不可用，如果继续，请先设置网络！");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				// 先判断当前系统版本
				if(Build.VERSION.SDK_INT>10){  // 3.0以上
					intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				}else{
					 intent = new Intent();
					 ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					 intent.setComponent(component);
					 intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		noNetworkDlg = builder.create();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity goes away so its window is not left attached
		// to a destroyed activity.
		if (noNetworkDlg != null && noNetworkDlg.isShowing()) {
			noNetworkDlg.dismiss();
		}
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 判断网络是否可用，不可用时展示设置网络的对话框，可用时关闭该对话框
	 */
	protected boolean checkNetworkAvailable() {
		boolean isOk = true;
		// The null checks mean a call made before the dialog exists still returns the network
		// status, just without touching any dialog.
		if (NetWorkStatusHelper.isNetworkAvailable(this)) {
			if (noNetworkDlg != null) {
				 if(noNetworkDlg.isShowing()){
					 noNetworkDlg.dismiss();
				 }
			}
			isOk = true;
		} else {
			if (noNetworkDlg != null) {
				if(!noNetworkDlg.isShowing()){
					noNetworkDlg.show();
				}
			}
			isOk = false;
		}
		return isOk;
	}
	
	protected String getUserId_2(){
		return ((JETApplication) getApplication()).getUserId_2();
	}
	
	protected boolean hasLogin(){
			// True only for user type 1, a non-negative numeric id. Guests with negative ids and
			// missing or unparsable ids count as not logged in.
			return (1 == getUserType(getUserId_2()))? true:false;
	}
	
	public void notifyReloadCartData(){
		// The broadcast carries only the action string, with no extras.
		Intent intent = new Intent("com.garvalin.intent.action.LOAD_CARTDATAS");
		sendBroadcast(intent);
	}
	
	public void notifyCartDataChange(){
		Intent intent = new Intent("com.garvalin.intent.action.UPDATE_CART_COUNTS");
		sendBroadcast(intent);
	}
	
	protected int getUserType(String userid){
		int result = 0;  // 0-未登陆，1-登陆，2-游客
		// Worked cases: "123" gives 1 and "-5" gives 2. "abc" or " 12 " throws
		// NumberFormatException and gives 0, because only the emptiness check trims. Null or blank
		// also gives 0.
		if(userid !=null &&!"".equals(userid.trim())){
			try {
				int intUserId = Integer.parseInt(userid);
				if(intUserId<0){  // 游客
					result=2;
				}else{
					result=1;
				}
			} catch (NumberFormatException e) {
				result = 0;
				e.printStackTrace();
			}
		}
		return result;
	}
}
