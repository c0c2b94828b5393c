/*
 * Lists shops either for a category, given as "cate_id" and "cate_name" arguments, or from a
 * search result handed in through setSearchResult before the view is created. In category mode
 * (scene 1), LoadShopsTask fetches pages of onePageSize shops in the background. The first page
 * loads when the view is built, and the next each time scrolling stops on the last row while the
 * adapter reports more pages. Tapping a row hides this list and adds a ShopDetailFragment for that
 * shop. The back button removes this fragment and shows the one named by its parent tag.
 */
package com.garvalin.mobilejet.bmfw.fragment;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.ShopsAdapter;
import com.garvalin.mobilejet.bmfw.bean.ShopInfo;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopLstFragment extends BaseFragment {
	private String tag = "ShopLstFragment";
	private View fgView;
	private ListView listView;
	/**
	 * cateId comes from the arguments. keyWords only chooses the search title and scene 2.
	 */
	private String cateId,keyWords;
	private Button btnBack;
	private TextView tvCateTitle;
	private View emptyRecordView;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ShopsAdapter adapter;
	// 分页单位数据大小
	private int onePageSize = 20;
	// 定义已请求的页数
	private int startIndex = 0;
	// 请求状态：1分类进入,2搜索结果
	private int scene = 1;
	/**
	 * Category loads still running. Each task removes itself when it completes, and onDestroyView
	 * cancels the rest.
	 */
	private List<LoadShopsTask> loadTaskLst;
	/**
	 * The supplied list shown in search mode; a null or empty list shows the empty-record view.
	 */
	private List<ShopInfo> searchResult;
	private ImageButton search;
	/**
	 * Read only in onCreateView, so it takes effect only when set before the view is built.
	 */
	public void setSearchKeyWords(String keyWords){
		this.keyWords = keyWords;
	}
	public void setSearchResult(List<ShopInfo> result){
		this.searchResult = result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Cancelled tasks never reach onPostExecute, which is where the dialog is dismissed, so
		// the dialog is closed here instead.
		if(loadTaskLst!=null){
			for(LoadShopsTask task : loadTaskLst)
				task.cancel(true);
			loadTaskLst.clear();
		}
		dismissProgressDialog();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		Bundle bundle = getArguments();
		String cate_name = null;
		// 通过分类进来,传递分类id和名字,用于加载数据
		if (bundle != null) {
			cateId = (String) bundle.get("cate_id");
			cate_name = (String) bundle.get("cate_name");
		}

		fgView = inflater.inflate(R.layout.bmfw_shop_list_fragment, container, false);
		emptyRecordView = fgView.findViewById(R.id.bmfw_layout_empty);
		listView = (ListView) fgView.findViewById(R.id.bmfw_b_goodslist_listview);
		btnBack = (Button) fgView.findViewById(R.id.bmfw_titlebar_btn_back);
		search = (ImageButton)fgView.findViewById(R.id.bmfw_titlebar_ib_search);
		btnBack.setVisibility(View.VISIBLE);
		search.setVisibility(View.INVISIBLE);
		tvCateTitle = (TextView) fgView.findViewById(R.id.bmfw_titlebar_tv_title);

		imageLoader = ImageLoader.getInstance();
		options = InitImageviewConfig.getImageOptions();

		// A category name wins over keywords. With neither, the title stays as laid out, scene
		// stays 1, and the null search result brings up the empty view.
		if (cate_name != null) {
			tvCateTitle.setText(cate_name);
			scene = 1;
		} else if(keyWords != null){
			tvCateTitle.setText("搜索结果");
			scene = 2;	
		}

		addListener();
		loadTaskLst = new ArrayList<LoadShopsTask>();
		if (cate_name != null) {
			firstLoadDatas();	
		}else{
			setLstViewDatas(searchResult);		
		}
		return fgView;
	}


	/**
	 * Requests the range "0,20", because startIndex is 0 here, and moves startIndex to 1 so the
	 * next scroll load asks for "20,20".
	 */
	private void firstLoadDatas() {
		LoadShopsTask task = new LoadShopsTask();
		task.execute(getUserId(), getAreaId(), cateId, startIndex + "," + onePageSize, "");
		loadTaskLst.add(task);
		++startIndex;
	}

	/**
	 * Builds a fresh adapter on every call and passes it onePageSize, the same page size the loads
	 * use.
	 */
	private void setLstViewDatas(List<ShopInfo> result){
		if (result == null || result.size() <= 0) {
			emptyRecordView.setVisibility(View.VISIBLE);
		} else {
			emptyRecordView.setVisibility(View.GONE);
		}
		
		adapter = new ShopsAdapter(getActivity(),result, imageLoader,options,onePageSize);
		listView.setAdapter(adapter);
	}
	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes this fragment, shows the parent found by parent tag, and drops
				// "shoplist" from the shared tag list. The tabs return only when the parent is one
				// of the base tab fragments.
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				String parentFgTag = ShopLstFragment.this.getParentFgTag();
				Fragment parentFg = fragmentManager.findFragmentByTag(ShopLstFragment.this.getParentFgTag());
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.remove(ShopLstFragment.this);
				ft.show(parentFg);
				BmfwMemData.getInstance().fragmentTagLst.remove("shoplist");
				ft.commit();
				//返回到底部选项卡页面时,需要显示选项卡
				if(BmfwMemData.getInstance().getBaseFragmentTagLst().contains(parentFgTag)){
					showTabSpec();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JETLog.i(tag, "goods listview click,position=" + position);
				if (adapter != null) {
					// Opens the tapped shop with parent tag "shoplist", which the detail page's
					// back button uses to come back. This list is hidden, and the step is added to
					// the back stack.
					ShopInfo shop = adapter.getItem(position);
					ShopDetailFragment goodsDetailFg = new ShopDetailFragment();
					goodsDetailFg.setParentFgTag("shoplist");
					BmfwMemData.getInstance().addFgTag("shopDetailFragment");
					Bundle bundle = new Bundle();
					bundle.putSerializable("shop", shop);
					goodsDetailFg.setArguments(bundle);
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.add(R.id.bmfw_content, goodsDetailFg, "shopDetailFragment");
					BmfwMemData.getInstance().addFgTag("shopDetailFragment");
					ft.hide(ShopLstFragment.this);
					ft.addToBackStack("shopDetailFragment");
					ft.commit();
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/**
				 * 停止滚动时，判断索引值，如果是最后的一个，加载新数据
				 */
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// Loads the next page only in category mode and only when scrolling stops with
					// the last row visible. For example, with startIndex 2 the range sent is
					// "40,20". When hasNext is false, a toast says there is nothing more.
					if (scene == 1 && view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (adapter.hasNext()) {
							JETLog.d(tag, "page=" + adapter.getTotalPage());
							LoadShopsTask task = new LoadShopsTask();
							task.execute(getUserId(), getAreaId(), cateId, (startIndex*onePageSize) + "," + onePageSize, "");
							loadTaskLst.add(task);
							++startIndex;
						} else {
							Toast.makeText(getActivity(), "亲！已到底部,没有更多的商品了...", Toast.LENGTH_SHORT).show();
						}
					}

					// Image loading pauses during touch scroll and fling and resumes when idle, in
					// category mode only.
					if (imageLoader != null && scene == 1) {
						imageLoader.resume();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (imageLoader != null && scene == 1) {
						imageLoader.pause();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (imageLoader != null && scene == 1) {
						imageLoader.pause();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Parameters are user id, area id, category id, an "offset,count" range and an empty string.
	 * doInBackground needs exactly these five and otherwise returns null.
	 */
	private class LoadShopsTask extends AsyncTask<String, String, List<ShopInfo>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}


		@Override
		protected void onPostExecute(List<ShopInfo> result) {
			// Removing itself keeps onDestroyView from cancelling a task that has already
			// finished.
			loadTaskLst.remove(this);
			dismissProgressDialog();
			// The first page creates the adapter, and later pages are appended to it.
			if (adapter == null) {
				adapter = new ShopsAdapter(getActivity(),result, imageLoader,options,onePageSize);
				listView.setAdapter(adapter);
			} else {
				adapter.appendData(result);
			}
			// addListener runs right after this, and its item listener replaces this toast
			// listener, so taps still open the shop detail. It also sets the back and scroll
			// listeners again.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Toast.makeText(getActivity(), arg2 + "", 300).show();
				}
			});
			addListener();
		}
		
		@Override
		protected List<ShopInfo> doInBackground(String... params) {
			JETLog.i(tag, "begin to get goods list");
			List<ShopInfo> shopLst = null;
			if (params != null && params.length == 5) {
				shopLst = DataService.getShopLstByPage(params[0], params[1], params[2], params[3], params[4]);
			} else {
				JETLog.i(tag, "params is null or not enough 5");
			}
			JETLog.i(tag, "goodsLst=" + shopLst);
			return shopLst;
		}
	}
	
}
