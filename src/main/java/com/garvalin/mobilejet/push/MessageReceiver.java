/*
 * Shows the "message" string extra of each received broadcast as a long toast.
 */
package com.garvalin.mobilejet.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 接收应用内转发的自定义推送消息（com.garvalin.mobilejet.push.MESSAGE_RECEIVED_ACTION），
 * 以提示显示其中的 message
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// Null, empty or whitespace-only messages show nothing, and others are shown untrimmed.
		if (message != null && !"".equals(message.trim())) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
