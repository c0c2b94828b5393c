/*
 * Shows a paged list of goods for a store or category, or a ready-made list of search results, and
 * swaps itself in and out with a parent fragment found by tag. onCreateView reads the arguments
 * and the parent tag to choose a scene. It then either puts the search results in directly or
 * starts a LoadGoodsTask. That task fetches one page off the main thread and passes it to
 * onFinishLoadDatas on the main thread. In scene 1, scrolling to the last row requests page
 * getTotalPage()+1, and picking a category in the popup resets the adapter and loads from page
 * one. Tasks that are still running are kept in loadTaskLst and cancelled when the view is
 * destroyed.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractListPagingAdapter;
import com.garvalin.mobilejet.bmfw.adapter.CategoryAdapter;
import com.garvalin.mobilejet.bmfw.adapter.GoodsAdapter;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.bean.ShopCategory;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 商品列表
 *
 */
public class GoodsLstFragment extends BaseFragment{
	private String tag="GoodsLstFragment";
	private View fgView;
	private ListView listView;
	private Button btnBack;
	private ImageButton search;
	private TextView tvCateTitle;

	private String cateId;
	private String storeId;
	private GoodsAdapter adapter;
	/**
	 * Used both for the adapter's page size and as the fourth task parameter, so the requested
	 * page length matches what the adapter expects.
	 */
	private int onePageSize=20;
	/**
	 * Holds tasks that have started but not finished; onPostExecute removes its own task, and
	 * onDestroyView cancels whatever is left.
	 */
	private List<LoadGoodsTask> loadTaskLst;
	private PopupWindow filterPopContent;
	/**
	 * Filled from inside LoadGoodsTask, and only while no specific category is selected; it stays
	 * null until such a load has finished.
	 */
	private List<ShopCategory> categoryLst;
	private CategoryAdapter categoryAdapter;
	
	private ListView lvCategory;	//分类的listview
	private View emptyRecordView;	//列表为空时显示的View
	private RelativeLayout rlTopToolbar;
	private String keyWords;
	private List<Goods> searchResult;
	private int scene=1;	//1:普通菜单过来的 ; 2:从搜索过来的
	
