/*
 * Callback for a pay button press, passing the payment server, order number and amount to pay.
 */
package com.garvalin.mobilejet.net;

/**
 * 支付按钮点击回调
 */
public interface IBtnPayClickCallBack {

	void onClick(String eventServer, String orderSN, double payAmount);
}
