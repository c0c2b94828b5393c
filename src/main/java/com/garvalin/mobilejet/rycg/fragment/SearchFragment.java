/*
 * Shows the stored search history and turns a keyword into a product search, then opens the
 * results as a new page. On view creation a worker thread reads history from SQLOperateImpl and
 * hands it to searchHandler, which fills the list and shows or hides the button row. Typed text, a
 * tapped history entry or a chosen voice result all end in a SearchTask. The task queries
 * GetNetInfo off the main thread, saves an unseen keyword to history, and then calls
 * onFinishSearch to stack a ProductListFragment over this one.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.Search;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.adapter.SearchAdapter;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.SQLOperateImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面，搜索记录显示以及跳转
 */

public class SearchFragment extends BaseFragment {

	private Button btnBack;
	private Button btnVoiceSearch;
	private Button btnSearch;
	private ListView listView;// 搜索显示列表
	/**
	 * Replaced by each searchHandler message; the item click and delete-all listeners read
	 * whatever list was last delivered.
	 */
	private List<Search> searchList;// 搜索记录列表
	private SearchAdapter adapter;
	private Button deleteAll; // 删除所有按钮
	private EditText etSearchInput;

	private SQLOperateImpl operater;
	private Activity activity;

	private String searchKey;

	private LinearLayout layoutbtn;
	
