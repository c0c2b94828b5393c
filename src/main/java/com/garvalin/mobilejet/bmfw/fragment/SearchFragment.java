/*
 * Shows a search box that runs one of two background searches and opens the results as a new list
 * screen stacked over this one. The arguments decide the mode when the view is built: any
 * arguments bundle selects goods search within a store, and no arguments select shop search. Typed
 * text goes through doSearch, and spoken text comes back through onActivityResult and a pick
 * dialog; both reach doVocSearch, which starts a task whose onPostExecute adds the result
 * fragment, hides this one and records the new tag in the shared BmfwMemData tag list. The back
 * button removes this fragment and shows the parent found by its tag.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.bean.MallShop;
import com.garvalin.mobilejet.bmfw.bean.ShopInfo;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {
	/**
	 * Host activity kept from onAttach; used for toasts and for building the voice result dialog
	 * and its list.
	 */
	private Activity activity;
	private Button btnBack;
	private Button btnVoiceSearch;
	private Button btnSearch;
	/**
	 * Refilled from the input box on each doSearch call.
	 */
	private String searchKey;
	/**
	 * Set in onCreateView and read by doVocSearch to pick the task; only 2 and 3 are assigned, and
	 * any other value would start no task.
	 */
	private int searchType;
	private EditText etSearchInput;
	/**
	 * Set only when arguments are present, and may still be null if the bundle lacks the key;
	 * SearchGoodsTask queries nothing while it is null.
	 */
	private String storeId;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The tab bar stays hidden while this screen shows; the back handler restores it when the
    	// parent is a base fragment.
    	hideTabSpec();
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        etSearchInput = (EditText) view.findViewById(R.id.etSearchInput);
        btnVoiceSearch = (Button) view.findViewById(R.id.btnVoiceSearch);
        btnSearch = (Button)view.findViewById(R.id.btnSearch);
        Bundle bundle = getArguments();
        // Any arguments bundle, even one without storeId, selects goods mode.
        if (bundle != null) {
        	 storeId = bundle.getString("storeId");
        	 searchType = 2;
        } else {
        	searchType = 3;
        	// Shop mode swaps the input hint for one asking for a shop name.
        	etSearchInput.setHint("店铺名");
        }
        // Listeners are wired only after all four views are looked up, because addListener
        // dereferences each of them.
        addListener();
        return view;
    }
    
    /**
     * Opens the goods list on top of this fragment. The new fragment gets the keywords, the raw
     * result and this fragment's tag as its parent; it is added to the container while this
     * fragment is hidden rather than removed, and a back stack pop reverses both steps.
     */
    private void onFinishSearchGoods(List<Goods> goodsList, String keyWords) {
    	FragmentManager fm = getActivity().getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	GoodsLstFragment goodsFg = new GoodsLstFragment();
    	BmfwMemData.getInstance().addFgTag("goodsLstFragment");
    	goodsFg.setSearchKeyWords(keyWords);
    	goodsFg.setSearchResult(goodsList);
    	goodsFg.setParentFgTag("searchFragment");
    	ft.add(R.id.container, goodsFg, "goodsLstFragment");
    	ft.addToBackStack("searchFragment");
    	ft.hide(SearchFragment.this);
    	// Reached from a task callback that may run after the host saved its state; this commit
    	// variant does not throw then, but the change can be lost on restore.
    	ft.commitAllowingStateLoss();
    }
    
    /**
     * Copies each MallShop into a new ShopInfo field by field and keeps the order; short_desc
     * becomes the description. Null input gives null and an empty list gives an empty list. The
     * image list setter is skipped when imglist is null.
     */
    private List<ShopInfo> mallShopToShopInfo(List<MallShop> source) {
    	if (source == null) {
    		return null;
    	}
    	List<ShopInfo> shopInfoLst = new ArrayList<ShopInfo>();
    	MallShop mallShop;
    	ShopInfo shopInfo;
    	int size = source.size();
    	for (int i = 0; i < size; i++) {
    		mallShop = source.get(i);
    		shopInfo = new ShopInfo();
    		shopInfo.setStore_id(mallShop.store_id);
    		shopInfo.setStore_name(mallShop.store_name);
    		shopInfo.setContact(mallShop.contact);
    		shopInfo.setTel(mallShop.tel);
    		shopInfo.setAddress(mallShop.address);
    		shopInfo.setImage_url(mallShop.image_url);
    		if (mallShop.imglist != null) {
    			shopInfo.setImage_list(mallShop.imglist);
    		}
    		shopInfo.setDescription(mallShop.short_desc);
    		shopInfoLst.add(shopInfo);
    	}
    	return shopInfoLst;
    }
    
    /**
     * Same flow as the goods search, except that results are converted to ShopInfo first, so a
     * null result reaches the shop list as null.
     */
    private void onFinishSearchShop(List<MallShop> result, String keyWords) {
    	FragmentManager fm = getActivity().getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	ShopLstFragment shopLstFg = new ShopLstFragment();
    	BmfwMemData.getInstance().addFgTag("shoplist");
    	shopLstFg.setSearchKeyWords(keyWords);
    	shopLstFg.setSearchResult(mallShopToShopInfo(result));
    	shopLstFg.setParentFgTag("searchFragment");
    	ft.add(R.id.container, shopLstFg, "shoplist");
    	ft.addToBackStack("searchFragment");
    	ft.hide(SearchFragment.this);
    	ft.commitAllowingStateLoss();
    }
    
    
    /**
     * Starts the platform speech recognizer with a free-form model and a spoken prompt; the answer
     * returns to onActivityResult under request code 1234. Any exception thrown while starting it
     * is caught and reported with a toast.
     */
    private void startVoiceRecognitionActivity() {
    	try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
			    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请开始说话");
			startActivityForResult(intent, 1234);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "google语音搜索应用未安装", Toast.LENGTH_SHORT).show();
		}
		
    }

    /**
     * Handle the results from the voice recognition activity.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result for this request code is handled; a cancelled recognition does
        // nothing.
        if(requestCode == 1234&&resultCode==Activity.RESULT_OK)
        {
        	// The candidate phrases are listed in a dialog so the user picks which recognition to
        	// search with.
        	ListView listview = new ListView(activity);
            
         	List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
 		 
 		    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
 		    
 		    builder.setTitle("搜索结果如下");
 		   
 		    // Each match becomes one row in the platform's one-line list layout.
 		    listview.setAdapter(new ArrayAdapter<List<String>> 
 		    (activity,android.R.layout.simple_list_item_1,  (List) matches));
 		    builder.setView(listview);
 		    final AlertDialog create = builder.create();
 		    create.show();
 		    // The listener is attached after show(); a tap searches with that row's text and then
 		    // closes the dialog.
 		    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 				@Override
 				public void onItemClick(AdapterView<?> parent, View view,
 						int position, long id) {
 					// The root view of the one-line platform row layout is a TextView, which makes
 					// this cast hold.
 					TextView tv = (TextView)view;
 					doVocSearch( tv.getText() + "");
 					create.cancel();
 				}
 		    	
 		    });
        }
    }

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before leaving so it does not stay over the parent
				// screen.
				InputMethodManager inputManager=(InputMethodManager)etSearchInput.getContext().getSystemService(
		        		Context.INPUT_METHOD_SERVICE);
		        inputManager.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
		        FragmentManager fm = getActivity().getSupportFragmentManager();
		        String parentFgTag = getParentFgTag();
		    	Fragment parentFg = fm.findFragmentByTag(parentFgTag);
		    	FragmentTransaction ft = fm.beginTransaction();
		    	// Removing this fragment and showing the parent undoes the hide that the opener
		    	// did. The search tag is also dropped from the shared list that addFgTag fills
		    	// when the search is opened.
		    	ft.remove(SearchFragment.this);
		    	ft.show(parentFg);
		    	ft.commit();
		    	BmfwMemData.getInstance().fragmentTagLst.remove("searchFragment");
		    	// The tab bar comes back only when the parent's tag is one of the base fragment
		    	// tags kept in BmfwMemData.
		    	if (BmfwMemData.getInstance().getBaseFragmentTagLst().contains(parentFgTag)) {
		    		showTabSpec();
		    	}
			}
		});
		
		btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceRecognitionActivity();
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
	}
    
    /**
     * Rejects an empty input with a toast; otherwise it drops focus and hands the text to the same
     * path that voice results use.
     */
    void doSearch() {
    	searchKey = etSearchInput.getText().toString();
		if (searchKey == null || searchKey.equals("")) {
			Toast.makeText(activity, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		} else {
			etSearchInput.clearFocus();
			doVocSearch(searchKey);
		}
    }
	
    
	/**
	 * Shared entry point for typed and spoken keywords. Null or empty input gets a toast;
	 * otherwise the keyboard is hidden and a new task starts for each call. The keywords go both
	 * to the constructor, whose field is what the task reads, and to execute.
	 */
	private void doVocSearch(String keyWords) {
		if ( keyWords == null || "".equals( keyWords + "")) {
			Toast.makeText(activity, "搜索的商品不能为空", Toast.LENGTH_SHORT).show();
		} else {
			InputMethodManager inputManager=(InputMethodManager)etSearchInput.getContext().getSystemService(
	        		Context.INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
	        // 2: search goods within a store, 3: search shops
	        if (searchType == 2) {
	        	SearchGoodsTask task = new SearchGoodsTask(keyWords);
	        	task.execute(keyWords);
	        } else if (searchType == 3) {
	        	SearchShopTask task = new SearchShopTask(keyWords);
	        	task.execute(keyWords);
	        }
		}
	}
	
    /**
     * Searches shops in the user's area on a background thread, with a progress dialog shown for
     * the whole run.
     */
    private class SearchShopTask extends AsyncTask<String, String, List<MallShop>> {
    	
    	private String keyWords;
    	
    	public SearchShopTask(String keyWords) {
			this.keyWords = keyWords;
		}
    	
    	@Override
    	protected void onCancelled() {
			super.onCancelled();
			
		}
		
    	@Override
    	protected void onPostExecute(List<MallShop> result) {
    		// The dialog is closed before the check, so it closes even when the fragment is gone;
    		// isAdded keeps a detached fragment from opening the list.
    		dismissProgressDialog();
    		if (isAdded()) {
    			onFinishSearchShop(result, keyWords);
    		}
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		showProgressDialog();
    	}
	
    	@Override
    	protected List<MallShop> doInBackground(String... params) {
    		// The area and user ids come from the base fragment; the two nulls are passed through
    		// unchanged.
    		List<MallShop> searchStore = DataService.searchStore(getAreaId(), keyWords, null, null, getUserId());
    		return searchStore;
    	}
    }
    
    
    /** async task for search goods */
    private class SearchGoodsTask extends AsyncTask<String, String, List<Goods>> {
    	
    	private String keyWords;
    	
		public SearchGoodsTask(String keyWords) {
			this.keyWords = keyWords;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * The dialog is dismissed either way. A null result means no list is opened and the search
		 * screen stays; a result that comes after the user left the screen is dropped.
		 */
		@Override
		protected void onPostExecute(List<Goods> result) {
			if (result != null && isAdded()) {
				onFinishSearchGoods(result, keyWords);
			}
			dismissProgressDialog();
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected List<Goods> doInBackground(String... params) {
			// Without a store id no query is made and null is returned, which onPostExecute treats
			// as no result.
			List<Goods> goodsList = null;
			if (storeId != null) {
				goodsList = DataService.getSearchGoodsResult(storeId, keyWords, null, null);
			}
			return goodsList;
		}
	    
    }
    
}
