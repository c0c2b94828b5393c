/*
 * Shows the signed-in user's favorite goods as a paged list that loads further pages when the user
 * scrolls to the end. LoadCollectLstTask fetches one page from DataService on a worker thread, and
 * onFinishLoad appends it to the CollectGoodsAdapter on the UI thread; the adapter holds a
 * CollectCallBack through which the edit button is shown only when the list has items. Tapping an
 * item opens GoodsDetailFragment over this screen with a back-stack entry, while the back button
 * removes this fragment directly and reshows the fragment named by getParentFgTag.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.CollectGoodsAdapter;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 * 
 * 
 */
public class MyCollectFragment extends BaseFragment {
	private Activity activity;
	private ListView listView;

	private ImageButton search;
	private CollectGoodsAdapter adapter;
	private String tag = "MyCollectFragment";
	private TextView tvTitle;
	private Button btnEdit;
	private Button btnBack;
	/**
	 * Display options and loader are handed to the adapter for item images; scrolling also pauses
	 * and resumes the loader.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Items per page, sent with every request and given to the adapter.
	 */
	private int onePageSize = 20;
	/**
	 * Every page-load task started by this fragment, in start order.
	 */
	private List<LoadCollectLstTask> loadTaskLst;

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
		// Hides the tab bar for this child screen; the back handler shows it again.
		hideTabSpec();
		View fgView = inflater.inflate(R.layout.mycollect_fragment_layout,
				container, false);
		listView = (ListView) fgView.findViewById(R.id.goods_list_view);
		btnBack = (Button) fgView.findViewById(R.id.btnTitleBack);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) fgView.findViewById(R.id.tv_title);
		tvTitle.setText("我的收藏");
		btnEdit = (Button) fgView.findViewById(R.id.btn_edit);
		search = (ImageButton) fgView.findViewById(R.id.ibtn_search);
		search.setVisibility(View.GONE);
		btnEdit.setText("编辑");
		// Starts hidden until the callback reports at least one item.
		btnEdit.setVisibility(View.INVISIBLE);
		// 加载图片初始化配置
		imageLoader = ImageLoader.getInstance();
		options = InitImageviewConfig.getImageOptions();
		// Example: size 0 keeps the edit button invisible, while any size of 1 or more makes it
		// visible.
		CollectCallBack callBack = new CollectCallBack() {
			@Override
			public void onDataChanged(int size) {
				if (size > 0) {
					btnEdit.setVisibility(View.VISIBLE);
				} else {
					btnEdit.setVisibility(View.INVISIBLE);
				}
			}
		};
		List<Goods> goodsLst = new ArrayList<Goods>();
		adapter = new CollectGoodsAdapter(activity, goodsLst, imageLoader,
				options, callBack, onePageSize);
		listView.setAdapter(adapter);
		addListener();

		loadTaskLst = new ArrayList<LoadCollectLstTask>();
		LoadCollectLstTask loadTask = new LoadCollectLstTask();
		// Loads page "1" at once; userId, page number and page size travel as strings in that
		// order, matching params[0], params[1] and params[2] in doInBackground.
		loadTask.execute(getUserId(), "1", "" + onePageSize);
		loadTaskLst.add(loadTask);
		return fgView;
	}

	/**
	 * 
	 */
	@Override
	public void onDestroyView() {
		if (adapter != null) {
			adapter.onDestory();
		}
		super.onDestroyView();
	}

	/**
	 * 按键监听器
	 */

	private void addListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					adapter.onDestory();
				}
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				Fragment parentFg = fragmentManager
						.findFragmentByTag(getParentFgTag());
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// Removing this fragment and showing the parent happen in one transaction that is
				// not put on the back stack, and the "mycollect" tag is dropped from BmfwMemData's
				// list to match.
				ft.remove(MyCollectFragment.this);
				BmfwMemData.getInstance().fragmentTagLst.remove("mycollect");
				ft.show(parentFg);
				ft.commit();
				showTabSpec();
			}
		});
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.enAableRemove();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JETLog.i(tag, "goods listview click,position=" + position);

				if (adapter != null) {
					Goods goods = adapter.getItem(position);
					GoodsDetailFragment goodsDetailFg = new GoodsDetailFragment();
					goodsDetailFg.setParentFgTag("mycollect");
					BmfwMemData.getInstance().addFgTag("goodsDetailFragment");
					Bundle bundle = new Bundle();
					// The goods id and name travel in the arguments bundle under "productId" and
					// "title".
					bundle.putString("productId", goods.goods_id);
					bundle.putString("title", goods.goods_name);
					goodsDetailFg.setArguments(bundle);
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.add(R.id.root_layout, goodsDetailFg,
							"goodsDetailFragment");
					ft.hide(MyCollectFragment.this);
					BmfwMemData.getInstance().addFgTag("goodsDetailFragment");
					// The back-stack entry lets a back press remove the detail screen and show
					// this list again.
					ft.addToBackStack("mycollect");
					ft.commit();
				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Another page is considered only when scrolling stops with the last row
					// visible; e.g. with 20 rows loaded, getLastVisiblePosition 19 equals getCount
					// 20 minus 1.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (adapter.hasNext()) {
							JETLog.d(tag, "page=" + adapter.getTotalPage());
							LoadCollectLstTask task = new LoadCollectLstTask();
							// Requests the page after those loaded so far: if getTotalPage returns
							// 2, page "3" is fetched.
							task.execute(getUserId(), adapter.getTotalPage()
									+ 1 + "", onePageSize + "");
							loadTaskLst.add(task);
						} else {
							Toast.makeText(getActivity(), "亲！已到底部,没有更多的商品了...",
									Toast.LENGTH_SHORT).show();
						}
					}
					// Image loading resumes once scrolling is idle; during a fling or touch scroll
					// it is paused so rows move without decoding work.
					if (imageLoader != null) {
						imageLoader.resume();
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					imageLoader.pause();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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

	/**
	 * 完成异步加载我的收藏
	 */
	private void onFinishLoad(List<Goods> goodsLst) {
		// Called from onPostExecute, so the adapter changes on the UI thread.
		adapter.appendData(goodsLst);

	}

	private class LoadCollectLstTask extends
			AsyncTask<String, String, List<Goods>> {

		@Override
		protected void onPreExecute() {
			// The progress dialog shows before the request and is dismissed in onPostExecute after
			// the page is appended.
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(List<Goods> result) {
			onFinishLoad(result);
			dismissProgressDialog();
		}

		@Override
		protected List<Goods> doInBackground(String... params) {
			// Runs on a background thread, so it must not touch views; the result reaches
			// onPostExecute unchanged.
			List<Goods> goodsLst = DataService.getGoodsFavorLst(params[0],
					params[1], params[2]);
			return goodsLst;
		}
	}

	public interface CollectCallBack {
		public void onDataChanged(int size);
	}

}
