/*
 * Shows one reserved service order's details and lets the user cancel it. onCreateView binds the
 * views, reads the "orderSN" argument, builds the cancel confirmation dialog and starts
 * LoadOrdDetailTask, whose result onFinishLoadDetail copies into the text views or clears them on
 * null. Confirming the dialog runs CancelOrdderTask with the order number shown on screen. On code
 * "200", onFinishCancelOrder broadcasts a status change and reloads the details, so the cancel
 * button follows the new can_cancel value. Back removes this fragment and shows the one named by
 * getParentFgTag, while tapping the goods row hides this fragment under a goods detail fragment.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.bmfw.bean.FamilySrvOrderDetail;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;

/**
 * 服务预定的订单详情
 */

public class FamilySrvOrderDetailFragment extends BaseFragment {
	
	private Button btnBack = null;
	private Button btnCancel = null;
	private TextView tvOrderSN = null;
	private TextView tvOrderAmount = null;
	private TextView tvOrderGoodsName = null;
	private TextView tvTitle = null;
	private TextView tvArriveTime = null;
	private TextView tvCustomerNotes = null;
	private TextView tvStatusDesc = null;
	private TextView tvCreateTime = null;
	private TextView tvCompleteTime = null;
	private TextView tvContacts = null;
	private TextView tvContactPhone = null;
	private TextView tvContactAddress = null;
	private RelativeLayout rlGoodsName = null;
	
	/**
	 * Order number taken from the arguments; loading runs only when it is non-null, while
	 * cancellation sends the number currently shown in tvOrderSN instead.
	 */
	private String orderSN = null;
	
	/**
	 * Both toast texts are filled from string resources in onCreateView and stay empty if
	 * getResources returns null.
	 */
	private String toastCancelFail = "";
	private String toastCancelSuccess = "";
	/**
	 * Holds the most recent load task; every call to loadOrderDetail replaces it with a new one.
	 */
	private LoadOrdDetailTask loadTask = null;
	
