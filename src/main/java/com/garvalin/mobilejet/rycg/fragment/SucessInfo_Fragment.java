/*
 * Shows the confirmation screen for a placed order and, for online payment, starts and follows the
 * payment. The order number, amount, payment id and event server come from the fragment arguments.
 * Both button labels and actions depend on whether paymentId is "1", and "3" starts payment as
 * soon as the view is built. The payment callbacks drive the progress dialog, and once the order
 * is processed or times out, gotoOrderInfo swaps this fragment for the order list.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.UserProtocol;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.OnlinePayment;
import com.garvalin.mobilejet.net.OnlinePayment.OrderProcResult;
import com.garvalin.mobilejet.pay.Result;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.umeng.analytics.MobclickAgent;

public class SucessInfo_Fragment extends BaseFragment{
	private TextView tvTitle;
	private TextView orderNum;
	private TextView momey;
	private Button toHome;
	private Button toOder;
	private Button totell; 
	private String ordernumer;
	private String orderMomey;
	private String paymentId;
	private OnlinePayment onlinePay;
	private ProgressDialog orderHandleProgressDlg;
	private String eventServer; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set, or the next line throws. A missing key leaves its field null; a
		// null paymentId takes the non-"1" branches, since "1".equals(null) is false.
		Bundle bundle = getArguments();
		ordernumer = (String) bundle.get("odernum");
		orderMomey = (String) bundle.get("momey");
		paymentId = (String) bundle.get("paymentId");
		eventServer = (String) bundle.get("event_server");
		// The flag is set on entry and cleared only by the continue-shopping button in the "1"
		// case; other exits leave it true.
		SxsgActivity.isflag=true;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("完成点单Fragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("完成点单Fragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sucessinfo_layout, null);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("订单成功");
		toHome = (Button)view.findViewById(R.id.btn_jixu);
		totell = (Button)view.findViewById(R.id.btn_about);
		toOder = (Button)view.findViewById(R.id.btn_yuding);
		orderHandleProgressDlg = new ProgressDialog(getActivity());
		orderHandleProgressDlg.setMessage("订单处理中...");
		// For "1" the left button goes to the home tab and the right one opens orders. For any
		// other id, the left one opens orders and the right one starts online payment.
		if("1".equals(paymentId)){
			toOder.setText("查看订单");
			toHome.setText("继续购物");
		}else{
			toOder.setText("在线支付");
			toHome.setText("查看订单");
		}
		orderNum = (TextView)view.findViewById(R.id.ordernumer);
		orderNum.setText(ordernumer);
		momey = (TextView)view.findViewById(R.id.orderCost);
		momey.setText("￥"+orderMomey);
		totell.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),UserProtocol.class);	
				intent.putExtra("title", "我有话说");
				// The feedback page gets the current user id and a client marker as query
				// parameters on the server base address.
				intent.putExtra("url", HttpConn.SERVER + "/v1/redirect.php?index=0&user_id="+GlobalParam.getInstace().getUserId(getActivity())+"&client=android");
				startActivity(intent);
			}
		});
		toHome.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if("1".equals(paymentId)){
					changeTabSpec(0);
					SxsgActivity.isflag=false;
				}else{
					gotoOrderInfo();
				}
			}
		});
		toOder.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if("1".equals(paymentId)){	
					gotoOrderInfo();
				}else{
					// A new OnlinePayment is built on each tap. Double.parseDouble turns an amount
					// like "12.50" into 12.5 but throws on a null or non-numeric amount.
					onlinePay = new OnlinePayment(getActivity(), eventServer,
							HttpConn.RYCG_PAY_CALLBACK, ordernumer,
							Double.parseDouble(orderMomey), payCallBack, orderEndCallBack);
					onlinePay.setEndEventName("paymentend");
					onlinePay.setStartEventName("paymentstart");
					onlinePay.execute();
				}
			}
		});
		// This runs each time the view is created, so recreating the view starts another payment
		// for the same order.
		if("3".equals(paymentId)){
			onlinePay = new OnlinePayment(getActivity(), eventServer,
					HttpConn.RYCG_PAY_CALLBACK, ordernumer,
					Double.parseDouble(orderMomey), payCallBack, orderEndCallBack);
			onlinePay.setEndEventName("paymentend");
			onlinePay.setStartEventName("paymentstart");
			onlinePay.execute();
		}
		return view;
	}
	OnlinePayment.AliPaymentCallBack payCallBack = new OnlinePayment.AliPaymentCallBack() {
		public void onPreparePay() {
		}

		@Override
		public void onFinishLogin(Result result) {
		}
		// Payment is done on the client side, but the order still has to be processed, so the
		// dialog stays up until an order callback dismisses it.
		@Override
		public void onFinishPay(Result result) {
			// 订单处理中
			showProgressDialog();
		}

		@Override
		public void onPayCancel(Result result) {
			dismissProgressDialog();
			// The cancel result may be null or have no memo; then only the generic failure text is
			// shown.
			if (result != null&&result.memo!=null) {
				Toast.makeText(getActivity(), "付款失败:" + result.memo,
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getActivity(), "付款失败", Toast.LENGTH_SHORT).show();
			}
		}

	};
	/**
	 * 订单处理结果回调
	 */
	OnlinePayment.OrderProcCallBack orderEndCallBack = new OnlinePayment.OrderProcCallBack() {
		@Override
		public void onFinishProcOrder(OrderProcResult procResult) {
			JETLog.i("debug", "onFinishProcOrder procResult=" + procResult);
			dismissProgressDialog();
			Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
			gotoOrderInfo();

		}

		@Override
		public void orderHandleTimeOut() {
			Toast.makeText(getActivity(), "订单处理超时", Toast.LENGTH_LONG).show();
			dismissProgressDialog();
			gotoOrderInfo();
		}

	};
	/**
	 * Removes this fragment and adds MyOrdersFragment under the "myorders" tag, and updates the
	 * tag list in GlobalParam to match.
	 */
	private void gotoOrderInfo(){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MyOrdersFragment fg = new MyOrdersFragment();
		GlobalParam.getInstace().addFgTag("myorders");
		FragmentTransaction fts = getActivity().getSupportFragmentManager().beginTransaction();
		fts.remove(this);
		GlobalParam.getInstace().getFragmentTagLst().remove("secussinfo");
		fts.add(R.id.container, fg, "myorders");
		// commitAllowingStateLoss does not throw if the activity state is already saved, as can
		// happen when a payment callback arrives late; the change may then be lost on restore.
		fts.commitAllowingStateLoss();
	}
}
