/*
 * Lets the user search by typed or spoken keywords, shows the matches in a list, and opens a hotel
 * or dish detail screen when a row is tapped. A typed query goes through doSearch. A spoken one
 * goes through the speech recognizer and a pick dialog in onActivityResult. Both reach
 * doVocSearch, which hides the keyboard and runs SearchTask with the area id and the keywords. The
 * task wraps the DataService call in the base class's progress dialog and hands the list to
 * onFinishSearch, which toggles the empty-state text and refreshes the adapter.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.adapter.SearchResultAdapter;
import com.garvalin.mobilejet.hotel.bean.DishBasicInfo;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.bean.HotelSearchResult;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.service.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于搜索的fragment主要是搜索功能
 */
public class SearchFragment extends BaseFragment {

	private TextView tvEmpty;
	/**
	 * Saved in onAttach and used as the context for toasts and for the voice-result dialog.
	 */
	private Activity activity;
	private TextView btnSearch;
	private ListView lvResult;
	private EditText etSearchInput;
	private Button btnVoiceSearch;
	/**
	 * Holds the last typed query read by doSearch; voice searches do not update it.
	 */
	private String searchKey;
	/**
	 * Created with no data in onCreateView, and its contents are replaced through setResult after
	 * each search.
	 */
	private SearchResultAdapter resultAdapter;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		etSearchInput = (EditText) view.findViewById(R.id.etSearchInput);
		btnVoiceSearch = (Button) view.findViewById(R.id.btnVoiceSearch);
		btnSearch = (TextView) view.findViewById(R.id.btnSearch);
		lvResult = (ListView) view.findViewById(R.id.lvResult);
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		btnSearch.setText("搜索");
		addListener();
		// The list starts empty, and tvEmpty keeps its layout visibility until the first search
		// finishes.
		resultAdapter = new SearchResultAdapter(getActivity(), null);
		lvResult.setAdapter(resultAdapter);
		return view;
	}

	/**
	 * 搜索后显示结果
	 */
	private void onFinishSearch(List<HotelSearchResult> result) {
		// A null result and an empty result both show the empty text, and the adapter still
		// receives the same value, null included.
		if (result == null || result.size() == 0) {
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
		resultAdapter.setResult(result);
	}

	/**
	 * 开始语音识别Activity
	 */
	private void startVoiceRecognitionActivity() {
		// Any exception, such as no activity handling the recognizer intent, is logged and
		// reported with a toast instead of ending the app.
		try {
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请开始说话");
			// 1234 is the request code that onActivityResult checks, so the two values must change
			// together.
			startActivityForResult(intent, 1234);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "google语音搜索应用未安装",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 搜索返回显示匹配列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled recognitions are ignored.
		if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
			// Each recognition builds a fresh list and dialog of candidate phrases, so the user
			// picks the phrase to search.
			final ListView listview = new ListView(activity);
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			AlertDialog.Builder wordDialog = new AlertDialog.Builder(activity);
			wordDialog.setTitle("搜索结果如下");
			listview.setAdapter(new ArrayAdapter<String>(activity,
					android.R.layout.simple_list_item_1, matches));
			wordDialog.setView(listview);
			final AlertDialog dialog = wordDialog.create();
			dialog.show();
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows of simple_list_item_1 are single TextViews, so the cast holds, and + ""
					// turns the CharSequence into a String.
					TextView tv = (TextView) view;
					doVocSearch(tv.getText() + "");
					dialog.cancel();
				}
			});
		}
	}

	private void addListener() {

		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager) etSearchInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the search starts so it does not cover the
				// progress dialog and the results.
				m.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
				doSearch();
			}
		});

		btnVoiceSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceRecognitionActivity();
			}
		});

		lvResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Result type 2 opens hotel detail and type 1 opens dish detail, and any other
				// type does nothing.
				HotelSearchResult result = resultAdapter.getItem(position);
				if (result.getResultType() == 2) {
					HotelBasicInfo md = new HotelBasicInfo();
					// Only the label (the id as text) and the name are filled, so the detail
					// screen gets a partly filled bean.
					md.setLabel(result.getId() + "");
					md.setName(result.getName());
					toHotelDetail(md);
				} else if (result.getResultType() == 1) {
					DishBasicInfo md = new DishBasicInfo();
					md.setLabel(result.getId() + "");
					md.setName(result.getName());
					toDishDetail(md);
				}
			}
		});
	}

	/**
	 * 显示酒店详情
	 */
	private void toHotelDetail(HotelBasicInfo hotelBasic) {
		if (hotelBasic != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			HotelDetailFragment detailFg = new HotelDetailFragment();
			Bundle args = new Bundle();
			args.putSerializable("hotelBasicInfo", hotelBasic);
			detailFg.setArguments(args);
			// The parent tag and the tag recorded in HotelMemData must match the tags used in add
			// and addToBackStack below.
			detailFg.setParentFgTag("searchFragment");
			HotelMemData.getInstance().addFgTag(
					"hotelDetailFragment");
			// The detail screen is added over R.id.content and this fragment is hidden, not
			// replaced, so pressing back reverses the transaction and shows the old results again.
			ft.add(R.id.content, detailFg,
					"hotelDetailFragment");
			ft.addToBackStack("searchFragment");
			ft.hide(this);
			ft.commit();
		}
	}

	/**
	 * 显示菜品信息
	 * 
	 * @param setMeal
	 */
	private void toDishDetail(DishBasicInfo setMeal) {
		if (setMeal != null) {
			// Follows the same steps as toHotelDetail, but with the dish detail fragment and the
			// argument key "setMealBasicInfo".
			DishDetailFragment goodsDetailFg = new DishDetailFragment();
			goodsDetailFg
					.setParentFgTag("searchFragment");
			HotelMemData.getInstance().addFgTag(
					"dishDetailFragment");
			Bundle bundle = new Bundle();
			bundle.putSerializable("setMealBasicInfo", setMeal);
			goodsDetailFg.setArguments(bundle);
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.content, goodsDetailFg,
					"dishDetailFragment");
			ft.hide(this);
			ft.addToBackStack("searchFragment");
			ft.commit();
		}
	}

	/**
	 * 开始搜索
	 */
	void doSearch() {
		// getText().toString() never yields null, so in practice only the empty string is
		// rejected, while whitespace-only input still searches.
		searchKey = etSearchInput.getText().toString();
		if (searchKey == null || searchKey.equals("")) {
			Toast.makeText(activity, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		} else {
			etSearchInput.clearFocus();
			doVocSearch(searchKey);
		}
	}

	private void doVocSearch(final String keyWords) {
		// Checked again here because the voice path bypasses doSearch and could pass an empty
		// phrase.
		if (keyWords == null || "".equals(keyWords)) {
			Toast.makeText(activity, "搜索的商品不能为空", Toast.LENGTH_SHORT).show();
		} else {
			InputMethodManager m = (InputMethodManager) etSearchInput
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
			SearchTask task = new SearchTask(keyWords);
			// The area id travels as params[0], while the keywords are passed through the
			// constructor.
			task.execute(getAreaId());
		}
	}

	/**
	 * The keywords go through the constructor and the area id comes in as params[0], so each
	 * execute call needs exactly one parameter.
	 */
	private class SearchTask extends
			AsyncTask<String, String, List<HotelSearchResult>> {

		private String keyWords;

		public SearchTask(String keyWords) {
			this.keyWords = keyWords;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<HotelSearchResult> result) {
			// The dialog is dismissed before the results are shown, so it closes whether the
			// result is null or not.
			dismissProgressDialog();
			onFinishSearch(result);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected List<HotelSearchResult> doInBackground(String... params) {
			// This runs off the UI thread, and a null return is treated as no results by
			// onFinishSearch.
			List<HotelSearchResult> result = DataService.searchRestaurant(
					getActivity(), "3", "1.3.0", params[0], keyWords);
			return result;
		}
	}
}