	public GoodsLstFragment(){
		
	}
	/**
	 * Only whether this is null matters. It must be set before onCreateView runs for the search
	 * scene to be chosen.
	 */
	public void setSearchKeyWords(String keyWords){
		this.keyWords=keyWords;
	}
	public void setSearchResult(List<Goods> searchResult) {
		this.searchResult = searchResult;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Cancelling with AsyncTask makes onCancelled run instead of onPostExecute, so a late
		// result cannot touch the views being torn down.
		if(loadTaskLst!=null){
			for(LoadGoodsTask task : loadTaskLst)
				task.cancel(true);
			loadTaskLst.clear();
		}
		dismissProgressDialog();
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		hideTabSpec();
		fgView=inflater.inflate(R.layout.bmfwf_goods_list, container, false);
		rlTopToolbar=(RelativeLayout) fgView.findViewById(R.id.rl_goods_list_top_toolbar);
		emptyRecordView = (View) fgView.findViewById(R.id.empty_record_fg_goodslst);
		listView=(ListView) fgView.findViewById(R.id.listView_goodslist);
		btnBack=(Button) fgView.findViewById(R.id.btn_back_title);
		search=(ImageButton) fgView.findViewById(R.id.bmfw_iBtnSearch);
		tvCateTitle=(TextView) fgView.findViewById(R.id.bmfw_title);
		
		// The adapter starts empty, so getTotalPage() is 0 and the first request asks for page
		// "1".
		adapter=new GoodsAdapter(null, getActivity());
		adapter.setInnerViewClickListener(new AbstractListPagingAdapter.IinnerViewClickListener<Goods>() {
			@Override
			public void onInnerViewClick(Goods goods) {
				if(checkHasLogin()){
					if (goods != null) {
						// The count is forced to 1 so each tap adds one unit; a false return from
						// addShopCart is reported as the stock limit being reached.
						goods.count = 1;
						if (BmfwMemData.getInstance().shopCart.addShopCart(goods)) {
							Toast.makeText(attachActivity, "成功加入购物车", Toast.LENGTH_SHORT).show();
							// Other components listening for this action can refresh their cart
							// counts.
							attachActivity.sendBroadcast(new Intent("com.garvalin.intent.action.UPDATE_PREORDER_COUNTS"));
						} else {
							Toast.makeText(attachActivity, "该商品在购物车中的数量已达到最大库存", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		
		adapter.setOnePageSize(onePageSize);
		
		listView.setAdapter(adapter);
		
		//初始化筛选大类
		View popupWindow_view = inflater.inflate(R.layout.popup_gridview_sort, null);
		lvCategory=(ListView) popupWindow_view.findViewById(R.id.gridview_sort);
		//在onCreateView中初始化FilterPopupWindow
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        //用layout创建一个PopupWindow
        filterPopContent = new PopupWindow(popupWindow_view, width, height);
        filterPopContent.setFocusable(true);
        filterPopContent.setOutsideTouchable(true);
        // Without a background drawable, PopupWindow on older Android ignores touches outside the
        // popup, and tapping outside would not dismiss it.
        filterPopContent.setBackgroundDrawable(new BitmapDrawable());
		
		addListener();
		
		loadTaskLst=new ArrayList<GoodsLstFragment.LoadGoodsTask>();
		
		Bundle bundle=getArguments();
		String cate_name=null;
		if(bundle!=null){
			cateId=(String) bundle.get("categoryId");
			cate_name=(String) bundle.get("title");
			this.storeId = bundle.getString("storeId");
		}
		// With no parent tag this fragment is top-level, so back and the category button are
		// hidden and data loads at once.
		if(getParentFgTag()==null){
			btnBack.setVisibility(View.GONE);
			search.setVisibility(View.GONE);
			if(cate_name!=null)
				tvCateTitle.setText(cate_name);
			firstLoadDatas();
		}else{
			btnBack.setVisibility(View.VISIBLE);
			if(keyWords!=null){
				tvCateTitle.setText("搜索结果");
				search.setVisibility(View.GONE);
				// Scene 2 turns off paging and the adapter's pause and resume in the scroll
				// listener, because search results arrive as one complete list.
				scene=2;
				setLstViewDatas(searchResult);
			}else{
				// A category id of "0" is treated like no category. It is cleared to null, so
				// loading asks for the whole store and doInBackground also fetches the category
				// list.
				if(cateId==null || "0".equals(cateId)){
					search.setVisibility(View.VISIBLE);
					search.setBackgroundResource(R.drawable.catagory_btn_right_selector);
					cateId=null;
					firstLoadDatas();
				}else{
					search.setVisibility(View.GONE);
					tvCateTitle.setText(cate_name);
					firstLoadDatas();
				}
			}
		}
		return fgView;
	}
	
	/**
	 * 第一次加载时执行异步线程加载数据
	 */
	private void firstLoadDatas(){
		// Without a store or a category nothing is requested and the list stays empty.
		if(storeId != null || cateId != null){
			LoadGoodsTask task=new LoadGoodsTask();
			// Parameters are storeId, cateId, page number and page size, all as strings; with 0
			// pages loaded and size 20 this sends (storeId, cateId, "1", "20").
			task.execute(storeId, cateId, ""+(adapter.getTotalPage()+1), ""+onePageSize);
			loadTaskLst.add(task);
		}
	}
	
	/**
	 * 异步加载完成后在主线程中执行
	 */
	private void onFinishLoadDatas(List<Goods> result){
		if(result!=null && result.size()>0){
			// Each fetched item is stamped with the current store id before it reaches the
			// adapter.
			if(storeId != null){
				for(int i = 0, size = result.size(); i < size; i++)
					result.get(i).store_id = storeId;
			}
			emptyRecordView.setVisibility(View.GONE);
		}else{
			// The empty view appears only when nothing has been loaded yet; an empty later page
			// leaves earlier rows visible. Null or empty results are still passed to appendData.
			if(adapter.getTotalPage()==0)
				emptyRecordView.setVisibility(View.VISIBLE);
		}
		adapter.appendData(result);
	}
	/**
	 * Replaces the adapter's data instead of appending; used only for search results.
	 */
	private void setLstViewDatas(List<Goods> result){
		if(result!=null && result.size()>0){
			emptyRecordView.setVisibility(View.GONE);
		}else{
			emptyRecordView.setVisibility(View.VISIBLE);
		}
		adapter.setData(result);
	}
	
	private void addListener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
				// The detail screen opened from this list uses this tag as its parent, so the tag
				// is dropped from the shared list before this fragment is removed.
				BmfwMemData.getInstance().fragmentTagLst.remove("goodsLstFragment");
				String parentFgTag=getParentFgTag();
				if(parentFgTag!=null){
					Fragment parentFg=fragmentManager.findFragmentByTag(parentFgTag);
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.remove(GoodsLstFragment.this);
					ft.show(parentFg);
					ft.commit();
					// The tab bar comes back only when the parent is one of the base fragments.
					if(BmfwMemData.getInstance().getBaseFragmentTagLst().contains(parentFgTag))
						showTabSpec();
				}else{
					getActivity().finish();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				JETLog.i(tag, "goods listview click,position="+position);
				
				if(adapter!=null){
					Goods goods=(Goods) adapter.getItem(position);
					GoodsDetailFragment goodsDetailFg=new GoodsDetailFragment();
					goodsDetailFg.setParentFgTag("goodsLstFragment");
					BmfwMemData.getInstance().addFgTag("goodsDetailFragment");
					Bundle bundle=new Bundle();
					bundle.putString("productId", goods.goods_id);
					bundle.putString("title", goods.goods_name);
					goodsDetailFg.setArguments(bundle);
					// The list is hidden rather than removed, so its loaded pages and scroll
					// position survive while the detail fragment is on top; the back stack entry
					// restores it.
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.add(R.id.frame_content_fragment, goodsDetailFg, "goodsDetailFragment");
					ft.hide(GoodsLstFragment.this);
					ft.addToBackStack("goodsLstFragment");
					ft.commit();
				}
			}
		});
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Paging starts only once scrolling stops with the last row visible; for
					// example, with 20 rows loaded, last visible position 19 equals getCount()-1.
					if(scene==1 && view.getLastVisiblePosition() == view.getCount() -1){
						if(adapter.hasNext()){
							JETLog.d(tag, "page="+adapter.getTotalPage());
							LoadGoodsTask task=new LoadGoodsTask();
							task.execute(storeId, cateId, ""+(adapter.getTotalPage()+1),""+onePageSize);
							loadTaskLst.add(task);
						}else{
							Toast.makeText(getActivity(), "亲！已到底部,没有更多的商品了...", Toast.LENGTH_SHORT).show();
						}
					}
					// The adapter is paused during touch scrolls and flings and resumed here, only
					// in scene 1.
					if(scene==1)
						adapter.resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
					if(scene==1)
						adapter.pause();
					break;
				}
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
					if(scene==1)
					adapter.pause();
					break;
				}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		//点击搜索按钮   显示搜索分类
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterPopContent.isShowing()) {
					filterPopContent.dismiss();
				} else {
					// The category adapter is built once, from whatever categoryLst holds at the
					// first tap.
					if (categoryAdapter == null) {
						categoryAdapter = new CategoryAdapter(categoryLst, getActivity());
					}
					lvCategory.setAdapter(categoryAdapter);
					filterPopContent.showAsDropDown(rlTopToolbar, 0, 0);
				}
			}
		});

		// 搜索大类选择
		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// resetData clears the loaded pages, so firstLoadDatas requests page
				// getTotalPage()+1, which is page 1 again, for the new category.
				cateId = categoryAdapter.getItem(position).cate_id;
				//将大类的名称赋予title
				if(categoryAdapter.getItem(position).cate_name!=null)
					tvCateTitle.setText(categoryAdapter.getItem(position).cate_name);
				filterPopContent.dismiss();
				adapter.resetData();
				firstLoadDatas();
			}
		});
	}
	/**
	 * 获取列表数据的异步线程
	 */
	private class LoadGoodsTask extends AsyncTask<String, String, List<Goods>> {
		@Override
		protected void onPreExecute() {
			// Every task shows the progress dialog, and the first task to finish dismisses it.
			showProgressDialog();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(List<Goods> result) {
			loadTaskLst.remove(this);
			onFinishLoadDatas(result);
			dismissProgressDialog();
		}
		@Override
		protected List<Goods> doInBackground(String... params) {
			JETLog.i(tag,"begin to get goods list");
			List<Goods> goodsLst = null;
			// Exactly four parameters are needed; otherwise goodsLst stays null and the main
			// thread treats it as an empty page.
			if (params != null && params.length == 4){
				goodsLst = DataService.getGoodsLstByPage(params[0], params[1], params[2], params[3]);
			}else{
				JETLog.i(tag,"params is null or not enough 4");
			}
			// This runs on the background thread, so the category list is fetched at most once, on
			// the first load with no specific category, and only while it is still null.
			if(categoryLst==null && (cateId==null || "0".equals(cateId))){
				categoryLst=DataService.getShopCategoryList(storeId,"0");
			}
			JETLog.i(tag,"goodsLst="+goodsLst);
			return goodsLst;
		}
	}
}
