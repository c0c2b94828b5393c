/*
 * Shows the user's favourited products in a list that is fetched in the background, with a back
 * button, an edit toggle and item taps that open a product detail screen. onCreateView binds the
 * views, attaches listeners and starts LoadFavoriteGoodsLstTask with the user id, page number and
 * page size. The task fills the shared productList field off the UI thread, then on the UI thread
 * creates or refreshes the CollectGoodsAdapter and switches between the list and the empty-state
 * layout. The adapter reports its item count through CollectCallBack so the edit button can be
 * hidden, and navigation uses fragment transactions whose tags are also tracked in GlobalParam.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.adapter.CollectGoodsAdapter;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectFragment extends BaseFragment {

	private CollectGoodsAdapter adapter;
	private ListView listView;
	private Button btnBack;
	private Button btnEdit;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions;
	private TextView tvTitle;
	private CollectCallBack callBack;
	private LinearLayout layout;
	private Activity activity;
	/**
	 * Page number sent as the task's second parameter; 1 asks for the first page.
	 */
	private int time = 1;// 默认为1,用于加载第一页数据
	/**
	 * Kept as a String because every AsyncTask parameter here is a String.
	 */
	private String pageSize = "30";
	/**
	 * Set from the first response; later pages are appended to it with addAll before the adapter
	 * is notified.
	 */
	private List<Product> productList;
	/**
	 * Becomes true when a fetch made after the list exists returns null or no items.
	 */
	public boolean isLast;

	/**
	 * 回调接口用于获取当adapter中数量当数量改变时修改编辑按钮的显示状态
	 */
	public interface CollectCallBack {
		public void onDataChanged(int adapterCount);
	}

	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// Stored so the adapter, which is built later in onPostExecute, can be given the Activity.
		this.activity = activity;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hideTabSpec();
		// Example: a count of 0 makes the edit button INVISIBLE, which keeps its space in the
		// layout; any positive count shows it.
		callBack = new CollectCallBack() {

			@Override
			public void onDataChanged(int adapterCount) {
				if (adapterCount > 0) {
					btnEdit.setVisibility(View.VISIBLE);
				} else {
					btnEdit.setVisibility(View.INVISIBLE);
				}
			}
		};
		View fgView = inflater.inflate(R.layout.frag_collect_goods, container, false);
		listView = (ListView) fgView.findViewById(R.id.listView);
		btnBack = (Button) fgView.findViewById(R.id.btnLeft);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) fgView.findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.collect));
		layout = (LinearLayout) fgView.findViewById(R.id.layout);
		btnEdit = (Button) fgView.findViewById(R.id.btnRight);
		btnEdit.setText(getResources().getString(R.string.edit));
		// Shown before any data arrives; the callback adjusts it once the adapter reports a count.
		btnEdit.setVisibility(View.VISIBLE);
		// The loader is configured before the adapter is created with it.
		InitImageviewConfig.init(getActivity(), imageLoader);
		imageOptions = InitImageviewConfig.getImageOptions();
		addListener();
		LoadFavoriteGoodsLstTask favoriteGoodsLstTask = new LoadFavoriteGoodsLstTask();
		// The argument order becomes params[0], params[1] and params[2] in doInBackground.
		favoriteGoodsLstTask.execute(getUserId(), String.valueOf(time), pageSize);
		return fgView;
	}

	public void onDestroyView() {
		if (adapter != null) {
			adapter.onDestory();
		}
		super.onDestroyView();
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					adapter.onDestory();
				}
				// Removes this fragment, shows the fragment registered under the parent tag, and
				// drops "mycollect" from GlobalParam's tag list.
				FragmentManager manager = getActivity().getSupportFragmentManager();
				String parentFgTag = getParentFgTag();
				Fragment parentFg = manager.findFragmentByTag(parentFgTag);
				FragmentTransaction ft = manager.beginTransaction();
				ft.remove(MyCollectFragment.this);
				GlobalParam.getInstace().fragmentTagLst.remove("mycollect");
				ft.show(parentFg);
				ft.commit();
				// The tab bar is restored only when the parent is one of the base fragment tags.
				if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(parentFgTag)) {
					showTabSpec();
				}

			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label follows the remove mode read back after this call: 取消 while removal is
				// enabled, 编辑 otherwise.
				adapter.enAableRemove();
				if (adapter.getCanRemove()) {
					btnEdit.setText("取消");
				} else {
					btnEdit.setText("编辑");
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					Product goods = adapter.getItem(position);
					GoodsDetailFragment goodsDetailFg = new GoodsDetailFragment();
					// The detail fragment is added and this one hidden in a single back-stack
					// transaction, so popping it shows this list again.
					goodsDetailFg.setParentFgTag("mycollect");
					Bundle bundle = new Bundle();
					bundle.putString("productId", goods.getGoods_id());
					goodsDetailFg.setArguments(bundle);
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.add(R.id.content_frame, goodsDetailFg, "goodsDetailFragment");
					GlobalParam.getInstace().addFgTag("goodsDetailFragment");
					ft.hide(MyCollectFragment.this);
					ft.addToBackStack("mycollect");
					ft.commit();
				}

			}
		});
	}

	/**
	 * 加载收藏数据
	 */
	private class LoadFavoriteGoodsLstTask extends AsyncTask<String, String, List<Product>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(List<Product> result) {

			dismissProgressDialog();
			// The first result creates the adapter; later results only notify it.
			if (adapter == null) {
				adapter = new CollectGoodsAdapter(activity, productList, imageLoader, imageOptions, callBack);
				listView.setAdapter(adapter);
				
			} else {
				adapter.notifyDataSetChanged();
			}
			// A null or empty list shows the empty-state layout instead of the list.
			if (productList == null||productList.size()==0) {
				listView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
			}
		}

		@Override
		protected List<Product> doInBackground(String... params) {

			// The first fetch assigns its result directly, which may be null. Later fetches
			// append, so 30 items followed by a page of 12 give 42.
			if (productList != null) {
				List<Product> newList = GetNetInfo.getGoodsFavorLst(params[0], params[1], params[2], getActivity());
				if (newList == null || newList.size() == 0) {
					isLast = true;
				} else {
					productList.addAll(newList);
				}
			} else {
				productList = GetNetInfo.getGoodsFavorLst(params[0], params[1], params[2], getActivity());
			}
			return productList;
		}

	}

}
