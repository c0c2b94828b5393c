/*
 * Shows one order's details. onCreateView reads orderId, orderStatus and userId from the
 * arguments, and LoadOrdDetailTask fetches the order and parses its goods string off the main
 * thread. onFinishLoadDetail then binds an OrderDetailAdapter to the result. Tapping a row opens
 * GoodsDetailFragment on the back stack while this fragment is hidden, and the back button removes
 * this fragment and shows its parent. onDestroyView cancels a load that has not finished.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.net.JsonParse.OrderInfo;
import com.garvalin.mobilejet.rycg.adapter.OrderDetailAdapter;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 订单详情
 */
public class OrderDetailFragment extends BaseFragment {
	private Activity activity;
	private ImageLoader imageLoader;
	private Button btnBack;
	private TextView tvTitle, tvordersn_orderdetail_item;
	private OrderDetailCallBack callBack;

	private ListView lvOrderGoodsLst;
	private OrderDetailAdapter adapter;
	private LoadOrdDetailTask loadTask;

	/**
	 * 用户ID
	 */
	String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared ImageLoader is set up before any view exists, so the adapter can load images
		// when the detail arrives.
		imageLoader = ImageLoader.getInstance();
		InitImageviewConfig.init(this.getActivity(), imageLoader);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.fragment_orderdetail, container,
				false);

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvordersn_orderdetail_item = (TextView) view
				.findViewById(R.id.tvordersn_orderdetail_item);
		tvTitle.setText(getResources().getString(R.string.orderDetail));

		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		lvOrderGoodsLst = (ListView) view.findViewById(R.id.lvOrderGoodsLst);
		if (attachActivity != null)
			lvOrderGoodsLst.setBackgroundColor(attachActivity.getResources()
					.getColor(R.color.gray_bg));
		addListener();
		// With no orderId nothing is loaded, and the list stays without an adapter.
		Bundle bundle = getArguments();
		String orderId = bundle.getString("orderId");
		String orderStatus = bundle.getString("orderStatus");
		userId = bundle.getString("userId");

		if (orderId != null) {
			loadTask = new LoadOrdDetailTask(orderId, orderStatus);
			loadTask.execute("");
		}
		// Assigning this after execute is enough, because onPostExecute is posted to the main
		// thread and cannot run before onCreateView returns, so the adapter always receives a
		// non-null callBack.
		callBack = new OrderDetailCallBack() {
			@Override
			public void hide() {
				// Each call starts and commits its own transaction from the activity's fragment
				// manager.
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

	private class LoadOrdDetailTask extends
			AsyncTask<String, String, OrderInfo> {
		private String orderId;
		private String orderStatus;

		public LoadOrdDetailTask(String orderId, String orderStatus) {
			super();
			this.orderId = orderId;
			this.orderStatus = orderStatus;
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
			// The adapter is built even when the result is null; the order number is set only when
			// it is not.
			onFinishLoadDetail(result, orderStatus);
			if (result != null)
				tvordersn_orderdetail_item.setText(result.order_sn);
			dismissProgressDialog();
		}

		@Override
		protected OrderInfo doInBackground(String... p) {
			OrderInfo orderInfo = GetNetInfo.getOrderInfo(userId, orderId,
					getActivity());
			if (orderInfo != null) {
				// The order comes with its goods as one string, which readBuyList turns into
				// goodsLst.
				String goods_list = orderInfo.goods_list;
				orderInfo.goodsLst = GetNetInfo.readBuyList(goods_list,
						getActivity());
			}
			return orderInfo;
		}
	}

	@Override
	public void onDestroyView() {
		// A cancelled task never reaches onPostExecute, so the dialog is dismissed here.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			dismissProgressDialog();
		}
		loadTask = null;
		super.onDestroyView();
	}

	public interface OrderDetailCallBack {
		void hide();

		FragmentTransaction getFgTansaction();
	}

	private void addListener() {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent fragment is found by its tag and shown in the same transaction that
				// removes this fragment.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(OrderDetailFragment.this);
				ft.show(parentFg);
				ft.commit();
				GlobalParam.getInstace().fragmentTagLst
						.remove("orderDetailFragment");
				// The tab bar comes back only when the parent is one of the base tab fragments.
				if (GlobalParam.getInstace().getBaseFragmentTagLst()
						.contains(getParentFgTag()))
					showTabSpec();
			}
		});
	}

	private void onFinishLoadDetail(final OrderInfo orderInfo,
			String orderStatus) {
		adapter = new OrderDetailAdapter(activity, orderInfo, orderStatus,
				imageLoader, callBack);
		lvOrderGoodsLst.setAdapter(adapter);
		lvOrderGoodsLst.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				Bundle bundle = new Bundle();
				// The row position is used directly as an index into goodsLst, so the adapter's
				// rows must match goodsLst one to one.
				bundle.putString("productId", orderInfo.goodsLst
						.get(position).getGoods_id());

				GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
				info_Fragment.setArguments(bundle);
				info_Fragment.setParentFgTag("orderDetailFragment");
				FragmentTransaction bt = fragmentManager.beginTransaction();
				// Because the transaction is on the back stack, pressing back undoes it and shows
				// this hidden detail again.
				bt.addToBackStack("orderDetailFragment");
				bt.hide(OrderDetailFragment.this);
				GlobalParam.getInstace().addFgTag(
						"goodsDetailFragment");
				bt.add(R.id.fragment_content, info_Fragment,
						"goodsDetailFragment").commit();
			}
		});
	}
}
