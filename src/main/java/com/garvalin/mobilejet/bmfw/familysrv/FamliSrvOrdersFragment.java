/*
 * Shows the user's reservation orders in three status tabs. Each tab has its own list and paged
 * adapter, and pages of 10 are loaded by one background task at a time, held in task. onCreateView
 * builds the tabs and selects tab 0, which starts the first load. Scrolling to the bottom of the
 * shown list asks for the next page, and tapping an order opens a detail fragment while this one
 * is hidden. A finished task fills the counts and its own tab's adapter, then catches up on a tab
 * the user switched to meanwhile. A status-change broadcast only sets a flag; the reload runs when
 * the fragment is shown again.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.bmfw.adapter.FamilySrvOrderAdapter;
import com.garvalin.mobilejet.bmfw.bean.FamilySrvOrder;
import com.garvalin.mobilejet.bmfw.bean.FamilySrvOrderLst;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.service.OrderStatusChangeReceiver;

public class FamliSrvOrdersFragment extends BaseFragment {

	/**
	 * Index 0 to 2 lines up with rlStatus, tvStatus and tvStatusCounts, and it is also the status
	 * value sent to the server; each list's tag holds this index so the shared handlers can find
	 * their adapter.
	 */
	private ListView[] lvMyOrders;
	private FamilySrvOrderAdapter[] orderAdapter;

	// 状态选择栏的部件
	private RelativeLayout rlStatus[];
	private TextView tvStatusCounts[];
	private TextView tvStatus[];

	/**
	 * The latest load task, or null before the first one; loadOrder starts a new task only when
	 * this is null or no longer RUNNING.
	 */
	private LoadOrderLstTask task;

	// 已经滑至底部的提示
	private boolean toBottomToast[] = new boolean[3];

	// 当前被处于选中状态的Tab, 即rlStatus数组中的哪一个; =-1 代表都不被选中
	private int currStatusCheck = -1;
	// 状态选择态的文字颜色
	private int checkColor;
	// 状态非选择态的文字颜色
	private int unCheckColor;

	private OrderStatusChangeReceiver statusChangeReceiver;

	// 在"订单状态被改变后", 该标志位被置为真, 接着在视图显示后, 重新执行加载订单的任务
	private boolean needReloadData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private Button btnBack;
	private TextView tvTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view_cart = inflater.inflate(
				com.garvalin.mobilejet.R.layout.activity_myorders, container,
				false);

		btnBack = (Button) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		checkColor = 0xFFED7B26;
		unCheckColor = 0xFF707070;
		tvTitle = (TextView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.tv_title);
		tvTitle.setText("我的预定");

		rlStatus = new RelativeLayout[3];
		rlStatus[0] = (RelativeLayout) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.rl_status_0);
		rlStatus[1] = (RelativeLayout) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.rl_status_1);
		rlStatus[2] = (RelativeLayout) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.rl_status_2);

		tvStatusCounts = new TextView[3];
		tvStatusCounts[0] = (TextView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.tv_count_0);
		tvStatusCounts[1] = (TextView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.tv_count_1);
		tvStatusCounts[2] = (TextView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.tv_count_2);

		tvStatus = new TextView[3];
		tvStatus[0] = (TextView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.tv_status_0);
		tvStatus[1] = (TextView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.tv_status_1);
		tvStatus[2] = (TextView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.tv_status_2);

		lvMyOrders = new ListView[3];
		orderAdapter = new FamilySrvOrderAdapter[3];

		lvMyOrders[0] = (ListView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.lv_my_orders_0);
		// Adapters start empty, with a page size of 10, the same page size that loadOrder sends to
		// the server.
		orderAdapter[0] = new FamilySrvOrderAdapter(null, attachActivity);
		orderAdapter[0].setOnePageSize(10);
		lvMyOrders[0].setAdapter(orderAdapter[0]);

		lvMyOrders[1] = (ListView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.lv_my_orders_1);
		orderAdapter[1] = new FamilySrvOrderAdapter(null, attachActivity);
		orderAdapter[1].setOnePageSize(10);
		lvMyOrders[1].setAdapter(orderAdapter[1]);

		lvMyOrders[2] = (ListView) view_cart
				.findViewById(com.garvalin.mobilejet.R.id.lv_my_orders_2);
		orderAdapter[2] = new FamilySrvOrderAdapter(null, attachActivity);
		orderAdapter[2].setOnePageSize(10);
		lvMyOrders[2].setAdapter(orderAdapter[2]);

		addListener();
		// currStatusCheck starts at -1, so this call passes the guard, highlights tab 0 and starts
		// its first load.
		onStatusItemChange(0);

		return view_cart;
	}

	private void addListener() {

		// 添加订单状态改变的广播接收器
		statusChangeReceiver = new OrderStatusChangeReceiver() {
			@Override
			public void handleStatusChange(Intent intent) {
				// The receiver only marks the data stale; nothing is fetched here, and the reload
				// waits until onHiddenChanged sees the fragment shown again.
				if (orderAdapter != null && orderAdapter.length == 3) {
					needReloadData = true;
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(
				"com.garvalin.intent.action.ORDER_STATUS_CHANGED");
		// Registered each time the view is created and unregistered in onDestroyView, so
		// registrations stay paired with views.
		attachActivity.registerReceiver(statusChangeReceiver, intentFilter);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Removes this fragment, shows the parent found under getParentFgTag, and drops
				// "myorders" from the shared tag list.
				final String TAG = getParentFgTag();
				Fragment orderFg = fm.findFragmentByTag(TAG);
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(FamliSrvOrdersFragment.this);
				ft.show(orderFg);
				ft.commit();
				BmfwMemData.getInstance().fragmentTagLst.remove("myorders");
			}
		});

		for (int i = 0; i < 3; i++) {
			// The tag holds the tab index, which the item and scroll handlers read back to pick
			// the matching orderAdapter and toBottomToast entries.
			lvMyOrders[i].setTag(i);
			lvMyOrders[i].setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					int orderStatus = (Integer) (parent.getTag());
					FamilySrvOrder order = (FamilySrvOrder) orderAdapter[orderStatus]
							.getItem(position);
					toDetailOrder(order);
				}
			});

			lvMyOrders[i].setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch (scrollState) {
					case SCROLL_STATE_FLING:
						break;

					case SCROLL_STATE_IDLE:
						// Acts only when scrolling stops with the last row visible, for example
						// position 9 of 10 rows; the next page is then getTotalPage() + 1, so page
						// 2 if getTotalPage() returns 1.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							int idx = (Integer) (view.getTag());
							if (orderAdapter[idx].hasNext()) {
								loadOrder(
										idx,
										orderAdapter[idx].getTotalPage() + 1);
							} else {
								// The end-of-list toast shows once per tab, until reloadData
								// clears the flag.
								if (!toBottomToast[idx]) {
									Toast.makeText(getActivity(),
											"亲！已到底部,没有更多的商品了...",
											Toast.LENGTH_SHORT).show();
									toBottomToast[idx] = true;
								}
							}
						}
						break;

					case SCROLL_STATE_TOUCH_SCROLL:
						break;

					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}

		for (int i = 0; i < 3; i++) {
			rlStatus[i].setTag(i);
			rlStatus[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) (v.getTag());
					onStatusItemChange(index);
				}
			});
		}

	}

	private void onStatusItemChange(int index) {
		// Ignores out-of-range indices and taps on the active tab, so re-tapping a tab does not
		// load again.
		if (index < 0 || index > 2 || currStatusCheck == index)
			return;

		currStatusCheck = index;

		for (int i = 0; i < 3; i++) {
			if (i == index) {
				lvMyOrders[i].setVisibility(View.VISIBLE);
				tvStatusCounts[i].setTextColor(checkColor);
				tvStatus[i].setTextColor(checkColor);
				// A newly selected tab loads its next page only if its adapter reports more pages;
				// otherwise it just shows what it already holds.
				if (orderAdapter[i].hasNext()) {
					loadOrder(i, orderAdapter[i].getTotalPage() + 1);
				}
			} else {
				lvMyOrders[i].setVisibility(View.GONE);
				tvStatusCounts[i].setTextColor(unCheckColor);
				tvStatus[i].setTextColor(unCheckColor);
			}
		}
	}

	/**
	 * 当前用于摧毁视图, 并执行相关的必要的释放操作
	 */
	@Override
	public void onDestroyView() {
		// Cancelling stops AsyncTask from calling onPostExecute, so a late result never touches
		// the destroyed views.
		if (task != null) {
			task.cancel(true);
		}

		if (statusChangeReceiver != null && attachActivity != null) {
			attachActivity.unregisterReceiver(statusChangeReceiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 若从隐藏变为显示, 那么需要重新跑加载订单的任务以处理订单状态变化事项.
		if (!hidden && needReloadData) {
			reloadData();
		}
	}

	/**
	 * 重新加载订单
	 */
	private void reloadData() {
		for (int i = 0; i < 3; i++) {
			// All three adapters are cleared, not only the shown one, so every tab reloads from
			// page 1 when it is next selected.
			orderAdapter[i].resetData();
			toBottomToast[i] = false;
		}
		needReloadData = false;
		// Starts again from page 1 of the tab shown; the others load when they are selected.
		loadOrder(currStatusCheck, 1);
	}

	private class LoadOrderLstTask extends
			AsyncTask<String, String, FamilySrvOrderLst> {

		/**
		 * The tab this task loads, fixed when the task is created, so the result goes to the tab
		 * that asked for it even if the user switches tabs meanwhile.
		 */
		private int orderStatus;

		public LoadOrderLstTask(int orderStatus) {
			this.orderStatus = orderStatus;
		}

		@Override
		protected void onPreExecute() {
			// 显示进度条
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(FamilySrvOrderLst result) {
			onFinishLoadOrdLst(orderStatus, result);
			dismissProgressDialog();
			// A tab switch made during this load was dropped by loadOrder, so the current tab's
			// next page is loaded here. Inside onPostExecute this task still reports RUNNING, so
			// task is set to null first; otherwise loadOrder would drop this request too.
			if (orderStatus != currStatusCheck && currStatusCheck >= 0
					&& orderAdapter[currStatusCheck].hasNext()) {
				task = null;
				loadOrder(currStatusCheck,
						orderAdapter[currStatusCheck].getTotalPage() + 1);
			}
		}

		@Override
		protected FamilySrvOrderLst doInBackground(String... params) {
			// params hold the status, the page and the page size, as strings in the order
			// loadOrder passes them.
			FamilySrvOrderLst result = DataService.getReserveOrders(params[0],
					params[1], params[2], attachActivity);
			return result;
		}
	}

	private void loadOrder(int orderStatus, int page) {
		if (task != null) {
			// A request made while another task runs is dropped, not queued; a tab switched to
			// meanwhile is loaded when the running task finishes.
			if (task.getStatus() != AsyncTask.Status.RUNNING) {
				task = new LoadOrderLstTask(orderStatus);
				task.execute(Integer.toString(orderStatus),
						Integer.toString(page), "10");
			}
		} else {
			task = new LoadOrderLstTask(orderStatus);
			task.execute(Integer.toString(orderStatus),
					Integer.toString(page), "10");
		}
	}

	private void onFinishLoadOrdLst(int orderStatus, FamilySrvOrderLst orderLst) {

		// Each result updates all three tab counts from the server's totals, but its order list
		// goes only to the tab that asked for it. A null result still calls appendData, with null,
		// for that tab.
		if (orderLst != null) {
			tvStatusCounts[0].setText(Integer.toString(orderLst.unfinishedCount));
			tvStatusCounts[1].setText(Integer.toString(orderLst.finishedCount));
			tvStatusCounts[2].setText(Integer.toString(orderLst.canceledCount));
			orderAdapter[orderStatus].appendData(orderLst.reservationList);
		} else {
			orderAdapter[orderStatus].appendData(null);
		}
	}

	private void toDetailOrder(FamilySrvOrder order) {

		FamilySrvOrderDetailFragment orderDetailFg = new FamilySrvOrderDetailFragment();
		// Registers the detail tag and gives the detail fragment "myorders" as its parent tag.
		// This fragment is hidden, not removed, so its lists are kept, and onHiddenChanged(false)
		// fires on return, where any pending reload runs.
		BmfwMemData.getInstance().addFgTag("orderDetailFragment");
		orderDetailFg.setParentFgTag("myorders");
		Bundle bundle = new Bundle();
		bundle.putString("orderSN", order.reservation_sn);
		orderDetailFg.setArguments(bundle);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.add(com.garvalin.mobilejet.R.id.activity_main, orderDetailFg,
				"orderDetailFragment");
		ft.addToBackStack("myorders");
		ft.hide(FamliSrvOrdersFragment.this);
		ft.commit();
	}

}
