/*
 * Lists the user's orders with one row per NewOrder, and each getView call rebuilds that row's
 * sub-order views. The pay buttons start OnlinePayment with two adapter callbacks: payCallBack
 * reports a failed payment or shows a progress dialog once payment finishes, and orderEndCallBack
 * closes that dialog and notifies the fragment through PayCallBack. Tapping a sub-order opens its
 * detail fragment. Tapping its cancel icon shows one shared confirm dialog, whose positive button
 * runs a CancelOrderTask that calls the server off the main thread and marks the sub-order
 * cancelled on success. onDestory cancels the started tasks and closes the cancel progress dialog.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.NewOrder;
import com.garvalin.mobilejet.bean.SubNewOrder;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.OnlinePayment;
import com.garvalin.mobilejet.pay.Result;
import com.garvalin.mobilejet.rycg.fragment.MyOrdersFragment;
import com.garvalin.mobilejet.rycg.fragment.OrderDetailFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	// 订单列表
	private List<NewOrder> orderLst;
	/**
	 * Each cancel task started from the confirm dialog is kept here so onDestory can cancel it.
	 * Tasks are never removed, so finished ones stay in the list.
	 */
	private List<CancelOrderTask> cancelTaskLst;
	/**
	 * Stored in the row's tag, so a recycled convertView skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView tvNewOrderBigSN;
		TextView tvCreateDate;
		TextView tvTotalAmount;
		TextView paymentstate;
		RelativeLayout bigOrder;
		LinearLayout llSubNewOrders;
		Button paybtn;
	}
	private UnLimitProgressDialog progressDialog = null;
	private Context context;
	/**
	 * A plain tap on a sub-order row also sets this before opening that sub-order's detail.
	 */
	private SubNewOrder curCancelOrder;
	/**
	 * curCancelOrder and curIvCancelOrder hold the last tapped sub-order and cancel icon. The
	 * confirm dialog reads them when confirmed, and CancelOrderTask copies them when it is
	 * created, so a later tap does not change which sub-order is marked cancelled.
	 */
	private View curIvCancelOrder;
	private MyOrdersFragment.PayCallBack callBack;
	private BaseFragment attachFragment;
	private ProgressDialog progressDialog2;
	/**
	 * Holds the most recent payment started from any row; each pay tap replaces it.
	 */
	private OnlinePayment onlinePay;
	/**
	 * Built once in init and shared by every cancel icon. The sub-order it acts on comes from
	 * curCancelOrder at confirm time.
	 */
	private AlertDialog cacelDlg;
	OnlinePayment.AliPaymentCallBack payCallBack = new OnlinePayment.AliPaymentCallBack() {
		@Override
		public void onPreparePay() {
		}

		@Override
		public void onPayCancel(Result alipayResult) {
			// The memo is appended only when both the result and its memo are non-null; otherwise
			// a plain failure toast is shown.
			if (alipayResult != null && alipayResult.memo != null) {
				Toast.makeText(context, "付款失败:" + alipayResult.memo,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "付款失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFinishPay(Result alipayResult) {
			// A new dialog is made for each finished payment and kept in progressDialog2 so
			// onFinishProcOrder can dismiss it.
			progressDialog2 = new ProgressDialog(context);
			progressDialog2.setMessage("订单处理中...");
			progressDialog2.show();
		}

		@Override
		public void onFinishLogin(Result alipayResult) {
		}
	};

	OnlinePayment.OrderProcCallBack orderEndCallBack = new OnlinePayment.OrderProcCallBack() {
		@Override
		public void onFinishProcOrder(OnlinePayment.OrderProcResult procResult) {
			JETLog.i("debug", "onFinishProcOrder procResult=" + procResult);
			// progressDialog2 is still null if processing ends before onFinishPay has run.
			if (progressDialog2 != null) {
				progressDialog2.dismiss();
			}
			Toast.makeText(context, "支付完成", Toast.LENGTH_SHORT).show();
			callBack.callback();
		}

		@Override
		public void orderHandleTimeOut() {
			Toast.makeText(context, "订单处理超时", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * context is later cast to Activity for payment and to FragmentActivity for the detail
	 * fragment, so it must be one of those.
	 */
	public OrderAdapter(Context context, BaseFragment fragment, List<NewOrder> orderLst, MyOrdersFragment.PayCallBack call) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		setOrderLst(orderLst);
		this.callBack = call;
		this.attachFragment = fragment;
		init();
	}

	/**
	 * Builds the shared progress dialog, the task list and the cancel confirm dialog once per
	 * adapter.
	 */
	private void init() {
		progressDialog = new UnLimitProgressDialog(context);
		cancelTaskLst = new ArrayList<CancelOrderTask>();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("取消订单");
		builder.setMessage("是否取消该订单？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startProgressDialog();
						// The id and sn are copied into the task at confirm time. The task also
						// keeps the sub-order and cancel icon current at confirm time.
						CancelOrderTask task = new CancelOrderTask(curCancelOrder.getOrder_id(),curCancelOrder.getOrder_sn());
						// An AsyncTask runs only once, so each confirm makes a new task. execute
						// is called from the dialog click, which is on the main thread.
						task.execute();
						cancelTaskLst.add(task);
					}
				});
		builder.setNegativeButton("取消", null);
		// Back and outside taps do nothing, so the user must press confirm or cancel.
		builder.setCancelable(false);
		cacelDlg = builder.create();
	}

	/**
	 * A null list becomes an empty list, so getCount returns 0 rather than throwing.
	 */
	private void setOrderLst(List<NewOrder> orderLst) {
		if (orderLst == null) {
			this.orderLst = new ArrayList<NewOrder>(1);
		} else {
			this.orderLst = orderLst;
		}
	}

	/**
	 * Keeps the caller's list reference itself, then redraws every row.
	 */
	public void setData(List<NewOrder> orderLst) {
		setOrderLst(orderLst);
		notifyDataSetChanged();
	}

	/**
	 * Calls cancel on every task started, including finished ones where it has no effect, then
	 * hides the progress dialog.
	 */
	public void onDestory() {
		if (cancelTaskLst != null) {
			for (CancelOrderTask task : cancelTaskLst) {
				task.cancel(true);
			}
		}
		stopProgressDialog();
	}

	@Override
	public int getCount() {
		return orderLst.size();
	}

	@Override
	public NewOrder getItem(int position) {
		return orderLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id can point to a different order after setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_order, null);
			ViewHolder holder = new ViewHolder();
			holder.tvNewOrderBigSN = (TextView) convertView.findViewById(R.id.tv_neworder_bigsn);
			holder.tvTotalAmount = (TextView) convertView.findViewById(R.id.tv_neworder_totalamount);
			holder.paymentstate = (TextView) convertView.findViewById(R.id.tv_newsuborder_orderPaymentStatus);
			holder.tvCreateDate = (TextView) convertView.findViewById(R.id.tv_neworder_createdate);
			holder.bigOrder = (RelativeLayout) convertView.findViewById(R.id.rl_bigorderinfo);
			holder.paybtn = (Button) convertView.findViewById(R.id.btn_pay);
			holder.llSubNewOrders = (LinearLayout) convertView.findViewById(R.id.ll_suborders);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A recycled row still holds the previous order's sub-order views. Clearing them before
		// addSubNewOrder keeps them from piling up.
		holder.llSubNewOrders.removeAllViews();
		final NewOrder order = getItem(position);
		if (order.getOrder_big_sn() != null) {
			holder.tvNewOrderBigSN.setText(order.getOrder_big_sn());
		}
		// Pay status "2" shows the paid label; any other value, including null, shows unpaid, and
		// payment id "3" then shows the pay button.
		if("2".equals(order.getPayStatus())){
			holder.paymentstate.setText("已支付");
			holder.paybtn.setVisibility(View.GONE);
		}else{
			holder.paymentstate.setText("未支付");
			if("3".equals(order.getPayMentId())){
				holder.paybtn.setVisibility(View.VISIBLE);
			}
		}
		if (order.getTotalAmount() != null) {
			String shippingFee = order.getShippingFee();
			String alert = "";
			// The fee note is added only when the fee is non-empty and not "0.00". For example,
			// total "10.00" with fee "5.00" shows "10.00(含运费:5.00元)".
			if((shippingFee!=null)&&(!"".equals(shippingFee))&&!("0.00".equals(shippingFee))){
				alert = "(含运费:"+shippingFee+"元)";
			}
			holder.tvTotalAmount.setText(order.getTotalAmount()+alert);
		}
		if (order.getCreate_at() != null) {
			holder.tvCreateDate.setText(order.getCreate_at());
		}
		// The big-order header shows only when there are two or more sub-orders. With one, the
		// sub-order row carries the order's date and total instead.
		if(order.getSubOrderLst() == null || order.getSubOrderLst().size() <= 1){
			holder.bigOrder.setVisibility(View.GONE);
		}else{
			holder.bigOrder.setVisibility(View.VISIBLE);
		}
		// 设置子订单列表
		addSubNewOrder(holder.llSubNewOrders, order);
		// Runs after the pay-status branch above and sets the pay button from pay status alone,
		// overriding the payment-id check there.
		if(!"2".equals(order.getPayStatus())){
			holder.paybtn.setVisibility(View.VISIBLE);
		}else{
			holder.paybtn.setVisibility(View.GONE);
		}
		holder.paybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pays the whole order by its big sn and total. Double.parseDouble throws if the
				// total is null or not a number.
				onlinePay = new OnlinePayment((Activity)context, order.getEventServer(), HttpConn.RYCG_PAY_CALLBACK, order.getOrder_big_sn(),Double.parseDouble(order.getTotalAmount()),  payCallBack, orderEndCallBack);
				onlinePay.execute(); 
			}
		});
		return convertView;
	}

	private void startProgressDialog() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Adds the detail fragment to the right container and hides the list fragment. The transaction
	 * goes on the back stack, so back returns to the list. The order id, order status and current
	 * user id are passed as arguments.
	 */
	private void toDetailOrder(SubNewOrder order){
		OrderDetailFragment orderDetailFg = new OrderDetailFragment();
		GlobalParam.getInstace().addFgTag(
				"orderDetailFragment");
		orderDetailFg.setParentFgTag("myorders");
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderId", order.getOrder_id());
		bundle.putString("orderStatus",order.getOrder_status());
		bundle.putString("userId",getUserId());
		orderDetailFg.setArguments(bundle);
		FragmentTransaction ft = ((FragmentActivity)context)
				.getSupportFragmentManager().beginTransaction();
		ft.add(R.id.layout_right_fgcontainer, orderDetailFg,
				"orderDetailFragment");
		GlobalParam.getInstace().addFgTag(
				"myorders");
		GlobalParam.getInstace().addFgTag(
				"orderDetailFragment");
		ft.addToBackStack("orderDetailFragment");
		ft.hide(attachFragment);
		ft.commit();
	}
	private String getUserId(){
		return GlobalParam.getInstace().getUserId(context);
	}
	/**
	 * 添加子订单视图属性 
	 * @param llSubNewOrders
	 * @param order
	 */
	private void addSubNewOrder(LinearLayout llSubNewOrders, final NewOrder order) {
		// An order with no sub-order list gets no sub-order rows.
		if(order.getSubOrderLst()==null) {
			return ;
		}
		{
			List<SubNewOrder> subNewOrderLst= order.getSubOrderLst();
			int size = subNewOrderLst.size();
			for (int i = 0; i < size; i++) {
				final SubNewOrder subOrder = subNewOrderLst.get(i);
				LinearLayout view = (LinearLayout) inflater.inflate(
						R.layout.adapter_suborder, null);
				LinearLayout creattime = (LinearLayout) view.findViewById(R.id.ll_suborder_create);
				TextView tvSubNewOrderSn = (TextView) view.findViewById(R.id.tv_newsuborder_sn);
				TextView timetv = (TextView) view.findViewById(R.id.tv_newsuborder_createat);
				TextView ordername = (TextView)view.findViewById(R.id.tv_suborderinfo);
				Button paysuborder =(Button)view.findViewById(R.id.btn_payforsuborder);
				String orderfee="";
				// A single sub-order stands for the whole order: its row shows the order's date,
				// the total with the shipping note, and a pay button when payment id is "3" and
				// the order is unpaid. With several sub-orders, each row shows its own amount and
				// no pay button.
				if (size == 1)
				{
					ordername.setText("订单编号:");
					creattime.setVisibility(View.VISIBLE);
					timetv.setText(order.getCreate_at());
					orderfee = order.getTotalAmount();
					String shippingFee = order.getShippingFee();
					String alert = "";
					if((shippingFee!=null)&&(!"".equals(shippingFee))&&!("0.00".equals(shippingFee))){
						alert = "(含运费:"+shippingFee+"元"+")";
					}
					if("3".equals(order.getPayMentId())){
						paysuborder.setVisibility(View.VISIBLE);
						if(!"2".equals(order.getPayStatus())){
							paysuborder.setText("付款");
						}else{
							paysuborder.setVisibility(View.GONE);
						}
					}
					orderfee = orderfee+ alert ;

				} else {
					orderfee = subOrder.getAmount();
					ordername.setText("子订单:");
					creattime.setVisibility(View.GONE);
					paysuborder.setVisibility(View.GONE);
				}
				
				paysuborder.setOnClickListener(new View.OnClickListener() {//付款
					@Override
					public void onClick(View v) {
						// The same payment as the row pay button, but the start and end event
						// names are set before execute.
						onlinePay = new OnlinePayment((Activity)context, order.getEventServer(), HttpConn.RYCG_PAY_CALLBACK, order.getOrder_big_sn(),Double.parseDouble(order.getTotalAmount()),  payCallBack, orderEndCallBack);
						onlinePay.setEndEventName("paymentend");
						onlinePay.setStartEventName("paymentstart");
						onlinePay.execute();
					}
				});
				TextView tvPrice = (TextView) view.findViewById(R.id.tv_newsuborder_price);
				TextView tvSubNewOrderStatus = (TextView) view.findViewById(R.id.tv_newsuborder_status);
				ImageView ivCancelOrder = (ImageView) view.findViewById(R.id.iv_cancelorder);
				if (subOrder.getOrder_sn() != null) {
					tvSubNewOrderSn.setText(subOrder.getOrder_sn());
				}
				if (subOrder.getOrder_status() != null) {
					tvSubNewOrderStatus.setText(subOrder.getOrder_status());
				}
				// tvPrice is set only when the sub-order's own amount is non-null, even in the
				// single-row case that shows the order total.
				if (subOrder.getAmount() != null) {
					tvPrice.setText(orderfee);
				}
				// Only sub-orders with this status show the cancel icon.
				if ("未确认".equals(subOrder.getOrder_status())) {
					ivCancelOrder.setVisibility(View.VISIBLE);
				}else{
					ivCancelOrder.setVisibility(View.GONE);
				}
				// A cancelled sub-order never shows the pay button, whatever the choices above
				// set.
				if("已取消".equals(subOrder.getOrder_status())){
					paysuborder.setVisibility(View.GONE);
				}
				// Each view carries its sub-order in its tag, so the click handlers below read the
				// tapped sub-order from the view.
				view.setTag(subOrder);
				ivCancelOrder.setTag(subOrder);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						curCancelOrder = (SubNewOrder) v.getTag();
						toDetailOrder(curCancelOrder);
					}
				});
				ivCancelOrder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records the tapped icon and sub-order for the confirm dialog before
						// showing it.
						curIvCancelOrder = v;
						curCancelOrder = (SubNewOrder) v.getTag();
						cacelDlg.show();
					}
				});
				llSubNewOrders.addView(view);
			}
		}
	}

	/**
	 * Cancels one sub-order on the server in the background, then reports the outcome in a dialog
	 * on the main thread.
	 */
	private class CancelOrderTask extends
			AsyncTask<Void, Void, ExeResult> {

		private String orderId;
        private String orderSN;
		private SubNewOrder cancelOrder = curCancelOrder;
		private View ivCancelOrder = curIvCancelOrder;
		public CancelOrderTask(String orderId,String orderSN) {
			this.orderId = orderId;
			this.orderSN = orderSN;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			// The progress dialog closes for every result, but a null result shows no message.
			stopProgressDialog();
			if(result!=null){
				
				// The server's result message picks the case: "true" marks the sub-order cancelled
				// and redraws, "false" shows a plain failure, and any other text is shown as the
				// failure reason.
				if("true".equals(result.getResultMsg())){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("信息");
					builder.setMessage("订单:" + orderSN + " 取消成功");
					builder.setPositiveButton("确定", null);
					builder.setCancelable(true);
					builder.create().show();
					// The status is set before notifyDataSetChanged, so on redraw getView's status
					// checks hide the cancel icon and the sub-order pay button.
					cancelOrder.setOrder_status("已取消");
					notifyDataSetChanged();
					if(ivCancelOrder!=null){
						ivCancelOrder.setVisibility(View.GONE);
					}
				}else if("false".equals(result.getResultMsg())){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("信息");
					builder.setMessage("订单:" + orderSN + " 取消失败");
					builder.setPositiveButton("确定", null);
					builder.setCancelable(true);
					builder.create().show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("信息");
					builder.setMessage("订单:" + orderSN + " 取消失败:"+result.getResultMsg());
					builder.setPositiveButton("确定", null);
					builder.setCancelable(true);
					builder.create().show();					
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ExeResult doInBackground(Void... params) {
			// Runs off the main thread; the user id is read from GlobalParam when the task runs.
			ExeResult result =GetNetInfo.cancelOrder(getUserId(), orderId, context);
			return result;
		}
	}
}
