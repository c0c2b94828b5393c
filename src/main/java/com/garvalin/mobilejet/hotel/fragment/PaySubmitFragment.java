/*
 * Payment confirmation page: shows the order number and amount from the arguments and starts
 * online payment when submit is tapped. addListener builds one OnlinePayment with a payment
 * callback and an order-processing callback. The payment callback drives the progress dialog. When
 * order processing finishes or times out, the dialog is dismissed and toOrderLstFragment replaces
 * this page with MyOrderDishFragment for the same order type.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.OnlinePayment;
import com.garvalin.mobilejet.net.OnlinePayment.AliPaymentCallBack;
import com.garvalin.mobilejet.net.OnlinePayment.OrderProcCallBack;
import com.garvalin.mobilejet.net.OnlinePayment.OrderProcResult;
import com.garvalin.mobilejet.pay.Result;

public class PaySubmitFragment extends BaseFragment{

	/**
	 * Read from the arguments and forwarded to MyOrderDishFragment as "type".
	 */
	private int orderType;
	private OnlinePayment onlinePay;
	private String eventServer;
	private String orderSN;
	private double payAmount;
	
	private TextView tvTitile;
	private ImageButton backBtn;
	private TextView tvOrderSN;
	private TextView tvAmount;
	private Button btnSubmit;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		
		View view = inflater.inflate(R.layout.alipay_info, null);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText(getResources().getString(R.string.title_submit_order));
		backBtn = (ImageButton) view.findViewById(R.id.back_off);
		backBtn.setVisibility(View.VISIBLE);
		tvOrderSN = (TextView) view.findViewById(R.id.order_sn);
		tvAmount = (TextView) view.findViewById(R.id.price);
		btnSubmit = (Button) view.findViewById(R.id.btn_submit);
		
		Bundle args = getArguments();
		if (args != null){
			// Without arguments, eventServer and orderSN stay null and payAmount stays 0, and
			// addListener still passes them to OnlinePayment.
			eventServer = args.getString("eventServer");
			orderSN = args.getString("orderSN");
			payAmount = args.getDouble("payAmount");
			orderType = args.getInt("orderType");
			tvOrderSN.setText(orderSN);
			// Shown with double's string form, so 10 appears as "10.0" and 12.5 as "12.5".
			tvAmount.setText(payAmount + "");
		}
		addListener();
		return view;
	}

	private void toOrderLstFragment(){
		// Swaps "submitPay" for "myorders" in the shared tag list. This page is then removed with
		// no back-stack entry, so back from the order list does not return to payment.
		HotelMemData.getInstance().fragmentTagLst.remove("submitPay");
		HotelMemData.getInstance().addFgTag("myorders");
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		MyOrderDishFragment myOrdersFg = new MyOrderDishFragment();
		Bundle args = new Bundle();
		args.putInt("type", orderType);
		myOrdersFg.setArguments(args);
		myOrdersFg.setParentFgTag(null);
		
		bt.remove(this);
		bt.add(R.id.fragment_content, myOrdersFg, "myorders");
		// On API 11 and above, commitAllowingStateLoss avoids an IllegalStateException if a
		// payment callback arrives after the activity has saved its state.
		if (Build.VERSION.SDK_INT < 11) {
			bt.commit();
		} else {
			bt.commitAllowingStateLoss();
		}
	}
	
	private void addListener(){
		
		AliPaymentCallBack payCallBack = new AliPaymentCallBack() {
			// The tip text is set and the dialog shown only when progressDialog exists; otherwise
			// preparing shows nothing.
			public void onPreparePay() {
				if (progressDialog != null){
					progressDialog.setLucdDlgTip("订单处理中..");
					showProgressDialog();
				}
			}

			// A cancel only dismisses the dialog, so the page stays and the user can tap submit
			// again.
			public void onPayCancel(Result result) {
				dismissProgressDialog();
			}

			public void onFinishPay(Result result) {
			}
			
			@Override
			public void onFinishLogin(Result result) {
				
			}
			
		};
		
		OrderProcCallBack orderEndCallBack = new OrderProcCallBack() {
			
			// Both a finished order and a timeout end on the order list; the timeout also shows a
			// long toast.
			public void onFinishProcOrder(OrderProcResult procResult) {
				JETLog.i("debug", "onFinishProcOrder procResult=" + procResult);
				JETLog.i("debug", "onFinishProcOrder progressDialog=" + progressDialog);
				dismissProgressDialog();
				toOrderLstFragment();
			}

			@Override
			public void orderHandleTimeOut() {
				JETLog.i("debug", "orderHandleTimeOut(),dissmiss progressDialog=" + progressDialog);
				Toast.makeText(getActivity(), "订单处理超时", Toast.LENGTH_LONG).show();
				dismissProgressDialog();
				toOrderLstFragment();
			}
			
		};
		
		// Uses the payment callback address HttpConn.BMFW_PAY_CALLBACK. The start and end event
		// names are set here, before any execute.
		onlinePay = new OnlinePayment(getActivity(),eventServer,HttpConn.BMFW_PAY_CALLBACK, orderSN, payAmount, payCallBack, orderEndCallBack);
		onlinePay.setEndEventName("bmfwpaymentend");
		onlinePay.setStartEventName("bmfwpaymentstart");
		
		backBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				((HotelActivity) getActivity()).pageBackOff();
			}
		});
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Every tap runs execute on the same OnlinePayment instance built above.
				onlinePay.execute();
			}
		});
		
	}
	
}
