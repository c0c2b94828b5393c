package com.garvalin.mobilejet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 订单状态改变的广播接收器
 */
public abstract class OrderStatusChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		handleStatusChange(intent);
	}

	public abstract void handleStatusChange(Intent intent);
}