	/**
	 * Built once per onCreateView by createConfirmDlg and stays null when no activity is attached,
	 * in which case the cancel button does nothing after the login check.
	 */
	private AlertDialog cacelConfirmDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bmfw_familysrv_order_detail_fg, container, false);
		this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
		// Strings are read once here; if Resources is null the title is blank and both toast texts
		// stay empty.
		Resources res = this.attachActivity.getResources();
		
		if (res != null) {
			this.toastCancelFail = res.getString(R.string.bmfw_order_goods_cancel_error);
			this.toastCancelSuccess = res.getString(R.string.bmfw_order_goods_cancel_success);
			String title = res.getString(R.string.bmfw_orderlst_title);
			
			if (title != null) {
				this.tvTitle.setText(title);
			} else {
				this.tvTitle.setText("");
			}
		} else {
			this.tvTitle.setText("");
		}
		
		this.btnBack = (Button) view.findViewById(R.id.iv_back);
		this.btnBack.setVisibility(View.VISIBLE);
		this.tvOrderSN = (TextView) view.findViewById(R.id.tv_order_sn);
		this.tvOrderAmount = (TextView) view.findViewById(R.id.tv_order_amount);
		this.rlGoodsName = (RelativeLayout) view.findViewById(R.id.rl_goods_name);
		this.tvOrderGoodsName = (TextView) view.findViewById(R.id.tv_order_goods_name);
		this.tvArriveTime = (TextView) view.findViewById(R.id.tv_arrive_time);
		this.tvCustomerNotes = (TextView) view.findViewById(R.id.tv_customer_notes);
		this.tvStatusDesc = (TextView) view.findViewById(R.id.tv_status_desc);
		this.tvCreateTime = (TextView) view.findViewById(R.id.tv_create_time);
		this.tvCompleteTime = (TextView) view.findViewById(R.id.tv_finsh_time);
		this.tvContacts = (TextView) view.findViewById(R.id.tv_contact_name);
		this.tvContactPhone = (TextView) view.findViewById(R.id.tv_contact_phone);
		this.tvContactAddress = (TextView) view.findViewById(R.id.tv_contact_address);
		this.btnCancel = (Button) view.findViewById(R.id.btn_cancel_order);
		// Must run after every view above is bound, because it sets listeners on btnBack,
		// rlGoodsName and btnCancel.
		this.addListener();
		
		// 获取订单号
		Bundle bundle = this.getArguments();
		// The caller must supply an arguments Bundle; a missing "orderSN" key gives null, which
		// skips loading and leaves the fields as the layout defines them.
		this.orderSN = bundle.getString("orderSN");
		// The dialog is built before loading starts, so it already exists whenever the cancel
		// button becomes visible.
		this.createConfirmDlg();
		this.loadOrderDetail();
		
		return view;
	}
	
	// 创建取消订单的确认对话框
	private void createConfirmDlg() {
		if (this.attachActivity != null) {
			Resources res = this.attachActivity.getResources();
			
			this.cacelConfirmDlg = new AlertDialog.Builder(this.attachActivity)
				.setTitle(res.getString(R.string.bmfw_order_detail_cancel_title))
				.setMessage(res.getString(R.string.bmfw_order_detail_cancel_question))
				.setPositiveButton(res.getString(R.string.str_btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						FamilySrvOrderDetailFragment.this.cacelConfirmDlg.dismiss();
						FamilySrvOrderDetailFragment.this.cancelOrder();
					}
				}).setNegativeButton(res.getString(R.string.str_btn_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						FamilySrvOrderDetailFragment.this.cacelConfirmDlg.dismiss();
					}
				})
				.create();
		}
	}
	
	private void addListener() {
		
		// 返回事件
		this.btnBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Undoes the hide done when this fragment was added: it removes this fragment,
				// shows the parent found by tag, then drops "orderDetailFragment" from the shared
				// tag list in BmfwMemData.
				FragmentManager fm = FamilySrvOrderDetailFragment.this.getActivity().getSupportFragmentManager();
				String parentFgTag = FamilySrvOrderDetailFragment.this.getParentFgTag();
				Fragment parentFg = fm.findFragmentByTag(parentFgTag); // 获取父亲fragment
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(FamilySrvOrderDetailFragment.this);  // 移除详情fragment
				ft.show(parentFg); // 显示父亲fragment
				ft.commit();
				BmfwMemData.getInstance().fragmentTagLst.remove("orderDetailFragment");
			}
		});
		
		// 到商品详情
		this.rlGoodsName.setOnClickListener(new RelativeLayout.OnClickListener() {
			public void onClick(View v) {
				// onFinishLoadDetail stores the goods id as this view's tag. Before any load it is
				// null, and then toGoodsInfo does nothing.
				String goodsId = (String) FamilySrvOrderDetailFragment.this.tvOrderGoodsName.getTag();
				FamilySrvOrderDetailFragment.this.toGoodsInfo(goodsId);
			}
		});
		
		// 取消订单
		this.btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Returns early when checkHasLogin reports false, so the dialog is never shown in
				// that case.
				if (!FamilySrvOrderDetailFragment.this.checkHasLogin()) {
					return;
				}
				
				if (FamilySrvOrderDetailFragment.this.cacelConfirmDlg != null) {
					FamilySrvOrderDetailFragment.this.cacelConfirmDlg.show();
				}
			}
		});
	}
	
	// 打开商品详情
	private void toGoodsInfo(String goodsId) {
		if (goodsId != null) {
			FamliSrvGoodsDetailFragment goodsDetailFg = new FamliSrvGoodsDetailFragment();
			goodsDetailFg.setParentFgTag("orderDetailFragment");
			BmfwMemData.getInstance().addFgTag("goodsDetailFragment");
			
			Bundle bundle = new Bundle();
			bundle.putString("productId", goodsId);
			
			if (this.tvOrderGoodsName.getText() != null) {
				bundle.putString("title", tvOrderGoodsName.getText().toString());
			}
			
			goodsDetailFg.setArguments(bundle);
			
			FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(R.id.bmfw_container, goodsDetailFg, "goodsDetailFragment");
			ft.hide(this); // 隐藏当前fragment
			ft.addToBackStack("orderDetailFragment");
			ft.commit();
		}
	}
	
	// 加载订单详情后的事件
	private void onFinishLoadDetail(FamilySrvOrderDetail orderInfo) {
		
		if (orderInfo == null) {
			this.resetEmptyContent();
		} else {
			// 订单号
			if (orderInfo.reservation_sn != null) {
				this.tvOrderSN.setText(orderInfo.reservation_sn);
			} else {
				this.tvOrderSN.setText("");
			}
			// 订单金额
			if (orderInfo.reservation_amount != null) {
				this.tvOrderAmount.setText(orderInfo.reservation_amount);
			} else {
				this.tvOrderAmount.setText("");
			}
			// 商品名称
			if (orderInfo.goods_name != null) {
				this.tvOrderGoodsName.setText(orderInfo.goods_name);
			} else {
				this.tvOrderGoodsName.setText("");
			}
			// 商品id
			if (orderInfo.goods_id != null) {
				this.tvOrderGoodsName.setTag(orderInfo.goods_id);
			}
			// 预约时间
			if (orderInfo.reservation_time != null) {
				this.tvArriveTime.setText(orderInfo.reservation_time);
			} else {
				this.tvArriveTime.setText("");
			}
			// 客户要求
			if (orderInfo.user_remark != null) {
				this.tvCustomerNotes.setText(orderInfo.user_remark);
			} else {
				this.tvCustomerNotes.setText("");
			}
			// 状态描述
			if (orderInfo.status_desc != null) {
				this.tvStatusDesc.setText(orderInfo.status_desc);
			} else {
				this.tvStatusDesc.setText("");
			}
			// 创建时间
			if (orderInfo.add_time != null) {
				this.tvCreateTime.setText(orderInfo.add_time);
			} else {
				this.tvCreateTime.setText("");
			}
			// 完成时间
			if (orderInfo.finished_time != null) {
				this.tvCompleteTime.setText(orderInfo.finished_time);
			} else {
				this.tvCompleteTime.setText("");
			}
			// 联系人
			if (orderInfo.consignee != null) {
				this.tvContacts.setText(orderInfo.consignee);
			} else {
				this.tvContacts.setText("");
			}
			// 电话
			if (orderInfo.phone != null) {
				this.tvContactPhone.setText(orderInfo.phone);
			} else {
				this.tvContactPhone.setText("");
			}
			// 地址
			if (orderInfo.address != null) {
				this.tvContactAddress.setText(orderInfo.address);
			} else {
				this.tvContactAddress.setText("");
			}
			// 是否可以取消
			if (orderInfo.can_cancel == 1) {
				this.btnCancel.setVisibility(View.VISIBLE);
			} else {
				this.btnCancel.setVisibility(View.GONE);
			}
		}
	}
	
	// 加载订单详情
	private void loadOrderDetail() {
		if (this.orderSN != null) {
			this.loadTask = new LoadOrdDetailTask();
			this.loadTask.execute(new String[]{this.orderSN});
		}
	}
	
	// 取消订单
	private void cancelOrder() {
		// Sends the order number as displayed, which is reservation_sn from the last load or
		// empty, rather than the orderSN argument.
		if (this.tvOrderSN.getText() != null) {
			CancelOrdderTask task = new CancelOrdderTask();
			task.execute(new String[]{this.tvOrderSN.getText().toString()});
		}
	}
	
	// 发送订单状态改变的信号
	private void notifyOrderStatusChange() {
		// Sends a broadcast with no extras, so receivers learn only that some order changed, not
		// which one.
		if (this.attachActivity != null) {
			Intent i = new Intent("com.garvalin.intent.action.ORDER_STATUS_CHANGED");
			this.attachActivity.sendBroadcast(i);
		}
	}
	
	// 完成取消订单操作后
	private void onFinishCancelOrder(Result result) {
		if (result == null) {
			Toast.makeText(this.attachActivity, this.toastCancelFail, Toast.LENGTH_SHORT).show();
		} else if (result.getCode().equals("200")) {
			this.notifyOrderStatusChange();
			
			if (result.getMsg() != null) {
				Toast.makeText(this.attachActivity, result.getMsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this.attachActivity, this.toastCancelSuccess, Toast.LENGTH_SHORT).show();
			}
			
			this.loadOrderDetail();
			
		} else {
			if (result.getMsg() != null) {
				Toast.makeText(this.attachActivity, result.getMsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this.attachActivity, this.toastCancelFail, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Blanks every text field; the goods tag and the cancel button visibility are left as they
	 * were.
	 */
	private void resetEmptyContent(){
		this.tvOrderSN.setText("");
		this.tvOrderAmount.setText("");
		this.tvOrderGoodsName.setText("");
		this.tvArriveTime.setText("");
		this.tvCustomerNotes.setText("");
		this.tvStatusDesc.setText("");
		this.tvCreateTime.setText("");
		this.tvCompleteTime.setText("");
		this.tvContacts.setText("");
		this.tvContactPhone.setText("");
		this.tvContactAddress.setText("");
	}
	
	// 加载订单细节任务
	private class LoadOrdDetailTask extends AsyncTask<String, Void, FamilySrvOrderDetail>{

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			FamilySrvOrderDetailFragment.this.showProgressDialog();
		}

		@Override
		protected void onPostExecute(FamilySrvOrderDetail result) {
			FamilySrvOrderDetailFragment.this.onFinishLoadDetail(result);
			FamilySrvOrderDetailFragment.this.dismissProgressDialog();
		}

		@Override
		protected FamilySrvOrderDetail doInBackground(String... params) {
			return DataService.getReserveOrderInfo(params[0], FamilySrvOrderDetailFragment.this.attachActivity);
		}
	}
	
	// 取消订单任务
	private class CancelOrdderTask extends AsyncTask<String, Void,Result> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			FamilySrvOrderDetailFragment.this.showProgressDialog();
		}

		@Override
		protected void onPostExecute(Result result) {
			FamilySrvOrderDetailFragment.this.dismissProgressDialog();
			FamilySrvOrderDetailFragment.this.onFinishCancelOrder(result);
		}

		@Override
		protected Result doInBackground(String... params) {
			if (params != null && params.length > 0) {
				return DataService.cancelReserveOrder(params[0], FamilySrvOrderDetailFragment.this.attachActivity);
			} else {
				return null;
			}
		}
	}
}
