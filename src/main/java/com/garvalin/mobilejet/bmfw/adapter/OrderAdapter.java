/*
 * Lists orders and lets the user cancel an order whose status allows it. A row's cancel-icon click
 * stores that order in the shared cur* fields and shows one confirmation dialog built in init();
 * confirming starts a CancelOrderTask with the user id read at construction. The task calls
 * DataService in the background, then reports the outcome in a dialog and, on success, changes the
 * matching order's status in place and refreshes the list. onDestory cancels every started task
 * and dismisses the progress dialog, so it belongs in the host's teardown.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.bean.Order;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单适配器
 */
public class OrderAdapter extends BaseAdapter {

	private List<Order> orderLst;
	private LayoutInflater inflater;
	/**
	 * One dialog serves every row; which order it cancels is decided by the cur* fields the most
	 * recent icon click wrote.
	 */
	private AlertDialog cacelDlg;
	private String userId;
	/**
	 * Every started task is added here so onDestory can cancel it; entries are never removed.
	 */
	private List<CancelOrderTask> cancelTaskLst;
	/**
	 * Written by a row's icon click just before the dialog shows and read when the confirm button
	 * is pressed.
	 */
	private String curCancelOrderId;
	private int curCancelOrderPostion;
	private String curCancelOrderSN;
	private View curIvCancelOrder;
	private UnLimitProgressDialog progressDialog=null;
	private Context context;

	public OrderAdapter(Context context, List<Order> orderLst) {
		this.inflater = LayoutInflater.from(context);
		this.context=context;
		setOrderLst(orderLst);
		// Requires the context to be an Activity whose Application is a JETApplication, otherwise
		// the casts throw ClassCastException.
		userId=((JETApplication)((Activity) context).getApplication()).getUserId_2();
		progressDialog=new UnLimitProgressDialog(context);
		// Must run after context is assigned, since the dialog builder uses it.
		init();
	}
	
	private void init(){
		cancelTaskLst=new ArrayList<OrderAdapter.CancelOrderTask>();
		Builder builder = new Builder(context);
		builder.setTitle("删除");
		builder.setMessage("是否取消该订单？");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					// The id and SN are copied into the task here, so a later icon click that
					// rewrites the cur* fields does not change which order this task cancels.
					public void onClick(DialogInterface dialog, int which) {
						//执行取消订单
						startProgressDialog();
						CancelOrderTask task=new CancelOrderTask(curCancelOrderId,curCancelOrderSN);
						// The user id becomes params[0] in doInBackground.
						task.execute(userId);
						cancelTaskLst.add(task);
					}
				});
		builder.setNegativeButton("返回", null);
		builder.setCancelable(false);
		cacelDlg = builder.create();
	}
	

	/**
	 * A null list becomes an empty one so getCount never dereferences null.
	 */
	private void setOrderLst(List<Order> orderLst) {
		if (orderLst == null) {
			this.orderLst = new ArrayList<Order>(1);
		} else {
			this.orderLst = orderLst;
		}
	}

	public void setData(List<Order> orderLst) {
		setOrderLst(orderLst);
		notifyDataSetChanged();
	}
	
	/**
	 * cancel(true) may interrupt a running request, and a cancelled AsyncTask runs onCancelled
	 * instead of onPostExecute, so no result dialog appears afterwards.
	 */
	public void onDestory(){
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
	public Order getItem(int position) {
		return orderLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ctn_order_item, null);

			ViewHolder holder = new ViewHolder();

			holder.tvOrderSN = (TextView) convertView.findViewById(R.id.tv_order_story_sn);
			holder.tvOderCreateTime = (TextView) convertView.findViewById(R.id.tv_order_create_time);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.ivCancelOrder = (ImageView) convertView.findViewById(R.id.iv_cancel_order);
			holder.tvOrderStatus=(TextView) convertView.findViewById(R.id.tv_order_status);

			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final Order order=getItem(position);
		
		holder.tvOrderSN.setText(order.order_sn);
		holder.tvOderCreateTime.setText(order.add_time);
		holder.tvAmount.setText(order.order_amount);
		holder.tvOrderStatus.setText(order.status);
			
		// The icon shows only for the single status value tested here; any other status, including
		// the one written after a successful cancel, hides it.
		if(order.status.equals("未确认")){
			holder.ivCancelOrder.setVisibility(View.VISIBLE);
		}else{
			holder.ivCancelOrder.setVisibility(View.GONE);
		}
		// The position is stored on the icon and read back by the click handler into
		// curCancelOrderPostion.
		holder.ivCancelOrder.setTag(position);
		holder.ivCancelOrder.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				curIvCancelOrder=v;
				curCancelOrderPostion=(Integer) v.getTag();
				curCancelOrderId=order.order_id;
				curCancelOrderSN=order.order_sn;
				cacelDlg.show();
			}
		});

		return convertView;
	}
	

	class ViewHolder {
		TextView tvOrderSN;
		TextView tvOderCreateTime;
		TextView tvAmount;
		ImageView ivCancelOrder;
		TextView tvOrderStatus;
	}
	
	/**
	 * 执行取消订单
	 */
	private class CancelOrderTask extends AsyncTask<String, Void, ExeResult>{

		/**
		 * Fixed at construction so the result handling refers to this task's order regardless of
		 * later clicks.
		 */
		private String orderId;
		private String orderSN;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		public CancelOrderTask(String orderId,String orderSN){
			this.orderId=orderId;
			this.orderSN=orderSN;
		}
		
		@Override
		protected void onPostExecute(ExeResult result) {
			stopProgressDialog();
			if(result!=null){
				if("true".equals(result.getResultMsg())){
					Builder builder=new Builder(context);
					builder.setTitle("信息");
					builder.setMessage("订单:"+orderSN+" 取消成功");
					builder.setPositiveButton("确定", null);
					builder.setCancelable(true);
					builder.create().show();
					// The row is this task's order. The status is updated locally without reloading.
					for(Order order:orderLst){
						if(order.order_id.equals(orderId)){
							order.status="已取消";
						}
					}
					// Refreshing the list rebinds rows, and getView then hides the icon for the
					// changed status; the stored icon view is also hidden directly.
					notifyDataSetChanged();
					if(curIvCancelOrder!=null){
						curIvCancelOrder.setVisibility(View.GONE);
					}
				}else if("false".equals(result.getResultMsg())){
					Builder builder=new Builder(context);
					builder.setTitle("信息");
					builder.setMessage("订单:"+orderSN+" 取消失败");
					builder.setPositiveButton("确定", null);
					builder.setCancelable(true);
					builder.create().show();
					Toast.makeText(context, "订单:"+orderId+" 取消失败", Toast.LENGTH_LONG).show();
				}else{
					Builder builder=new Builder(context);
					builder.setTitle("信息");
					builder.setMessage("订单:"+orderSN+" 取消失败:"+result.getResultMsg());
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
		protected ExeResult doInBackground(String... params) {
			ExeResult result=null;
			if(params!=null){
				result=DataService.cancelOrder(params[0], orderId);
			}
			return result;
		}
	}
	
	/**
	 * Both helpers check for null, so calling them after the dialog field is cleared does nothing.
	 */
	private void startProgressDialog() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
	
	private void stopProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

}
