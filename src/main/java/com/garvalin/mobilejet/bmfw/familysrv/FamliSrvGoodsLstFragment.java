/*
 * Lists goods in one of three scenes, picked in onCreateView from the parent tag, the search
 * keywords and the category id. Scene 1 lists a category of a store and scene 3 lists recommended
 * goods; both are loaded one page at a time by background tasks. Scene 2 shows search results
 * handed in by the setters. In scenes 1 and 3, the next page is loaded when scrolling stops on the
 * last row and the adapter reports more pages. A row click opens FamliSrvGoodsDetailFragment over
 * this list, and a row's inner button opens the inherited order dialog. The paging tasks also load
 * user info once when it is missing.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractListPagingAdapter;
import com.garvalin.mobilejet.bean.AllUserInfo;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.bmfw.adapter.FamilySrvGoodsAdapter;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;

import java.util.List;

/**
 * 家政服务商品列表
 */
public class FamliSrvGoodsLstFragment extends BaseFragment {

	private String tag = "GoodsLstFragment";

	private View fgView;
	private View emptyRecordView;

	private Button btnBack;
	private TextView tvCateTitle;

	private String cateId;
	private String keyWords;
	/**
	 * Only shown in scene 2; it must be set before onCreateView.
	 */
	private List<Goods> searchResult;
	/**
	 * Both paged loads do nothing while this is null.
	 */
	private String storeId;

	private ListView listView;
	private FamilySrvGoodsAdapter adapter;

	/**
	 * Sent to the server as the page size and given to the adapter, e.g. 20 rows per page.
	 */
	private int onePageSize = 20;

	// 1: 分类商品列表, 2: 搜索结果, 3: 推荐商品列表
	private int scene = 1;

	/**
	 * Makes the end-of-list toast appear at most once per fragment instance.
	 */
	private boolean hasToastNoMore;

	/**
	 * A non-null value chooses the search scene, but only when a parent tag is set.
	 */
	public void setSearchKeyWords(String kw) {
		this.keyWords = kw;
	}

	public void setSearchResult(List<Goods> result) {
		this.searchResult = result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fgView = inflater.inflate(R.layout.goods_list, container, false);
		emptyRecordView = fgView.findViewById(R.id.emptyRecordView);
		listView = (ListView) fgView.findViewById(R.id.listview);
		btnBack = (Button) fgView.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		tvCateTitle = (TextView) fgView.findViewById(R.id.tvCategory);

		// Starts with no data; pages are appended as they arrive.
		adapter = new FamilySrvGoodsAdapter(null, getActivity());
		adapter.setInnerViewClickListener(new AbstractListPagingAdapter.IinnerViewClickListener<Goods>() {

			@Override
			public void onInnerViewClick(Goods data) {
				// Orders straight from the row, using that row's spec_id.
				showCreateOrderDlg(data.spec_id);
			}
		});
		adapter.setOnePageSize(onePageSize);
		listView.setAdapter(adapter);

		addListener();

		createOrderConfirmDlg();
		Bundle arg = this.getArguments();
		String cateTitle = null;
		if (arg != null) {
			cateId = (String) arg.get("categoryId");
			cateTitle = (String) arg.get("title");
			storeId = arg.getString("storeId");
		}

		// Without a parent tag the category scene is used whatever cateId holds.
		if (this.getParentFgTag() == null) {
			// 如果是从顶层导航进入的,隐藏后退按钮
			btnBack.setVisibility(View.GONE);
			if (cateTitle != null) {
				tvCateTitle.setText(cateTitle);
			}
			scene = 1;
			loadGoodsLst();
		} else {
			// 从搜索界面进入的情况
			if (this.keyWords != null) {
				tvCateTitle.setText("搜索结果");
				scene = 2;
				setLstViewDatas(searchResult);

				// The paging tasks, which load user info, never run in this scene, so it is
				// fetched here when there are results to order.
				if (searchResult != null && searchResult.size() > 0) {
					if (userInfo == null) {
						String uid = getUserId();
						if (uid != null && !"".equals(uid.trim())
								&& !"0".equals(uid)) {
							loadAllUserInfo();
						}
					}
				}
			} else {
				// A null or "0" category falls back to recommended goods, with cateId cleared so
				// it is not reused.
				if (cateId != null && !"0".equals(cateId)) {
					scene = 1;
					if (cateTitle != null) {
						tvCateTitle.setText(cateTitle);
					}
					loadGoodsLst();
				} else {
					scene = 3;
					cateId = null;
					if (cateTitle != null) {
						tvCateTitle.setText(cateTitle);
					}
					loadRecommGoodsLst();
				}
			}
		}

		return fgView;
	}

	private void loadGoodsLst() {
		if (storeId != null) {
			LoadGoodsTask ldt = new LoadGoodsTask();
			// With 2 pages loaded, page "3" is requested with size "20"; all parameters travel as
			// strings.
			int nexPage = adapter.getTotalPage() + 1;
			ldt.execute(storeId, cateId, nexPage + "", onePageSize + "");
		}
	}

	private void onFinishLoadDatas(List<Goods> result) {
		if (result != null && result.size() > 0) {
			emptyRecordView.setVisibility(View.GONE);
		} else {
			// 无结果显示空页面
			if (adapter.getTotalPage() == 0) {
				emptyRecordView.setVisibility(View.VISIBLE);
			}
		}

		adapter.appendData(result);
	}

	private void loadRecommGoodsLst() {
		if (storeId != null) {
			LoadRecommGoodsTask ldt = new LoadRecommGoodsTask();
			int nexPage = adapter.getTotalPage() + 1;
			ldt.execute(storeId, nexPage + "", onePageSize + "");
		}
	}

