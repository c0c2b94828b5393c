/*
 * Shows the order number and amount passed in the launching Intent, and starts an online payment
 * through OnlinePayment when the submit button is pressed. The payment object is built in
 * addListener from the extras read in onCreate, so that call must come after they are read. Two
 * callback objects receive the outcome. The payment callback shows a progress dialog before paying
 * and closes the screen on cancel. The order-processing callback closes it on success or timeout.
 * Each exit sets its own result code before finish: 10 for cancel or back, 11 for success and 12
 * for timeout.
 */
package com.garvalin.mobilejet.property.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.OnlinePayment;
import com.garvalin.mobilejet.pay.Result;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import roboguice.inject.InjectView;

public class PayConfirmActivity extends PropBaseActivity {

	@InjectView(tag = "title") TextView tvTitile;
	@InjectView(tag = "tv_orderSN") TextView tvOrderSN;
	@InjectView(tag = "tv_amount") TextView tvAmount;
	@InjectView(tag = "close") Button btnBack;
	@InjectView(tag = "btn_submit_pay") Button btnSubmit;

	private String eventServer;
	private String orderSN;
	private double payAmount;

	private OnlinePayment onlinePay;

	private UnLimitProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_confirm);

		tvTitile.setText(getResources().getString(R.string.html_text_bmfw_pay_confrm));

		Intent args = getIntent();
		if (args != null) {
			eventServer = args.getStringExtra("eventServer");
			orderSN = args.getStringExtra("orderSN");
			// A missing extra leaves the amount at 0.0, and missing string extras stay null.
			payAmount = args.getDoubleExtra("payAmount", 0.0);

			tvOrderSN.setText(orderSN);
			// Joining with an empty string formats the double through Double.toString, so 12.5
			// shows as "12.5" and 30 shows as "30.0".
			tvAmount.setText("" + payAmount);
		}

		// Created before addListener, so the callbacks find a dialog when they show or dismiss it
		// through this field.
		progressDialog = new UnLimitProgressDialog(this);

		addListener();
	}

	private void addListener() {
		OnlinePayment.AliPaymentCallBack payCallBack = new OnlinePayment.AliPaymentCallBack() {

			@Override
			public void onPreparePay() {
				progressDialog.setLucdDlgTip("订单处理中..");
				JETLog.i("debug", "onPreparePay progressDialog=" + progressDialog);
				progressDialog.show();
			}

			@Override
			public void onPayCancel(Result result) {
				JETLog.i("debug", "onPayCancel progressDialog=" + progressDialog);

				Toast.makeText(PayConfirmActivity.this, "取消支付", Toast.LENGTH_LONG).show();
				// Uses the same code as the back button, so the caller cannot tell a cancelled
				// payment from a plain back press.
				setResult(10);
				progressDialog.dismiss();
				finish();

			}

			@Override
			public void onFinishPay(Result result) {
			}

			@Override
			public void onFinishLogin(Result result) {
			}

		};

		OnlinePayment.OrderProcCallBack orderEndCallBack = new OnlinePayment.OrderProcCallBack() {

			@Override
			public void onFinishProcOrder(OnlinePayment.OrderProcResult procResult) {
				JETLog.i("debug", "onFinishProcOrder procResult=" + procResult);
				JETLog.i("debug", "onFinishProcOrder progressDialog=" + progressDialog);

				Toast.makeText(PayConfirmActivity.this, "支付成功", Toast.LENGTH_LONG).show();
				setResult(11);
				// Dismissing the dialog before finish keeps it from staying attached to the
				// closing activity.
				progressDialog.dismiss();
				finish();
			}

			@Override
			public void orderHandleTimeOut() {
				JETLog.i("debug", "orderHandleTimeOut(),dissmiss progressDialog=" + progressDialog);
				Toast.makeText(PayConfirmActivity.this, "订单处理超时", Toast.LENGTH_LONG).show();
				setResult(12);
				progressDialog.dismiss();
				finish();
			}

		};

		// Built once with the values read in onCreate, and every press of submit reuses this
		// instance.
		onlinePay = new OnlinePayment(this, eventServer, HttpConn.BMFW_PAY_CALLBACK, orderSN, payAmount,
				payCallBack, orderEndCallBack);
		onlinePay.setEndEventName("bmfwpaymentend");
		onlinePay.setStartEventName("bmfwpaymentstart");

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving without paying reports code 10, the same as a cancelled payment.
				setResult(10);
				finish();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result arrives only through the two callbacks above, which close this
				// screen.
				onlinePay.execute();
			}
		});
	}
}
