/*
 * Lists the signed-in user's order history and opens an order's detail screen on tap.
 * LoadOrderLstTask reloads the list on each onResume when checkHasLogin passes, fetching orders
 * through DataService on a worker thread and handing them to the OrderAdapter with setData.
 * onDestroyView cancels the latest task and tears down the adapter.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.OrderAdapter;
import com.garvalin.mobilejet.bmfw.bean.Order;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;

import java.util.List;

/**
 * <b>我的订单界面</b>
 */
public class MyOrdersFragment extends BaseFragment {
	private ImageButton search;
	private TextView tvTitle;
	private ListView lvOrders;
	private OrderAdapter adapter;
	private Activity activity;
	/**
	 * Only the most recently started load task is kept, and that one is cancelled in
	 * onDestroyView.
	 */
	private LoadOrderLstTask loadOrdLstTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike the child screens, this one keeps the tab bar visible.
		showTabSpec();
		View view = inflater.inflate(R.layout.myorders_fragment_layout,
				container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText("我的订单");
		lvOrders = (ListView) view.findViewById(R.id.shopping_cart_list_view);
		// Created with no data; the list fills when the load task finishes.
		adapter = new OrderAdapter(activity, null);
		lvOrders.setAdapter(adapter);
		search = (ImageButton) view.findViewById(R.id.ibtn_search);
		search.setVisibility(View.INVISIBLE);
		addListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the screen returns to the foreground;
		// without a login nothing is requested and the list stays as it was.
		if (checkHasLogin()) {
			String storeId = "0";
			loadOrdLstTask = new LoadOrderLstTask();
			loadOrdLstTask.execute(getUserId(), storeId);
		}
	}

	/**
	 * 
	 */
	private void addListener() {
		lvOrders.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toDetailOrder(adapter.getItem(position));
			}
		});
	}

	/**
	 * 
	 */
	@Override
	public void onDestroyView() {
		if (loadOrdLstTask != null) {
			// A cancelled AsyncTask does not call onPostExecute, so the adapter is not fed after
			// the view is gone.
			loadOrdLstTask.cancel(true);
		}
		if (adapter != null) {
			adapter.onDestory();
		}
		super.onDestroyView();
	}

	/**
	 * 完成加载订单列表
	 * 
	 * @param orderLst
	 */
	private void onFinishLoadOrdLst(List<Order> orderLst) {
		adapter.setData(orderLst);
	}

	/**
	 * 显示订单详情页面
	 * 
	 * @param order
	 *            所选择的订单
	 */
	private void toDetailOrder(Order order) {
		OrderDetailFragment orderDetailFg = new OrderDetailFragment();
		BmfwMemData.getInstance().addFgTag("orderDetailFragment");
		orderDetailFg.setParentFgTag("myorders");
		Bundle bundle = new Bundle();
		// The order id goes in as a Serializable and the status as a string, under "orderId" and
		// "orderstatus".
		bundle.putSerializable("orderId", order.order_id);
		bundle.putString("orderstatus", order.status);
		orderDetailFg.setArguments(bundle);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.root_layout, orderDetailFg, "orderDetailFragment");
		// Add, back-stack entry and hide form one transaction, so a back press removes the detail
		// screen and shows this list again.
		ft.addToBackStack("myorders");
		ft.hide(MyOrdersFragment.this);
		ft.commit();
	}

	/**
	 * 异步加载订单列表
	 */
	private class LoadOrderLstTask extends
			AsyncTask<String, String, List<Order>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(List<Order> result) {
			onFinishLoadOrdLst(result);
			dismissProgressDialog();
		}

		@Override
		protected List<Order> doInBackground(String... params) {
			// Runs off the UI thread; the returned list reaches onPostExecute and then the
			// adapter.
			List<Order> orders = DataService.getOrderHistory(params[0], null);
			return orders;
		}

	}
}