	/**
	 * Replaces the adapter's data instead of appending; used for search results.
	 */
	private void setLstViewDatas(List<Goods> result) {
		if (result != null && result.size() > 0) {
			emptyRecordView.setVisibility(View.GONE);
		} else {
			emptyRecordView.setVisibility(View.VISIBLE);
		}

		adapter.setData(result);
	}

	/**
	 * The detail's back button finds its parent by "goodsLstFragment", so this list must be in the
	 * manager under that tag.
	 */
	private void toGoodsInfo(Goods goods) {
		FamliSrvGoodsDetailFragment detailFg = new FamliSrvGoodsDetailFragment();
		detailFg.setParentFgTag("goodsLstFragment");

		BmfwMemData.getInstance().addFgTag("goodsDetailFragment");

		Bundle bundle = new Bundle();
		// Keys must match those read in FamliSrvGoodsDetailFragment.onCreateView.
		bundle.putString("productId", goods.goods_id);
		bundle.putString("title", goods.goods_name);
		detailFg.setArguments(bundle);

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.llContainer, detailFg,
				"goodsDetailFragment");
		ft.hide(this);
		ft.addToBackStack("goodsLstFragment");
		ft.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			String uid = getUserId();
			if (uid != null && !"".equals(uid.trim()) && !"0".equals(uid)) {
				loadAllUserInfo();
			}
		}
	}
	
	

	private void addListener() {

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fgManager = getActivity()
						.getSupportFragmentManager();

				BmfwMemData.getInstance().fragmentTagLst
						.remove("goodsLstFragment");

				String parentFgTag = getParentFgTag();
				// With no parent fragment to show, back closes the hosting activity.
				if (parentFgTag != null) {
					Fragment parentFg = fgManager
							.findFragmentByTag(parentFgTag);
					FragmentTransaction ft = fgManager.beginTransaction();
					ft.remove(FamliSrvGoodsLstFragment.this);
					ft.show(parentFg);
					ft.commit();
				} else {
					getActivity().finish();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null) {
					Goods data = (Goods) adapter.getItem(position);
					toGoodsInfo(data);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				switch (state) {
				case SCROLL_STATE_IDLE:
					// Only scenes 1 and 3 page; search results arrive complete.
					if (scene == 1) {
						// With 20 rows, the load starts when the row at position 19 is the last
						// one visible.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							if (adapter.hasNext()) {
								JETLog.d(tag, "page=" + adapter.getTotalPage());
								loadGoodsLst();
							} else if (!hasToastNoMore) {
								hasToastNoMore = true;
								Toast.makeText(getActivity(), "亲！已到底部,没有更多的商品了...",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else if (scene == 3) {
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							if (adapter.hasNext()) {
								loadRecommGoodsLst();
							} else if (!hasToastNoMore) {
								hasToastNoMore = true;
								Toast.makeText(getActivity(), "亲！已到底部,没有更多的商品了...",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private class LoadGoodsTask extends
			AsyncTask<String, String, List<Goods>> {

		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		protected void onPostExecute(List<Goods> result) {
			onFinishLoadDatas(result);
			dismissProgressDialog();
		}

		protected void onProgressUpdate(String... values) {
			assembleDeliveryInfo();
		}

		/**
		 * Expects storeId, cateId, page and page size, in that order; any other count returns
		 * null.
		 */
		protected List<Goods> doInBackground(String... params) {

			List<Goods> goodsLst = null;
			if (params != null && params.length == 4) {
				goodsLst = DataService.getGoodsLstByPage(params[0], params[1],
						params[2], params[3]);

				// The progress update is sent only when userInfo was missing at the start, so the
				// dialog refresh happens once.
				if (userInfo == null) {
					String uid = getUserId();
					if (uid != null && !"".equals(uid.trim())
							&& !"0".equals(uid)) {
						userInfo = com.garvalin.mobilejet.service.DataService
								.getUserAllInfo(null, attachActivity);
					}
					// The dialog's fields are filled on the UI thread (onProgressUpdate).
					publishProgress();
				}
			}

			return goodsLst;
		}
	}

	private class LoadRecommGoodsTask extends
			AsyncTask<String, String, List<Goods>> {

		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		protected void onPostExecute(List<Goods> result) {
			onFinishLoadDatas(result);
			dismissProgressDialog();
		}

		protected void onProgressUpdate(String... values) {
			assembleDeliveryInfo();
		}

		/**
		 * Expects storeId, page and page size; any other count returns null.
		 */
		protected List<Goods> doInBackground(String... params) {

			List<Goods> goodsLst = null;
			if (params != null && params.length == 3) {
				goodsLst = DataService.getRecommGoodsLstByPage(params[0],
						params[1], params[2]);

				if (userInfo == null) {
					String uid = getUserId();
					if (uid != null && !"".equals(uid.trim())
							&& !"0".equals(uid)) {
						userInfo = com.garvalin.mobilejet.service.DataService
								.getUserAllInfo(null, attachActivity);
					}
					// The dialog's fields are filled on the UI thread (onProgressUpdate).
					publishProgress();
				}
			}

			return goodsLst;
		}
	}

	@Override
	protected Result createOrderDoInBackground(String... params) {
		// Exactly seven strings are required; any other count returns null without a request.
		if (params == null || params.length != 7) {
			return null;
		}
		return DataService.createReserveOrder(params[0], params[1], params[2],
				params[3], params[4], params[5], params[6], attachActivity);
	}

	/**
	 * Refreshes the order dialog's user fields after user info loaded via loadAllUserInfo.
	 */
	@Override
	protected void onFinishLoadUserInfo(AllUserInfo userInfo) {
		super.onFinishLoadUserInfo(userInfo);
		assembleDeliveryInfo();
	}
}
