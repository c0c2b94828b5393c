/*
 * Searches one store's goods. The user either types a keyword or picks one of the speech
 * recognizer's candidate phrases, and both routes end in doVocSearch. That method hides the
 * keyboard and runs SearchGoodsTask, which queries DataService only when a "storeId" argument was
 * given. A non-null result opens a goods list fragment carrying the store id, keywords and
 * results, with this fragment hidden beneath it. The back button instead removes this fragment and
 * re-shows its parent by tag.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;

import java.util.List;

/**
 * 搜索界面
 */

public class FamilySrvSearchFragment extends BaseFragment {
	private Button btnBack = null;
	private Button btnSearch = null;
	private Button btnVoiceSearch = null;
	private EditText etSearchInput = null;
	
	private String storeId = null;
	private String searchKey = null;
	/**
	 * Kept from onAttach and used as the Context for toasts and for the voice-result dialog.
	 */
	private Activity activity;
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
		View view = inflater.inflate(R.layout.bmfw_familysrv_search_goods_fg, container, false);
		this.btnBack = (Button) view.findViewById(R.id.btn_back);
		this.etSearchInput = (EditText) view.findViewById(R.id.et_search_input);
		this.btnVoiceSearch = (Button) view.findViewById(R.id.btn_voice_search);
		this.btnSearch = (Button) view.findViewById(R.id.btn_search);
		
		View toolBarView = view.findViewById(R.id.back_common_bar_layout);
		Resources res = this.attachActivity.getResources();
		
		// The tool bar colour is set in code; a missing bar view or null Resources leaves the
		// layout's colour.
		if (res != null && toolBarView != null) {
			toolBarView.setBackgroundColor(res.getColor(R.color.bmfw_orange_bg));
		}
		
		Bundle bundle = this.getArguments();
		
		if (bundle != null) {
			// Without arguments storeId stays null, every search then returns null, and no result
			// screen opens.
			this.storeId = bundle.getString("storeId");
		}
		
		this.addListener();
		
		return view;
	}
	
	// 完成搜索商品
	private void onFinishSearchGoods(List<Goods> goodsList, String keyWords) {
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		FamliSrvGoodsLstFragment goodsFg = new FamliSrvGoodsLstFragment();
		BmfwMemData.getInstance().addFgTag("goodsLstFragment");
		
		// 参数
		Bundle bundle = new Bundle();
		bundle.putString("storeId", this.storeId);
		goodsFg.setArguments(bundle);
		
		goodsFg.setSearchKeyWords(keyWords);
		goodsFg.setSearchResult(goodsList);
		goodsFg.setParentFgTag("searchFragment");
		// fragment切换
		ft.add(R.id.bmfw_container, goodsFg, "goodsLstFragment");
		ft.addToBackStack("searchFragment");
		ft.hide(this);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * startActivityForResult throws when no activity handles ACTION_RECOGNIZE_SPEECH; the catch
	 * turns that into a toast instead of a crash. Request code 1234 must match the check in
	 * onActivityResult.
	 */
	private void startVoiceRecognitionActivity() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请开始说话");
			startActivityForResult(intent,  1234);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "google语音搜索应用未安装", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reply to request 1234 is handled. The candidate phrases are listed in
		// a dialog, and tapping one searches for it and closes the dialog.
		if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
			ListView listview=new ListView(activity); 
			final List<String> vocResultlst =data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS); 
			AlertDialog.Builder builder=new AlertDialog.Builder(activity); 
			builder.setTitle("搜索结果如下"); 
			final ArrayAdapter<String> resultAdapter = new ArrayAdapter<String>(
				activity,
				android.R.layout.simple_list_item_1, vocResultlst);
			listview.setAdapter(resultAdapter); 
			builder.setView(listview); 
			final AlertDialog create=builder.create(); 
			create.show(); 
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				@Override 
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) { 
					// Each row uses simple_list_item_1, so the row view is a TextView whose text
					// is the chosen phrase.
					TextView tv =(TextView) view; 
					String vocResult = tv.getText() + "";
					
					FamilySrvSearchFragment.this.doVocSearch(vocResult);
					
					create.cancel(); 
				}
			});
		}
	}
	
	private void addListener() {
		
		// 返回事件
		this.btnBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				// 隐藏键盘
				InputMethodManager m = (InputMethodManager) FamilySrvSearchFragment.this.etSearchInput.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(FamilySrvSearchFragment.this.etSearchInput.getWindowToken(), 0);
				
				FragmentManager fm = FamilySrvSearchFragment.this.getActivity().getSupportFragmentManager();
				String parentFgTag = FamilySrvSearchFragment.this.getParentFgTag();
				Fragment parentFg = fm.findFragmentByTag(parentFgTag); // 获取父亲fragment
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(FamilySrvSearchFragment.this); // 移除本身的fragment
				ft.show(parentFg); // 显示父亲fragment
				ft.commit();
				BmfwMemData.getInstance().fragmentTagLst.remove("searchFragment");
			}
		});
		
		// 语音搜索
		this.btnVoiceSearch.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				FamilySrvSearchFragment.this.startVoiceRecognitionActivity();
			}
		});
		
		// 搜索
		this.btnSearch.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				FamilySrvSearchFragment.this.doSearch();
			}
		});
	}
	
	/**
	 * For a typed search, an empty field gives a toast and stops; otherwise the text takes the
	 * same path as a spoken phrase.
	 */
	void doSearch() {
		
		this.searchKey = this.etSearchInput.getText().toString();
		
		if (this.searchKey == null || this.searchKey.equals("")) {
			Toast.makeText(this.activity, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		
		this.etSearchInput.clearFocus();
		this.doVocSearch(this.searchKey);
	}
	
	// 执行搜索
	private void doVocSearch(String keyWords) {
		if (keyWords == null || "".equals(keyWords)) {
			Toast.makeText(this.activity, "搜索的商品不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 隐藏键盘
		InputMethodManager m = (InputMethodManager)etSearchInput.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(this.etSearchInput.getWindowToken(), 0);
		
		SearchGoodsTask task = new SearchGoodsTask(keyWords);
		task.execute(keyWords);
	}
	
	// 搜索商品的任务类
	private class SearchGoodsTask extends AsyncTask<String, String, List<Goods>> {
		
		private String keyWords = null;
		
		public SearchGoodsTask(String keyWords) {
			this.keyWords = keyWords;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(List<Goods> result) {	
			// A null result, including the case with no storeId, leaves the user on this screen
			// with no message, and a result that comes after the user left it is dropped. The
			// progress dialog is closed either way.
			if (result != null && isAdded()) {
				FamilySrvSearchFragment.this.onFinishSearchGoods(result, this.keyWords);
			}
			FamilySrvSearchFragment.this.dismissProgressDialog();
		}
		
		@Override
		protected void onPreExecute() {
			FamilySrvSearchFragment.this.showProgressDialog();
		}
		
		@Override
		protected List<Goods> doInBackground(String... params) {
			List<Goods> goodsList = null;
			
			if (FamilySrvSearchFragment.this.storeId != null) {
				goodsList = DataService.getSearchGoodsResult(FamilySrvSearchFragment.this.storeId, this.keyWords, null, null);
			}
			
			return goodsList;
		}
	}
}
