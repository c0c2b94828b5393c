/*
 * Shows the details of one set meal passed in through the arguments: name, HTML introduction,
 * struck-through original price, current price and a picture carousel. onCreateView reads the
 * DishBasicInfo under "setMealBasicInfo" and starts LoadDetailTask. That task fetches a
 * SetMealDetail through DataService off the UI thread and hands it to onLoadFinished. The running
 * task is cancelled when back is pressed and when the view is destroyed, and the carousel stops
 * scrolling in onStop.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.bean.DishBasicInfo;
import com.garvalin.mobilejet.hotel.bean.SetMealDetail;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.widget.AdvertWidget;

import java.util.ArrayList;
import java.util.List;

public class DishDetailFragment extends BaseFragment {
	private String tag = DishDetailFragment.class.getSimpleName();
	private TextView tvTitle;
	private TextView tvOriginPrice;
	private TextView tvEPrice;
	private ImageView ivBack;
	private ImageView ivCollect;
	private ImageView ivShare;
	private AdvertWidget advertWidget;
	private WebView wvIntroduce;
	
	/**
	 * This is the meal handed in by the caller. Its label is the last fetch argument, so the
	 * arguments must carry it.
	 */
	private DishBasicInfo currRecommSetMeal;
	private LoadDetailTask task;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.goods_detail_fragment, container,
				false);
		tvTitle = (TextView) view.findViewById(R.id.goods_detail_tv_title);
		ivBack = (ImageView) view.findViewById(R.id.goods_detail_iv_back);
		ivShare = (ImageView) view.findViewById(R.id.goods_detail_iv_share);
		ivShare.setVisibility(View.GONE);
		ivCollect = (ImageView) view.findViewById(R.id.goods_detail_iv_collect);
		ivCollect.setVisibility(View.GONE);
		advertWidget = (AdvertWidget) view
				.findViewById(R.id.goods_detail_advert_widget);
		wvIntroduce = (WebView)view.findViewById(R.id.goods_detail_wv_introduce);
		wvIntroduce.getSettings().setJavaScriptEnabled(true);
		tvOriginPrice = (TextView) view.findViewById(R.id.goods_detail_tv_origin_price);
		tvEPrice = (TextView) view.findViewById(R.id.goods_detail_tv_price);

		// The back arrow shows only when a parent fragment tag has been set.
		if (getParentFgTag() == null) {
			ivBack.setVisibility(View.GONE);
		} else {
			ivBack.setVisibility(View.VISIBLE);
		}

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			currRecommSetMeal = (DishBasicInfo) bundle.getSerializable("setMealBasicInfo");
		}
		addListener();
		task = new LoadDetailTask();
		task.execute("3","1.3.0",getAreaId(),getUserId(),currRecommSetMeal.getLabel());
		return view;
	}
	
	/**
	 * With the task cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
	 * onLoadFinished does not touch the views after the page is left.
	 */
	private void cancelTaskLst(){
		if(task != null && !task.isCancelled()){
			task.cancel(true);
		}
	}
	private void addListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelTaskLst();
				HotelActivity activity = (HotelActivity) DishDetailFragment.this
						.getActivity();
				activity.pageBackOff();
			}
		});
	}

	/**
	 * A null detail leaves the layout as it was inflated. Each field is set only when its value is
	 * non-null, and the carousel is filled only when there is at least one picture.
	 */
	private void onLoadFinished(SetMealDetail setMealDetail) {
		if (null != setMealDetail) {
			tvTitle.setText(setMealDetail.getName());
			
			if (null != setMealDetail.getIntroduce()) {
				try {
					wvIntroduce
							.loadDataWithBaseURL(
									"fake://not/needed", setMealDetail
											.getIntroduce(), "text/html",
									"utf-8", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(null != setMealDetail.getOriginalPrice()){
				// The strike-through flag is ORed into the existing paint flags, so the other
				// flags are kept.
				tvOriginPrice.getPaint().setFlags(tvOriginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tvOriginPrice.setText(setMealDetail.getOriginalPrice());
			}
			
			if(null != setMealDetail.getPrice()){
				tvEPrice.setText(setMealDetail.getPrice());
			}
			
			List<String> gallery = setMealDetail.getMealPicsLst();
			if (gallery != null && gallery.size() > 0) {
				List<IconLink> advertDatas = new ArrayList<IconLink>();
				IconLink icLk = null;
				for (String picUrl : gallery) {
					icLk = new IconLink();
					icLk.setImage(picUrl);
					advertDatas.add(icLk);
				}
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				int advertW = displayMetrics.widthPixels;
				// The carousel takes the full screen width and a 3:7 height ratio with integer
				// division; a width of 1080 gives 3240 / 7 = 462 pixels.
				int advertH = advertW * 3 / 7;
				advertWidget.setAdvertDatas(advertDatas, advertW, advertH);
			}
		}
	}
	
	public void onPause() {
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onDestroyView() {
		cancelTaskLst();
		super.onDestroyView();
	}
	
	public void onStop() {
		// The carousel's scrolling stops whenever the page stops being visible.
		advertWidget.stopScroll();
		super.onStop();
	}
	
	private class LoadDetailTask extends AsyncTask<String, String, SetMealDetail> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(SetMealDetail info) {
			onLoadFinished(info);
		}

		@Override
		protected SetMealDetail doInBackground(String... params) {
			SetMealDetail goodsInfo = null;
			// With any other count than five arguments nothing is fetched, and null reaches
			// onLoadFinished, which then changes no view.
			if (null != params && params.length == 5) {
				goodsInfo = DataService.getHotelSetMealDetail(DishDetailFragment.this.getActivity(), params[0],
						params[1], params[2], params[3],params[4]);
			} else {
				JETLog.w(tag, "LoadDetailTask execute params is null or not enough");
			}

			return goodsInfo;
		}

	}
}
