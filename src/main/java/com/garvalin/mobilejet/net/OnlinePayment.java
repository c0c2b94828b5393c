/*
 * Runs one payment per execute call. It notifies onPreparePay, begins an optional analytics event,
 * builds a quoted order string, then calls the blocking AliPay.pay on a new thread. The raw reply
 * is parsed into Result and handled on the main thread, where success reaches both callbacks and
 * every other status goes to onPayCancel.
 */
package com.garvalin.mobilejet.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.app.sdk.AliPay;
import com.garvalin.mobilejet.pay.Result;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 支付宝在线支付：execute() 每调用一次发起一次支付（可重复调用），结果在主线程回调。
 * resultStatus 9000 为付款成功，其余（如 6001 用户取消）报 onPayCancel。
 */
public class OnlinePayment {

	public interface AliPaymentCallBack {
		void onPreparePay();

		void onPayCancel(Result result);

		void onFinishPay(Result result);

		void onFinishLogin(Result result);
	}

	public interface OrderProcCallBack {
		void onFinishProcOrder(OrderProcResult procResult);

		void orderHandleTimeOut();
	}

	public static class OrderProcResult {
		public String orderSN;
		public String resultStatus;

		public OrderProcResult(String orderSN, String resultStatus) {
			this.orderSN = orderSN;
			this.resultStatus = resultStatus;
		}

		@Override
		public String toString() {
			return "OrderProcResult[orderSN=" + orderSN + ", resultStatus=" + resultStatus + "]";
		}
	}

	private Activity activity;
	private String callbackUrl;
	private String orderSN;
	private double amount;
	private AliPaymentCallBack payCallBack;
	private OrderProcCallBack orderProcCallBack;
	private String startEventName;
	private String endEventName;
	/**
	 * Bound to the main looper, so work posted from the payment thread runs on the UI thread
	 * whichever thread built this object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public OnlinePayment(Activity activity, String eventServer, String callbackUrl, String orderSN,
			double amount, AliPaymentCallBack payCallBack, OrderProcCallBack orderProcCallBack) {
		this.activity = activity;
		this.callbackUrl = callbackUrl;
		this.orderSN = orderSN;
		this.amount = amount;
		this.payCallBack = payCallBack;
		this.orderProcCallBack = orderProcCallBack;
	}

	public void setStartEventName(String startEventName) {
		this.startEventName = startEventName;
	}

	public void setEndEventName(String endEventName) {
		this.endEventName = endEventName;
	}

	public void execute() {
		payCallBack.onPreparePay();
		if (startEventName != null) {
			MobclickAgent.onEventBegin(activity, startEventName);
		}
		// Built before the thread starts, so the worker only reads a final string.
		final String orderInfo = getOrderInfo();
		// Each execute starts its own thread. The pay call blocks, so it must stay off the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 支付宝客户端阻塞到付款结束
				final Result result = new Result(new AliPay(activity, handler).pay(orderInfo));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The end event fires on success and failure alike, pairing with the begin
						// event when both names are set.
						if (endEventName != null) {
							MobclickAgent.onEventEnd(activity, endEventName);
						}
						// Only the exact string "9000" counts as success. A null status, e.g. from
						// a reply with no resultStatus part, goes to onPayCancel.
						if ("9000".equals(result.resultStatus)) {
							payCallBack.onFinishPay(result);
							orderProcCallBack.onFinishProcOrder(new OrderProcResult(orderSN, result.resultStatus));
						} else {
							payCallBack.onPayCancel(result);
						}
					}
				});
			}
		}).start();
	}

	private String getOrderInfo() {
		String notifyUrl = callbackUrl;
		try {
			notifyUrl = URLEncoder.encode(callbackUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Locale.US keeps a dot as the decimal mark. For example, order "A1" with amount 3.5 gives
		// out_trade_no="A1"&total_fee="3.50", followed by the percent-encoded callback address.
		return "out_trade_no=\"" + orderSN + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", amount)
				+ "\"&notify_url=\"" + notifyUrl + "\"";
	}
}