	/**
	 * Runs on the looper of the thread that built the fragment, so the history worker can hand its
	 * result here to touch views. A null or empty list only hides the button row and leaves any
	 * earlier adapter in place.
	 */
	private Handler searchHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			searchList = (List<Search>) msg.obj;
			if (searchList != null && searchList.size() > 0) {
				adapter = new SearchAdapter(searchList, getActivity());
				listView.setAdapter(adapter);				
				layoutbtn.setVisibility(View.VISIBLE);
			}else{
				layoutbtn.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		operater = new SQLOperateImpl(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/**
		 * 初始化控件
		 */
		View view = inflater.inflate(R.layout.search_layout, container, false);
		btnBack=(Button)view.findViewById(R.id.btn_back);		
		
		listView=(ListView)view.findViewById(R.id.list_search);
		etSearchInput=(EditText)view.findViewById(R.id.et_search_input);
		btnVoiceSearch=(Button)view.findViewById(R.id.btn_voice_search);
		btnSearch=(Button)view.findViewById(R.id.btn_search);
		deleteAll=(Button)view.findViewById(R.id.btn_delete_all);
		layoutbtn=(LinearLayout)view.findViewById(R.id.search_btn);
		
		layoutbtn.setVisibility(View.GONE);
		
		// Reads history off the main thread; the list reaches the views only through the message
		// to searchHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Search> listSearch = operater.find();
				searchList=listSearch;
				Message msg = searchHandler.obtainMessage();
				msg.obj = listSearch;
				searchHandler.sendMessage(msg);
			}
		}).start();
		
		addListener();
		// listview的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapped entries skip doVocSearch, so the keyboard is not hidden, but the same
				// blank check runs before the task starts.
				String searchKey = searchList.get(position).getName();
				if (searchKey == null || "".equals(searchKey.trim())) {
					return;
				}
				SearchTask task = new SearchTask(2, searchKey);
				task.execute(searchKey);
			}
		});
		
		//删除所有记录的监听事件
		deleteAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears stored history first, then empties the list and notifies the adapter
				// built from it.
				operater.deleteAll();
				searchList.clear();
				adapter.notifyDataSetChanged();
				
			}
		});

		return view;
	}

	/**
	 * Called from SearchTask.onPostExecute with the fetched products. The results page is added in
	 * fl_right while this page is only hidden, so popping the searchFragment back stack entry
	 * reverses both. commitAllowingStateLoss lets the commit proceed even after the activity has
	 * saved its state.
	 */
	private void onFinishSearch(List<Product> goodsList,String keyWords) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();		 
		ProductListFragment goodsFg = new ProductListFragment();

		goodsFg.setSearchKeyWords(keyWords);
		goodsFg.setSearchResult(goodsList);
		
		ft.add(R.id.fl_right, goodsFg, "product_list");
		ft.addToBackStack("searchFragment");
		ft.hide(this);
		
		goodsFg.setParentFgTag("searchFragment");
		GlobalParam.getInstace().addFgTag("product_list");
		
		ft.commitAllowingStateLoss();
	}

	private void startVoiceRecognitionActivity() {

		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);// 设置语言模式
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "说出你想要找的商品");// 设置提示字
			// Request code 1234 must match the check in onActivityResult; if no activity handles
			// the recognition intent, the start call throws and the catch shows a toast instead.
			startActivityForResult(intent, 1234);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "google语音搜索应用未安装", Toast.LENGTH_SHORT)
			.show();
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Skips other requests and cancelled recognition, so data is read only after a successful
		// voice request.
		if (requestCode != 1234 || resultCode != Activity.RESULT_OK)
			return;

		// Recognition may return several candidate phrases, which are listed in a dialog for the
		// user to pick from; for example, three results give three rows, and tapping the second
		// searches for that row's text.
		ListView listview = new ListView(activity);
		// 取得语音的字符
		ArrayList<String> results = data
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("搜索结果如下");
		listview.setAdapter(new ArrayAdapter<>(activity,
				android.R.layout.simple_list_item_1, results));
		dialog.setView(listview);
		final AlertDialog create = dialog.create();
		create.show();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each simple_list_item_1 row is a TextView, so its text is the chosen phrase.
				String text = ((TextView) view).getText() + "";
				doVocSearch(text);
				create.cancel();
			}
		});

	}
	
	private void addListener(){
		// Hides the keyboard, removes this page and its tag from GlobalParam's list, then shows
		// the fragment found under getParentFgTag in one transaction.
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//获取输入法对象
		        InputMethodManager m = (InputMethodManager) etSearchInput.getContext().getSystemService(activity.INPUT_METHOD_SERVICE);
		        String parentFgTag = getParentFgTag();
		        //隐藏输入法
		        m.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
		        
	            FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment parentFg = fm.findFragmentByTag(parentFgTag);
				
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(SearchFragment.this);
				GlobalParam.getInstace().fragmentTagLst.remove("searchFragment");				
				ft.show(parentFg); 
				
				ft.commit();
				
			}
		});
		btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startVoiceRecognitionActivity();
			}
		});
		
		//这里搜索，需要做一些检验，比如必须输入搜索关键字，
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				doSearch();
			}
		});
	}


	/**
	 * Rejects only exactly empty input; for example, "   " passes here and is then rejected by the
	 * trimmed check in doVocSearch with a different message.
	 */
	void doSearch() {
		searchKey = etSearchInput.getText()
				.toString();
		if (searchKey == null || searchKey.equals("")){
			Toast.makeText(activity, "请输入搜索关键字", Toast.LENGTH_SHORT)
					.show();
		}else{
			etSearchInput.clearFocus();
			doVocSearch(searchKey);
		}

	}
	
	/**
	 * Shared path for typed and voice keywords: rejects blank text after trimming, hides the
	 * keyboard, then starts a SearchTask.
	 */
	private void doVocSearch(String keyWords){
		if (keyWords == null || "".equals(keyWords.trim())) {
			Toast.makeText(activity, "搜索的商品不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		//获取输入法对象
        InputMethodManager m = (InputMethodManager) etSearchInput.getContext().getSystemService(activity.INPUT_METHOD_SERVICE);
        //隐藏输入法
        m.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
		
		SearchTask task = new SearchTask(2, keyWords);
		task.execute(keyWords);
	}
	
	/**
	 * One task per search. onPreExecute and onPostExecute bracket the work with the progress
	 * dialog, and goodsList carries the products from the background step to the main thread.
	 */
	private class SearchTask extends AsyncTask<String, String, String> {

		private int dataType;
		private String keyWords;
		private List<Product> goodsList;

		public SearchTask(int dataType, String keyWords) {
			super();
			this.dataType = dataType;
			this.keyWords = keyWords;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String result) {			
			// With no result list, or once the user has left the page, there is no navigation, but
			// the progress dialog is still dismissed.
			if (goodsList != null && isAdded()){
				onFinishSearch(goodsList, keyWords);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onPreExecute() {			
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {

			// Only dataType 2 does any work; for any other value goodsList stays null and
			// onPostExecute skips navigation.
			switch (dataType) {
			case 2:
				// Spaces are stripped only for the query: "red apple" is sent as "redapple", while
				// history records "red apple".
				String tmpKeyWords = keyWords.replaceAll(" ", "");
				goodsList = GetNetInfo.GetSearchResult(getAreaId(),
						tmpKeyWords, null, GlobalParam.getInstace()
								.getUserId(getActivity()), getActivity());
				
				// 记录新的搜索关键字
				boolean ishas = operater.findByName(keyWords);
				if (!ishas) {
					Search search = new Search(0, keyWords);
					operater.add(search);
				}
				break;
			}
			// onPostExecute reads goodsList, not this return value.
			return null;
		}

	}
}
