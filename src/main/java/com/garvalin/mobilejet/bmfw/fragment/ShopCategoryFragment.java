/*
 * Shows a store's categories in a list and opens either a goods list or a search screen for that
 * store on top of it. onCreate takes the store from a serialized ShopInfo, or from plain title,
 * store id and category id strings. onCreateView builds the views, wires the listeners and starts
 * LoadCategoryTask, whose result fills the first list through CategoryAdapter. Child screens are
 * added to the shared container with this fragment hidden and the step on the back stack, and
 * their tags go into BmfwMemData; the back button removes this fragment and shows its parent by
 * tag.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.CategoryAdapter;
import com.garvalin.mobilejet.bmfw.bean.ShopCategory;
import com.garvalin.mobilejet.bmfw.bean.ShopInfo;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.utils.StringUtils;

import java.util.List;

public class ShopCategoryFragment extends BaseFragment {
	protected ListView firstLstView;
	protected ListView secondLstView;
	protected ImageButton btnSearch;
	private Button btnBack;
	/**
	 * Set only when no ShopInfo is passed; when it holds text it replaces "0" as the category
	 * argument of the load.
	 */
	private String cateId;
	private View fgView;
	private CategoryAdapter firstLstViewAdapter;
	
	protected String storeId;
	protected String storeName;
	private TextView tvTitle;
	private LoadCategoryTask loadTask;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A ShopInfo argument takes precedence; the other keys are read only when it is absent, so
        // cateId stays null when a ShopInfo is given.
        ShopInfo shop = (ShopInfo) bundle.getSerializable("shopInfo");
        if (shop != null) {
        	storeId = shop.getStore_id();
    		storeName = shop.getStore_name();
        } else {
        	storeName = bundle.getString("title");
    		storeId = bundle.getString("storeId");
    		cateId = bundle.getString("categoryId");
        }
        checkNetworkAvailable();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fgView = inflater.inflate(R.layout.fragment_category_shop, container, false);
        tvTitle = (TextView) fgView.findViewById(R.id.tvTitle);
        btnSearch = (ImageButton) fgView.findViewById(R.id.btnSearch);
        btnSearch.setVisibility(View.VISIBLE);
        firstLstView = (ListView) fgView.findViewById(R.id.lv_category_first);
        secondLstView = (ListView) fgView.findViewById(R.id.lv_category_second);
        if (storeName != null) {
        	tvTitle.setText(storeName);
        }
        btnBack = (Button) fgView.findViewById(R.id.btnBack);
        // Back is shown only when a parent tag exists, since the back handler looks the parent up
        // by that tag.
        if (getParentFgTag() != null) {
        	btnBack.setVisibility(View.VISIBLE);
        }
        addListener();
        // Level 1 is the only level the task loads and shows; a new task runs each time the view
        // is created.
        loadTask = new LoadCategoryTask(1);
        loadTask.execute("");
        return fgView;
    }
    
    
    private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		        FragmentManager fm = getActivity().getSupportFragmentManager();
		        String parentFgTag = getParentFgTag();
		    	Fragment parentFg = fm.findFragmentByTag(parentFgTag);
		    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		    	ft.remove(ShopCategoryFragment.this);
		    	ft.show(parentFg);
		    	ft.commit();
		    	BmfwMemData.getInstance().fragmentTagLst.remove("shopCategoryFragment");
		    	if (BmfwMemData.getInstance().getBaseFragmentTagLst().contains(parentFgTag)) {
		        	showTabSpec();
		        }
			}
		});
		
		// Tapping a category opens its goods list with the category id, name and store id as
		// arguments; this fragment is hidden and the step is put on the back stack so that back
		// returns here.
		firstLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
		    	FragmentTransaction ft = fm.beginTransaction();
		    	GoodsLstFragment goodsFg = new GoodsLstFragment();
		    	goodsFg.setParentFgTag("shopCategoryFragment");
				Bundle bundle = new Bundle();
				bundle.putString("categoryId", firstLstViewAdapter.getItem(position).cate_id);
				bundle.putString("title", firstLstViewAdapter.getItem(position).cate_name);
				bundle.putString("storeId", ((ShopCategory)firstLstViewAdapter.getItem(position)).store_id);
				goodsFg.setArguments(bundle);
		    	ft.add(R.id.container, goodsFg, "goodsLstFragment");
		    	ft.addToBackStack("shopCategoryFragment");
		    	BmfwMemData.getInstance().addFgTag("goodsLstFragment");
		    	ft.hide(ShopCategoryFragment.this);
		    	ft.commit();
			}});
		
		// Search opens in goods mode when a store id is known, because SearchFragment treats any
		// arguments as goods mode; without a store id it searches shops.
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
		    	FragmentTransaction ft = fm.beginTransaction();
		    	SearchFragment searchFg = new SearchFragment();
		    	BmfwMemData.getInstance().addFgTag("searchFragment");
		    	if (storeId != null) {
		    		Bundle argsBundle = new Bundle();
				    argsBundle.putString("storeId", storeId);
				    searchFg.setArguments(argsBundle);
		    	}
		    	searchFg.setParentFgTag("shopCategoryFragment");
		    	ft.add(R.id.container, searchFg, "searchFragment");
		    	ft.addToBackStack("shopCategoryFragment");
		    	ft.hide(ShopCategoryFragment.this);
		    	ft.commit();
			}});
	}
    
    /**
     * Builds a new adapter on each result instead of updating the old one, so the list shows only
     * the latest load.
     */
    protected void onFinishLoadShopCategory(List<ShopCategory> result) {
		firstLstViewAdapter = new CategoryAdapter ( result, attachActivity);
		firstLstView.setAdapter(firstLstViewAdapter);
	}
    
    /**
     * Loads the categories of storeId at the given level; any level other than 1 loads nothing and
     * changes no view.
     */
    private class LoadCategoryTask extends AsyncTask<String, String, List<ShopCategory>> {
		private int categoryLevel;

		public LoadCategoryTask(int categoryLevel) {
			this.categoryLevel = categoryLevel;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<ShopCategory> result) {
			// The dialog is closed before the level check, so it also closes for levels that show
			// nothing.
			dismissProgressDialog();
			if (categoryLevel == 1) {
				firstLstView.setVisibility(View.VISIBLE);
				onFinishLoadShopCategory(result);
			} 
		}

		@Override
		protected List<ShopCategory> doInBackground(String... params) {
			List<ShopCategory> list = null;
			if (categoryLevel == 1) {
				// A category id with text is sent in place of the "0" used otherwise.
				if (StringUtils.checkStrNotNull(cateId)) {
					list = DataService.getShopCategoryList(storeId,cateId);
				} else {
					list = DataService.getShopCategoryList(storeId,"0");
				}
			} 
			return list;
		}
	}

}
