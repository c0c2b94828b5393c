/*
 * Drives a search screen where the user can type a keyword, pick a suggestion, tap a hot or
 * history keyword, speak, or scan a QR code. Each path ends in an AsyncTask whose onPostExecute
 * opens a product list or product detail fragment in R.id.main_container and hides this one. Hot
 * keywords and typed-text suggestions come from one task type, GetHotKeysTask, whose argument
 * decides whether the result fills the hot list or the autocomplete dropdown. Search history lives
 * in the SQLOperateImpl store: each network search adds its keyword if it is absent, the history
 * tab reads the store back, and the delete button clears it. The input box's tag is a Boolean
 * shared by three listeners to tell typed text from text the dropdown fills in.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.Search;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.adapter.SearchAdapter;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.service.SQLOperateImpl;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.garvalin.mobilejet.utils.StringUtils;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class BottomSearchFragment extends BaseFragment {
	/**
	 * Captured in onAttach so that listeners and tasks have a Context; it is set before
	 * onCreateView, which reads the screen width from it.
	 */
	private Activity activity;
	private Resources res;// 资源中心

	protected AutoCompleteTextView etSearchInput;// 搜索关键字输入框
	private ArrayAdapter<String> autoAdapter;// 关键字自动匹配适配器
	private String searchKey;// 搜索关键字
	/**
	 * Read from the hosting activity's "target" extra in onCreateView and passed to every network
	 * product search. It is null when the extra is absent.
	 */
	private String categoryId; // 由上一个页面传过来的categoryId
	private Button btnSearch; // 搜索按钮
	private Button btnTwoCodeScan;							// 二维码扫描按钮

	private Button deleteAll;						//删除按钮
	
	/**
	 * Two tabs: index 0 is hot keywords and index 1 is history. Each view's tag holds its own
	 * index, which the click listener hands to checkSearchItem.
	 */
	private RelativeLayout[] rlSearchItems; // 热门和历史搜索栏目
	private ListView lvHotKeys;// 热门搜索项
	private List<Search> hotKeysList;// 热门搜索关键字列表
	private SearchAdapter hotKeysAdapter;// 热门标签适配器

	private ListView lvHistoryKeys;// 历史搜索项
	private LinearLayout llHistoryKeys, llEmptyHistoryKeys;// 历史搜索列表父容器,历史搜索空提示容器
	private SearchAdapter historyKeysAdapter; // 历史搜索标签适配器

	/**
	 * Text color of the selected tab; checkSearchItem sets the unselected tab's text to opaque
	 * white.
	 */
	private int checkColor = 0xff333333;
	private String tag = BottomSearchFragment.class.getSimpleName();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	/**
	 * History store, created in onCreate before onCreateView wires the delete button and starts
	 * the tasks that use it.
	 */
	private SQLOperateImpl operater;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		operater=new SQLOperateImpl(getActivity());
	}

	// 初始化输入屏幕
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent intent=getActivity().getIntent();
		categoryId=intent.getStringExtra("target");
		res = getResources();
		View view = inflater.inflate(R.layout.bottom_search, container, false);

		etSearchInput = (AutoCompleteTextView) view
				.findViewById(R.id.et_search_input);
		btnTwoCodeScan=(Button) view.findViewById(R.id.btn_two_code_scan);
		
		// true表示文字由用户手动输入
		etSearchInput.setTag(true);
		// The suggestion dropdown spans the full screen width in pixels and sits 7 dp below the
		// box, converted to pixels by DensityUtil.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		etSearchInput.setDropDownWidth(width);
		etSearchInput.setDropDownBackgroundResource(R.drawable.item_bg);
		etSearchInput.setDropDownVerticalOffset(DensityUtil.dip2px(activity,7));
		etSearchInput.setThreshold(1);// 輸入1个字后觸發匹配
		btnSearch = (Button) view.findViewById(R.id.btn_search);
		rlSearchItems = new RelativeLayout[2];
		rlSearchItems[0] = (RelativeLayout) view
				.findViewById(R.id.rl_search_item0);
		rlSearchItems[0].setTag(0);

		rlSearchItems[1] = (RelativeLayout) view
				.findViewById(R.id.rl_search_item1);
		rlSearchItems[1].setTag(1);

		llHistoryKeys = (LinearLayout) view.findViewById(R.id.ll_history_keys);
		lvHistoryKeys = (ListView) view.findViewById(R.id.lv_history_keys);
		// Starts with no data; GetHistoryKeysTask fills it each time the history tab is chosen.
		historyKeysAdapter = new SearchAdapter(null, getActivity());
		lvHistoryKeys.setAdapter(historyKeysAdapter);

		llEmptyHistoryKeys = (LinearLayout) view
				.findViewById(R.id.ll_empty_history_keys);

		lvHotKeys = (ListView) view.findViewById(R.id.lv_hot_keys);
		hotKeysList = new ArrayList<Search>();
		// hotKeysList is shared with this adapter and is refilled in place by onFinishLoadHotKeys.
		hotKeysAdapter = new SearchAdapter(hotKeysList,true,3, getActivity());
		lvHotKeys.setAdapter(hotKeysAdapter);
		
		deleteAll=(Button) view.findViewById(R.id.btn_delete);
		addListener();

		// Loads the hot keywords once per view creation. The flag is set before execute so that
		// onPreExecute, which runs before doInBackground recomputes it, shows the progress dialog;
		// the empty argument then makes doInBackground keep the flag true.
		GetHotKeysTask task = new GetHotKeysTask();
		task.keyWordTopFlag = true;
		task.execute("");

		// Opens on the hot tab, which hides both history containers.
		checkSearchItem(0);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of a speech recognition request: the candidate phrases are shown as a list in a
		// dialog, and tapping one runs a search with that phrase and closes the dialog.
		if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
			final ListView listview = new ListView(activity);

			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(res.getString(R.string.voc_recognizer_like));
			listview.setAdapter(new ArrayAdapter<String>(activity,
					android.R.layout.simple_list_item_1, matches));
			builder.setView(listview);

			final AlertDialog create = builder.create();
			create.show();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long arg3) {
							TextView tv = (TextView) view;
							doVocSearch("" + tv.getText());
							create.cancel();
						}
					});
		}else if(requestCode==99){
			if (resultCode == Activity.RESULT_OK) {
				String url = data.getStringExtra("RESULT");//返回的网址
				JETLog.d(tag,"twocode scan result url="+url);
				JETLog.d(tag,"StringUtils.checkValidTwoCodeUrl(url)="+StringUtils.checkValidTwoCodeUrl(url));
				// Routing of the scanned text: empty text gets the invalid-content toast. Text
				// containing the site host goes to an in-app page when checkValidTwoCodeUrl
				// accepts it and to the browser otherwise. Any other text starts LoadDetailTask
				// only when checkIsNumber accepts it, and otherwise gets the invalid-content
				// toast.
				if(StringUtils.checkStrNotNull(url)){
					if(url.indexOf("m.rycg.cn")!=-1){						//如果是rycg的二维码
						if(StringUtils.checkValidTwoCodeUrl(url)){//内部网址跳转
							jetTwoCodeUrlJump(url);
						}else{
							openBrowser(url);
						}
					}else{//不是rycg的二维码
						if(StringUtils.checkIsNumber(url)){//数字
							LoadDetailTask task=new LoadDetailTask();
							task.execute(url);
						}else{
							Toast.makeText(activity, res.getString(R.string.two_code_invalid_content), 0).show();
						}
					}
				}else{
					Toast.makeText(activity, res.getString(R.string.two_code_invalid_content), 0).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				JETLog.d(tag,"scan cancel");
			}else{
				JETLog.d(tag,"scan occur error");
				Toast.makeText(activity, res.getString(R.string.two_code_scan_occur_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 完成查询历史标签
	private void onFinishHistoryKeys(List<Search> result) {
		// Shows the list container when the adapter has rows and the empty-hint container
		// otherwise, so only one of the two is visible after each history load.
		historyKeysAdapter.setDatas(result);
		if (historyKeysAdapter == null || (historyKeysAdapter!=null && historyKeysAdapter.getCount()==0)) {
			llHistoryKeys.setVisibility(View.GONE);
			llEmptyHistoryKeys.setVisibility(View.VISIBLE);
		} else {
			llEmptyHistoryKeys.setVisibility(View.GONE);
			llHistoryKeys.setVisibility(View.VISIBLE);
		}
	}

	// 完成查询热门标签
	private void onFinishLoadHotKeys(List<String> result) {
		// A null or empty result keeps the previous hot keywords. Otherwise entries are numbered
		// from 1 in result order, so ["phone","tv"] becomes Search(1,"phone") and Search(2,"tv").
		if (result == null || result.size() == 0)
			return;
		int size = result.size();
		hotKeysList.clear();
		for (int i = 0; i < size; i++) {
			Search sch = new Search(i + 1, result.get(i));
			hotKeysList.add(sch);
		}
		hotKeysAdapter.setDatas(hotKeysList);
	}

	// 完成匹配
	private void onFinishMatch(List<String> result) {
		// A new adapter is built for each result and set on the box; an empty result leaves the
		// earlier suggestions in place.
		if (result != null && result.size() != 0) {
			autoAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.simple_dropdown_auto_item, R.id.tv_text, result);
			etSearchInput.setAdapter(autoAdapter);
			autoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 完成搜索
	 * 
	 * @param goodsList
	 * @param keyWords
	 */
	private void onFinishSearch(List<Product> goodsList,String keyWords) {
		// Adds the product list on top of this fragment rather than replacing it, so popping the
		// back stack entry shows this search screen again with its state. The parent tag depends
		// on whether the running instance is the ExtSearchFragment subclass.
		// commitAllowingStateLoss lets the commit go through even if the activity saved its state
		// while the search ran.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ProductListFragment goodsFg = new ProductListFragment();
		goodsFg.setSearchKeyWords(keyWords);
		goodsFg.setSearchResult(goodsList);
		ft.add(R.id.main_container, goodsFg, "product_list");
		ft.addToBackStack("product_list");
		ft.hide(this);
		if(this instanceof ExtSearchFragment){
			goodsFg.setParentFgTag("searchFragment");
		}else{
			goodsFg.setParentFgTag("bottomSearchFragment");
		}
		GlobalParam.getInstace().addFgTag("product_list");
		ft.commitAllowingStateLoss();
		
	}
	
	/**********************************************开始跳转相关*****************************************************************/
	//二维码直接根据Url对应跳转
	private void openBrowser(String url) {
		// Hands the URL to whatever activity handles ACTION_VIEW for it, such as a browser.
		Intent intent = new Intent();      
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse(url);   
		intent.setData(content_url);  
		startActivity(intent);
	}

	/**
	 * Chooses a page by the path text in the URL. detail.shtml with a pid parameter opens product
	 * detail, and category.shtml or list.shtml with a cid parameter opens the product list.
	 * special.shtml goes to the browser. A URL that matches none of these, or lacks the needed
	 * parameter, does nothing.
	 */
	private void jetTwoCodeUrlJump(String url){
		if(url!=null){
			if(url.indexOf("detail.shtml")!=-1){//如果是详情页面
				String productId=StringUtils.getParamValue(url, "pid");
				if(productId!=null){
					JETLog.d(tag,"ready to go product detail page,pid="+productId);
					toGoodsDetail(productId);
				}
			}else if(url.indexOf("category.shtml")!=-1 || url.indexOf("list.shtml")!=-1){//如果是列表页
				String cateId=StringUtils.getParamValue(url, "cid");
				if(cateId!=null){
					JETLog.d(tag,"ready to go product list page,cid="+cateId);
					toProdutList(cateId);
				}
			}else if(url.indexOf("special.shtml")!=-1){//如果是专题页面，则使用浏览器打开
				JETLog.d(tag,"ready to open with browser, special ");
				openBrowser(url);
			}
		}
	}
	
	/**
	 * 去往产品列表
	 * */
	private void toProdutList(String categoryId) {
		// Unlike onFinishSearch, the list here is built from a category id in its arguments rather
		// than from a result list. Its back stack entry is named bottomSearchFragment, and its
		// title comes from the search tab string.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		
		FragmentTransaction bt = fragmentManager.beginTransaction();
		//添加商品列表Fagment
		ProductListFragment prodLstFg=new ProductListFragment();
		Bundle bundle=new Bundle();
		bundle.putString("categoryId", categoryId);
		bundle.putString("title", res.getString(R.string.title_search_tab));
		prodLstFg.setArguments(bundle);
		prodLstFg.setParentFgTag("bottomSearchFragment");
		bt.hide(this);
		
		GlobalParam.getInstace().addFgTag("product_list");
		bt.addToBackStack("bottomSearchFragment");
		bt.add(R.id.main_container, prodLstFg, "product_list").commit();
	}
	
	/**
	 * 扫二维码时去产品详情页
	 * @param productId
	 */
	private void toGoodsDetail(String productId) {
		// Passes only the id in the arguments; the overload below passes a Product that has
		// already been loaded.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId); 
		GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
		info_Fragment.setArguments(bundle);
		info_Fragment.setParentFgTag("bottomSearchFragment");
		FragmentTransaction bt = fragmentManager
				.beginTransaction();
		bt.addToBackStack("bottomSearchFragment");
		bt.hide(this);
		GlobalParam.getInstace().addFgTag("goodsDetailFragment");
		bt.add(R.id.main_container, info_Fragment, "goodsDetailFragment").commit();
	}
	
	/**
	 * Used after LoadDetailTask has fetched the product, so the Product object goes into the
	 * arguments as a Serializable under productDetail.
	 */
	private void toGoodsDetail(Product product) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putSerializable("productDetail", product);
		GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
		info_Fragment.setArguments(bundle);
		info_Fragment.setParentFgTag("bottomSearchFragment");
		FragmentTransaction bt = fragmentManager
				.beginTransaction();
		bt.addToBackStack("bottomSearchFragment");
		bt.hide(this);
		GlobalParam.getInstace().addFgTag("goodsDetailFragment");
		bt.add(R.id.main_container, info_Fragment, "goodsDetailFragment").commit();
	}
	
	/**
	 * 加载商品完成
	 * 
	 * @param infos
	 */
	private void onLoadFinishProduct(Product infos) {
		// A product with an empty goods id counts as not found, the same as null.
		if (infos != null && StringUtils.checkStrNotNull(infos.getGoods_id())) {
			toGoodsDetail(infos);
		} else {
			Toast.makeText(activity,
					getResources().getString(R.string.two_code_load_product_info_no), 0)
					.show();
		}
	}
	
	/**********************************************结束跳转相关*****************************************************************/
	
	/**
	 * 搜索时选择热门和历史的显示
	 * 
	 * @param index
	 */
	private void checkSearchItem(int index) {
		// Only indexes 0 and 1 exist, matching the two tabs; any other index is ignored.
		if (index > 1 || index < 0)
			return;
		for (int i = 0; i < rlSearchItems.length; i++) {
			if (index == i) {
				rlSearchItems[i].setBackgroundResource(R.drawable.search_selected);
				((TextView) rlSearchItems[i].getChildAt(0))
						.setTextColor(checkColor);
				// The hot tab hides both history containers. The history tab hides the hot
				// keywords and reloads history from the store each time, and onFinishHistoryKeys
				// then shows one of the two containers.
				if (i == 0) {
					llHistoryKeys.setVisibility(View.GONE);
					llEmptyHistoryKeys.setVisibility(View.GONE);
					lvHotKeys.setVisibility(View.VISIBLE);
				} else {
					lvHotKeys.setVisibility(View.GONE);

					GetHistoryKeysTask hitoryKeyTask = new GetHistoryKeysTask();
					hitoryKeyTask.execute("");
				}
			} else {
				rlSearchItems[i].setBackgroundResource(R.drawable.search_category_bg);
				((TextView) rlSearchItems[i].getChildAt(0)).setTextColor(0xffffffff);
			}
		}
	}

	// 添加监听器
	private void addListener() {
		// Request code 99 is what onActivityResult matches to route the scan result.
		btnTwoCodeScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CaptureActivity.class);
				startActivityForResult(intent, 99);
			}
		});
		
		// 搜索建议的列表选择监听
		etSearchInput
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The dropdown has already written the chosen word into the box, so the
						// flag is reset here to let the next keystroke match again.
						etSearchInput.setTag(true);
						if (autoAdapter != null) {
							String searchWord = autoAdapter.getItem(position);
							if (searchWord != null
									&& !"".equals(searchWord.trim())) {
								SearchTask task = new SearchTask(
										2, searchWord);
								task.execute("");
							}
						}
					}
				});
		// 搜索建议的选中监听
		etSearchInput
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Moving through the dropdown writes the highlighted word into the box;
						// setting the tag to false makes the text watcher skip that change instead
						// of fetching suggestions for it.
						etSearchInput.setTag(false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// 搜索关键字的匹配
		etSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					// Tag true means the user typed the text, so non-empty text starts a
					// suggestion query; its non-empty argument makes GetHotKeysTask send its
					// result to onFinishMatch. Tag false consumes one change and restores true, so
					// the next typed change queries again.
					boolean changeManual = (Boolean) etSearchInput.getTag();
					if (changeManual) {
						String content = s.toString();
						if (content != null && !"".equals(content)) {
							GetHotKeysTask task = new GetHotKeysTask();
							task.execute(content);
						}
					} else {
						etSearchInput.setTag(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		for (int i = 0; i < rlSearchItems.length; i++) {
			rlSearchItems[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					checkSearchItem(index);
				}
			});
		}

		lvHotKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A blank hot keyword gets a toast instead of a search.
						Search sch=hotKeysAdapter.getItem(arg2);
						if(sch!=null && sch.getName()!=null && !"".equals(sch.getName().trim())){
							SearchTask task=new SearchTask(2, sch.getName());
							task.execute("");
						}else{
							Toast.makeText(BottomSearchFragment.this.getActivity(), "搜索关键字不允许为空", Toast.LENGTH_LONG).show();
						}
					}
				});

		lvHistoryKeys
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						String name = historyKeysAdapter.getItem(arg2).getName();
						if (name != null && !"".equals(name)) {
							// SearchTask takes its keyword from the constructor; the argument
							// passed to execute is not read.
							SearchTask task = new SearchTask(2, name);
							task.execute(name);
						}
					}
				});
		
		deleteAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stored history, then reloads it so that the empty hint is shown.
				operater.deleteAll();
				GetHistoryKeysTask hitoryKeyTask = new GetHistoryKeysTask();
				hitoryKeyTask.execute("");
			}
		});
	}

	// 点击搜索按钮
	void doSearch() {
		// Only exactly empty text is refused here; text made only of spaces passes on to
		// doVocSearch, which rejects it after trimming.
		searchKey = etSearchInput.getText().toString();
		if (searchKey == null || searchKey.equals("")) {
			Toast.makeText(activity, "请输入搜索关键字",Toast.LENGTH_SHORT).show();
		} else {
			etSearchInput.clearFocus();
			doVocSearch(searchKey);
		}
	}

	/**
	 * Shared end point for typed and spoken keywords: it hides the soft keyboard and starts a
	 * network search (type 2). A blank keyword gets a toast instead.
	 */
	private void doVocSearch(String keyWords) {
		if (keyWords != null && !"".equals(keyWords.trim())) {
			InputMethodManager m = (InputMethodManager) etSearchInput
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
			SearchTask task = new SearchTask(2,
					keyWords);
			task.execute(keyWords);
		} else {
			Toast.makeText(activity, "搜索的商品不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	// -------------------------------------------------------------------------
	// 获取热门搜索
	private class GetHotKeysTask extends AsyncTask<String, String, List<String>> {
		/**
		 * True means the task loads hot keywords, false means it loads autocomplete suggestions.
		 * It also decides whether a progress dialog is shown and later dismissed.
		 */
		private boolean keyWordTopFlag;
		@Override
		protected void onPostExecute(List<String> result) {
			if (keyWordTopFlag) {
				onFinishLoadHotKeys(result);
				dismissProgressDialog();
			} else {
				onFinishMatch(result);
			}
		}

		@Override
		protected void onPreExecute() {
			if (keyWordTopFlag) {
				showProgressDialog();
			}
		}

		@Override
		protected List<String> doInBackground(String... params) {
			// An empty or space-only argument means hot keywords; any other text is the input to
			// match. The same DataService call serves both cases, given the user id and the text.
			if (params[0] == null || "".equals(params[0].trim())) {
				keyWordTopFlag = true;
			} else {
				keyWordTopFlag = false;
			}

			return DataService.getHotSearchKeys(GlobalParam.getInstace().getUserId(getActivity()),params[0],getActivity());
		}
	}

	// 获取历史搜索
	private class GetHistoryKeysTask extends
			AsyncTask<String, String, List<Search>> {
		@Override
		protected void onPostExecute(List<Search> result) {
			onFinishHistoryKeys(result);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Search> doInBackground(String... params) {
			// Reads the whole history from the store on the background thread.
			return operater.find();
		}
	}

	// 提交搜索
	private class SearchTask extends AsyncTask<String, String, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; the task's String result is always
		 * null.
		 */
		private List<Product> goodsList; // 搜索结果
		private String keyWords;
		/**
		 * Only 2 is handled. Any other value skips the query and leaves goodsList null, so no page
		 * opens.
		 */
		private int dataType; // 2：网络
		public SearchTask(int dataType, String keyWords) {
			this.dataType = dataType;
			this.keyWords = keyWords;
		}
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, or one that comes after the user left the page, opens no page, but the
			// progress dialog is always dismissed.
			if (goodsList != null && isAdded()) {
				onFinishSearch(goodsList,keyWords);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			switch (dataType) {
			case 2:
				goodsList = GetNetInfo.searchProducts(categoryId,this.keyWords,getAreaId(),GlobalParam.getInstace().getUserId(getActivity()),getActivity());
				//搜索后保存关键字
				boolean ishas=operater.findByName(keyWords);
				if(!ishas){
					Search search=new Search(0, keyWords);
					operater.add(search);
				}
				break;
			}
			return null;
		}

	}

	private class LoadDetailTask extends AsyncTask<String, String, Product> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Product info) {
			// The dialog is dismissed before onLoadFinishProduct, which opens the detail page or
			// shows a not-found toast.
			dismissProgressDialog();
			onLoadFinishProduct(info);
		}

		@Override
		protected Product doInBackground(String... params) {
			// The scanned text is passed as the second argument, with null as the first.
			Product goodsInfo = GetNetInfo.getGoodsInfo(null, params[0],getActivity());
			return goodsInfo;
		}

	}
	
}
