/*
 * Landing screen of the hotel section. onCreateView inflates the layout, attaches the click
 * listeners and starts two AsyncTasks: one loads home data for the current user, the other loads
 * advert images. Their results reach onLoadFinish and onLoadAdvertFinish on the main thread, which
 * fill the horizontal hotel strip and the advert widget. Each tap moves to another screen with the
 * same steps: register the new fragment's tag with HotelMemData, add the fragment to
 * R.id.hotel_container, hide this one, and push a back-stack entry named "home".
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.adapter.HotelPicGdAdapter;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.bean.HotelHomeData;
import com.garvalin.mobilejet.hotel.bean.LabelUrlPair;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.UIUtils;
import com.garvalin.mobilejet.widget.AdvertWidget;
import com.garvalin.mobilejet.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeFragment extends BaseFragment {
	private String tag = "HomeFragment";
	private TextView tvTitle;
	private ImageButton btnSearch;
	private View rlDiancai;
	private View rlWaimai;
	private LinearLayout llOtherLayout;

	private ImageButton btnRemoveAdv;

	private AdvertWidget advertWidget;

	private HorizontalListView lvOtherHotel;

	private int width;
	private int hight;
	private View topIvLayout;
	private ImageLoader imageLoader;
	private View vMore;
	/**
	 * Built in onCreateView with R.drawable.cy_qzy_a1 and handed, together with imageLoader, to
	 * the adapter of the other-hotel strip.
	 */
	DisplayImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JETLog.d(tag, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stops the advert scrolling whenever the fragment leaves the screen. advertWidget is only
		// assigned in onCreateView, so this needs the view to have been created.
		advertWidget.stopScroll();
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		imageOptions = InitImageviewConfig
				.getImageOptions(R.drawable.cy_qzy_a1);
		View view = inflater.inflate(R.layout.fragment_home_layout, container,
				false);
		DisplayMetrics dm = UIUtils.getDisplayMetrics(getActivity());
		width = dm.widthPixels;
		// Keeps a 7:3 width-to-height ratio for the advert. Integer division truncates, so a
		// 1080-pixel width gives 3240 / 7 = 462.
		hight = width * 3 / 7;

		tvTitle = (TextView) view.findViewById(R.id.tv_title);

		btnSearch = (ImageButton) view.findViewById(R.id.btn_rightfunc);
		btnSearch.setVisibility(View.VISIBLE);

		// layout 1
		rlDiancai = (View) view.findViewById(R.id.rl_diancai);
		rlWaimai = (View) view.findViewById(R.id.rl_waimai);
		topIvLayout = (View) view.findViewById(R.id.fl_topiv_layout);

		advertWidget = (AdvertWidget) view.findViewById(R.id.w_advert);
		btnRemoveAdv = (ImageButton) view.findViewById(R.id.btn_removeadv);

		// layout 2
		llOtherLayout = (LinearLayout) view
				.findViewById(R.id.ll_hometwo_layout);
		lvOtherHotel = (HorizontalListView) view
				.findViewById(R.id.list_otherhotel);

		vMore = (View)view.findViewById(R.id.btn_seemore);
		tvTitle.setText("酒楼餐饮");

		// Listeners are attached before either task starts, so taps work while loading. The strip
		// just has no items until its adapter is set.
		addListener();

		// The home data request is keyed by the user id and keeps the progress dialog up until
		// onLoadFinish has run.
		new HotelHomeDataTask().execute(getUserId());

		// Adverts load in parallel with no dialog. LoadAdvertDatas never reads its string
		// argument.
		new LoadAdvertDatas().execute("");

		return view;
	}
	
	
	private void onLoadAdvertFinish(List<IconLink> advLst) {
		advertWidget.setAdvertDatas(advLst, width, hight);
	}


	/**
	 * Uses only entries whose type is 3; a null or empty result leaves the layout as inflated. For
	 * each such entry in order: an empty or null other-hotel list hides the whole second block,
	 * otherwise that list becomes the strip's adapter.
	 */
	private void onLoadFinish(List<HotelHomeData> hoemDatas) {
		if (hoemDatas == null || hoemDatas.size() == 0) {
			return;
		}

		for (HotelHomeData homeData : hoemDatas) {
			if (homeData.getType() == 3) {
				if (homeData.getOtherHotelLst() == null
						|| homeData.getOtherHotelLst().size() == 0) {
					llOtherLayout.setVisibility(View.GONE);
				} else {
					HotelPicGdAdapter adapter = new HotelPicGdAdapter(
							this.getActivity(), homeData.getOtherHotelLst(), imageLoader,imageOptions);
					lvOtherHotel.setAdapter(adapter);
				}
			}

		}

	}

	/**
	 * The HotelBasicInfo travels under "hotelBasicInfo", the key HotelDetailFragment reads to
	 * decide whether to load. The "home" back-stack name lets back return here. A null detail does
	 * nothing.
	 */
	private void toHotelDetail(HotelBasicInfo detail) {
		if (detail != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction bt = fm.beginTransaction();

			HotelDetailFragment hotelDetailFg = new HotelDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("hotelBasicInfo", detail);
			hotelDetailFg.setArguments(bundle);
			hotelDetailFg.setParentFgTag("home");
			HotelMemData.getInstance().addFgTag(
					"hotelDetailFragment");
			bt.add(R.id.hotel_container, hotelDetailFg,
					"hotelDetailFragment");
			bt.addToBackStack("home");
			bt.hide(HomeFragment.this);
			bt.commit();
		}

	}
	
	/**
	 * The rl_diancai and see-more views pass 1 as hotelType, and rl_waimai passes 2. The list is
	 * added under tag "list", the same tag registered in HotelMemData.
	 */
	private void toHotelLst(int opeType){
		HotelLstFragment hotelLstFg = new HotelLstFragment();
		hotelLstFg.setParentFgTag("home");
		Bundle bundle = new Bundle();
		bundle.putInt("hotelType",opeType);
		hotelLstFg.setArguments(bundle);
		HotelMemData.getInstance().addFgTag("list");
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.hide(HomeFragment.this);
		ft.addToBackStack("home");
		ft.add(R.id.hotel_container, hotelLstFg, "list");
		ft.commit();
	}

	private void addListener() {
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same navigation steps as toHotelDetail, here for SearchFragment under the tag
				// "searchFragment".
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction bt = fm.beginTransaction();

				SearchFragment searchFg = new SearchFragment();
				searchFg.setParentFgTag("home");
				HotelMemData.getInstance().addFgTag(
						"searchFragment");
				bt.addToBackStack("home");
				bt.hide(HomeFragment.this);
				bt.add(R.id.hotel_container, searchFg,
						"searchFragment");
				bt.commit();
			}
		});

		btnRemoveAdv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the whole top frame that holds the advert, not just this button.
				topIvLayout.setVisibility(View.GONE);
			}
		});

		advertWidget.setOnItemClickListener(new AdvertWidget.AdvertOnClickListener() {

			@Override
			public void onClick(IconLink data) {

			}
		});

		lvOtherHotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The other-hotel adapter's items are LabelUrlPair objects. Only icon, label and
				// name are copied. The label is what the detail screen later sends as the store
				// id.
				LabelUrlPair pair = (LabelUrlPair) parent.getAdapter().getItem(
						position);
				HotelBasicInfo hotelInfo = new HotelBasicInfo();
				hotelInfo.setIcon(pair.getIcon());
				hotelInfo.setLabel(pair.getLabel());
				hotelInfo.setName(pair.getName());
				toHotelDetail(hotelInfo);
			}
		});
		vMore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				toHotelLst(1);
			}
			
		});
		rlDiancai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toHotelLst(1);
			}
		});
		rlWaimai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toHotelLst(2);
			}
		});

	}

	/**
	 * Runs the home data fetch off the main thread. The dialog opened in onPreExecute is closed
	 * only after onLoadFinish has updated the views.
	 */
	private class HotelHomeDataTask extends
			AsyncTask<String, Void, List<HotelHomeData>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(List<HotelHomeData> result) {
			super.onPostExecute(result);
			onLoadFinish(result);
			dismissProgressDialog();
		}

		@Override
		protected List<HotelHomeData> doInBackground(String... params) {

			return DataService.getHotelHomeData(getActivity(), params[0]);
		}
	}

	private class LoadAdvertDatas extends AsyncTask<String, Void, List<IconLink>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<IconLink> result) {
			onLoadAdvertFinish(result);
		}

		@Override
		protected List<IconLink> doInBackground(String... params) {
			List<IconLink> advLst = DataService.getHotelAdverData(getActivity());
			return advLst;

		}

	}

}
