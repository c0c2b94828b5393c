// Stand-in for the Alipay client SDK (com.alipay.android.app.sdk.AliPay, not on any registry): no payment is
// made; pay() answers at once as a user who cancelled (resultStatus 6001), in the SDK's result-string format.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
