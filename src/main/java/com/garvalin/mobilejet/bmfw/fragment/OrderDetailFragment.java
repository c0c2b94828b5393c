/*
 * Shows the goods of one order in a list. onCreateView reads "orderId" and "orderstatus" from the
 * arguments and starts a background task that fetches the order and parses its goods list. When
 * the task ends, an adapter is built with the order, the status and a callback that can hide this
 * fragment. A progress dialog covers the load, and onDestroyView cancels a task that has not
 * finished. The back button removes this fragment, shows the parent fragment found by tag, drops
 * "orderDetailFragment" from the shared tag list in BmfwMemData, and brings the tab bar back when
 * the parent is a base fragment.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.OrderDetailAdapter;
import com.garvalin.mobilejet.bmfw.bean.OrderInfo;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderDetailFragment extends BaseFragment {

	private TextView tvTitle;
	private ImageButton search;
	private Button btnBack;
	private ListView lvOrderGoodsLst;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private OrderDetailAdapter adapter;
	private LoadOrdDetailTask loadTask;
	/**
	 * Kept from onAttach and handed to the adapter as its context when the load completes.
	 */
	private Activity activity;
	private OrderDetailCallBack callBack;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with showTabSpec in the back handler, which runs only when the parent is a base
		// fragment.
		hideTabSpec();
		View view = inflater.inflate(R.layout.fragment_order_detail, container,
				false);
		tvTitle = (TextView) view.findViewById(R.id.tv_topbar_title);
		tvTitle.setText("订单详情");
		btnBack = (Button) view.findViewById(R.id.btn_topbar_back);
		btnBack.setVisibility(View.VISIBLE);
		lvOrderGoodsLst = (ListView) view.findViewById(R.id.order_detail_lst);
		imageLoader = ImageLoader.getInstance();
		options = InitImageviewConfig.getImageOptions();
		search = (ImageButton) view.findViewById(R.id.imgbtn_topbar_search);
		search.setVisibility(View.INVISIBLE);
		addListener();
		// Without an "orderId" argument no task starts, and the list never receives an adapter.
		Bundle bundle = getArguments();
		String orderId = bundle.getString("orderId");
		String orderStatus = bundle.getString("orderstatus");
		if (orderId != null) {
			loadTask = new OrderDetailFragment.LoadOrdDetailTask(orderId,
					orderStatus);
			// The single argument is ignored, since doInBackground reads only the fields set in
			// the constructor.
			loadTask.execute("");
		}
		// Assigned after execute, yet still before onFinishLoadDetail reads it, because
		// onPostExecute is posted to the main thread and runs only after onCreateView returns.
		callBack = new OrderDetailCallBack() {

			@Override
			public void hide() {
				// Each call begins and commits its own new transaction through getFgTansaction.
				getFgTansaction().hide(OrderDetailFragment.this).commit();
			}

			@Override
			public FragmentTransaction getFgTansaction() {
				return getActivity().getSupportFragmentManager()
						.beginTransaction();
			}
		};
		return view;
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				String parentFgTag = getParentFgTag();
				// The parent is looked up by the tag from getParentFgTag, then shown in the same
				// transaction that removes this fragment.
				Fragment parentFg = fm.findFragmentByTag(parentFgTag);
				FragmentTransaction ft = fm.beginTransaction();

				ft.remove(OrderDetailFragment.this);
				ft.show(parentFg);
				ft.commit();

				// Keeps the shared tag list in step with the fragments still on screen.
				BmfwMemData.getInstance().fragmentTagLst
						.remove("orderDetailFragment");

				// Only a parent registered as a base fragment gets the tab bar back; other parents
				// leave it hidden.
				if (BmfwMemData.getInstance().getBaseFragmentTagLst()
						.contains(parentFgTag)) {
					showTabSpec();
				}
			}
		});
		lvOrderGoodsLst.setOnScrollListener(new OnScrollListener() {

			/**
			 * Pause image loading while the list scrolls, resume when idle.
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					imageLoader.resume();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imageLoader.pause();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					imageLoader.pause();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onDestroyView() {
		// A cancelled task never reaches onPostExecute, so the dialog it opened in onPreExecute is
		// dismissed here instead.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			dismissProgressDialog();
		}
		// Cleared so that a later view never sees the old task.
		loadTask = null;
		super.onDestroyView();
	}

	/**
	 * Runs on the main thread from onPostExecute; the adapter is rebuilt from scratch for each
	 * completed load.
	 */
	private void onFinishLoadDetail(OrderInfo orderInfo, String orderStatus) {
		adapter = new OrderDetailAdapter(activity, orderInfo, orderStatus,
				imageLoader, options, callBack);
		lvOrderGoodsLst.setAdapter(adapter);
	}

	private class LoadOrdDetailTask extends AsyncTask<String, String, OrderInfo> {

		private String orderId;
		private String uid;
		private String orderStatus;

		public LoadOrdDetailTask(String orderId, String orderStatus) {
			this.orderId = orderId;
			this.orderStatus = orderStatus;
			// The user id is read when the task is built on the main thread, before it runs in the
			// background.
			this.uid = getUserId();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(OrderInfo result) {
			onFinishLoadDetail(result, orderStatus);
			dismissProgressDialog();
		}

		@Override
		protected OrderInfo doInBackground(String... params) {
			// The order comes back with its goods as a raw string, and readBuyList turns that
			// string into goodsLst. A null order skips parsing and is passed as is to
			// onPostExecute.
			OrderInfo orderInfo = DataService.getOrderInfo(uid, orderId);
			if (orderInfo != null) {
				String goods_list = orderInfo.goods_list;
				orderInfo.goodsLst = DataService.readBuyList(goods_list);
			}
			return orderInfo;
		}

	}

	/**
	 * Implemented in onCreateView and passed to the adapter; each getFgTansaction call starts a
	 * fresh transaction on the activity's support fragment manager.
	 */
	public interface OrderDetailCallBack {
		/**
		 * return its fragment Transaction
		 */
		public FragmentTransaction getFgTansaction();

		/**
		 * hide this fragment
		 */
		public void hide();
	}

}
