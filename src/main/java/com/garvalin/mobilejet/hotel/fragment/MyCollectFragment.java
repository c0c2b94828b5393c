/*
 * Lists the user's favourite shops as hotel entries and opens a detail screen when a row is
 * tapped. When the view is built, LoadCollectLstTask fetches the favourites through the bmfw
 * DataService. onFinishLoad then turns each MallShop into a HotelBasicInfo, records it in the
 * shared HotelMemData collection if its label is new, and appends the whole batch to the adapter.
 * The adapter is given a CollectCallBack that shows the edit button only while the reported size
 * is positive. Started tasks are kept in loadTaskLst so that onDestroyView can cancel them.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.garvalin.mobilejet.bmfw.bean.MallShop;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.adapter.HotelBasicInfoAdapter;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.log.JETLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 * 
 */

public class MyCollectFragment extends BaseFragment {

	private String tag = "MyCollectFragment";

	/**
	 * Stored in onAttach, which runs before onCreateView, so the adapter built there always gets a
	 * non-null context.
	 */
	private Activity activity;

	private ListView listView;

	private ImageButton btnBack;

	private TextView tvTitle;

	private ImageButton search;

	private Button btnEdit;

	private HotelBasicInfoAdapter adapter;

	private ImageLoader imageLoader;

	private int onePageSize = 20;

	/**
	 * Given to the adapter; a size above zero makes the edit button visible, and zero or less
	 * removes it from the layout.
	 */
	private CollectCallBack callBack;

	/**
	 * Every task started by this fragment is recorded here so onDestroyView can cancel it.
	 */
	private List<LoadCollectLstTask> loadTaskLst;

	public interface CollectCallBack {

		public void onDataChanged(int size);
	}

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

		super.hideTabSpec();

		View fgView = inflater.inflate(R.layout.fg_my_collect, container, false);

		listView = (ListView) fgView.findViewById(R.id.lvCollectList);

		btnBack = (ImageButton) fgView.findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);

		tvTitle = (TextView) fgView.findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.title_collect));

		search = (ImageButton) fgView.findViewById(R.id.ibtnSearch);
		search.setVisibility(View.GONE);

		btnEdit = (Button) fgView.findViewById(R.id.btnEdit);
		btnEdit.setText(getResources().getString(R.string.txt_edit));
		// The button starts invisible but keeps its space, until the callback reports a size.
		btnEdit.setVisibility(View.INVISIBLE);

		imageLoader = ImageLoader.getInstance();

		callBack = new CollectCallBack() {

			@Override
			public void onDataChanged(int size) {

				if (size > 0) {
					btnEdit.setVisibility(View.VISIBLE);
				} else {
					btnEdit.setVisibility(View.GONE);
				}
			}
		};
		adapter = new HotelBasicInfoAdapter(activity, null, callBack,
				imageLoader);
		listView.setAdapter(adapter);

		addListener();

		// The list must exist before the first task is added to it.
		loadTaskLst = new ArrayList<LoadCollectLstTask>();
		LoadCollectLstTask loadTask = new LoadCollectLstTask();
		// The only argument is the user id, which doInBackground reads as params[0].
		loadTask.execute(getUserId());
		loadTaskLst.add(loadTask);

		return fgView;
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HotelActivity hotelA = (HotelActivity) getActivity();
				hotelA.pageBackOff();
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Puts the adapter into its removal mode through enAableRemove.
				adapter.enAableRemove();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				JETLog.i(tag, "goods listview click,position=" + position);

				if (adapter != null) {
					// The tapped entry goes to the detail fragment under the "hotelBasicInfo" key;
					// that fragment is added over mainPage while this one is only hidden, and the
					// "mycollect" back stack entry lets back return here with the list intact.
					HotelBasicInfo info = adapter.getItem(position);

					HotelDetailFragment hotelDetailFg = new HotelDetailFragment();
					hotelDetailFg.setParentFgTag("mycollect");
					HotelMemData.getInstance().addFgTag("hotelDetailFragment");
					Bundle bundle = new Bundle();
					bundle.putSerializable("hotelBasicInfo", info);
					hotelDetailFg.setArguments(bundle);
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.add(R.id.mainPage, hotelDetailFg, "hotelDetailFragment");
					ft.hide(MyCollectFragment.this);
					HotelMemData.getInstance().addFgTag("hotelDetailFragment");
					ft.addToBackStack("mycollect");
					ft.commit();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Each task is cancelled with interruption, so AsyncTask skips onPostExecute and no result
		// reaches the destroyed views; the list is then emptied.
		for (LoadCollectLstTask task : loadTaskLst) {
			task.cancel(true);
		}
		loadTaskLst.clear();
		super.onDestroyView();
	}

	/**
	 * 用AsyncTask进行后台http请求
	 * 
	 * 
	 */
	private class LoadCollectLstTask extends
			AsyncTask<String, String, List<MallShop>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(List<MallShop> result) {
			// A null result is ignored by onFinishLoad and leaves hasLoadCollect untouched, while
			// an empty list still marks the favourites as loaded.
			onFinishLoad(result);

			if (result != null) {
				HotelMemData.getInstance().hasLoadCollect = true;
			}
			dismissProgressDialog();
		}

		@Override
		protected List<MallShop> doInBackground(String... params) {
			List<MallShop> shopLst = null;

			// Only page "1" is ever requested here.
			shopLst = DataService.getMallShopFavorLst(params[0], "1");

			return shopLst;
		}
	}

	/**
	 * Three shops, one of whose store_id is already in myCollect, give three adapter rows but only
	 * two new myCollect entries. The adapter's total page value is set to the number of converted
	 * entries, here 3.
	 */
	private void onFinishLoad(List<MallShop> shopLst) {
		if (shopLst == null) {
			return;
		}
		List<HotelBasicInfo> hotelBasicLst = new ArrayList<HotelBasicInfo>();
		int count = shopLst.size();
		for (int i = 0; i < count; i++) {
			MallShop shop = shopLst.get(i);

			HotelBasicInfo hotelBasicInfo = new HotelBasicInfo();
			hotelBasicInfo.setIcon(shop.image_url);
			hotelBasicInfo.setLabel(shop.store_id);
			hotelBasicInfo.setName(shop.store_name);
			// Duplicates are detected by label, which holds the shop's store_id.
			if (!HotelMemData.getInstance().myCollect
					.containHotel(hotelBasicInfo.getLabel())) {
				HotelMemData.getInstance().myCollect.addCollect(hotelBasicInfo);
			}

			hotelBasicLst.add(hotelBasicInfo);
		}
		adapter.setTotalPage(hotelBasicLst.size());
		adapter.appendData(hotelBasicLst);
	}

}
