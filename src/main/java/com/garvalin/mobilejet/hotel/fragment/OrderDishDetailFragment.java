/*
 * Shows one booked meal order, passed in the arguments, as a detail page: order time, store name,
 * address and phone, order number, one row per dish, and the total quantity and price.
 * onCreateView binds the views, then setupView fills them from the BookedSetMeal, then addListener
 * wires the clicks. Tapping the store row opens HotelDetailFragment over this page, tapping the
 * phone row opens the dialer, and back calls HotelActivity.pageBackOff.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.bean.BookedSetMeal;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.bean.RecommeDish;
import com.garvalin.mobilejet.hotel.service.HotelMemData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderDishDetailFragment extends BaseFragment {

	/**
	 * Host activity kept from onAttach; setupView inflates dish rows with it and the phone
	 * listener starts the dialer with it.
	 */
	private Activity activity;
	/**
	 * Order read from the arguments; toHotelDetail also reads it and does nothing while it is
	 * null.
	 */
	private BookedSetMeal setMeal;
	private TextView tvTitle;
	private ImageView ivBack;
	private ImageView ivShare;
	private ImageView ivCollect;
	private TextView tvAddTime;
	private RelativeLayout rlStoreName;
	private TextView tvStoreName;
	private TextView tvStoreAddress;
	private TextView tvOrderSn;
	private LinearLayout llStoreTel;
	private TextView tvStoreTel;
	private LinearLayout llOrderDishLst;
	private TextView tvTotalDishNum;
	private TextView tvDishAmount;
	private LayoutInflater inflater;
	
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
		
		this.inflater = LayoutInflater.from(getActivity());

		View view = inflater.inflate(R.layout.wd_order_dish_detail, container,
				false);

		tvTitle = (TextView) view.findViewById(R.id.tv_title_name);
		tvTitle.setText("点菜详情");

		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		ivShare = (ImageView) view.findViewById(R.id.iv_share);
		ivShare.setVisibility(View.GONE);
		ivCollect = (ImageView) view.findViewById(R.id.iv_collect);
		ivCollect.setVisibility(View.GONE);

		tvAddTime = (TextView) view.findViewById(R.id.tv_add_time);

		rlStoreName = (RelativeLayout) view.findViewById(R.id.rl_store_name);
		tvStoreName = (TextView) view.findViewById(R.id.tv_hotel_name);
		tvStoreAddress = (TextView) view.findViewById(R.id.tv_hotel_address);

		llStoreTel = (LinearLayout) view.findViewById(R.id.ll_store_tel);
		tvStoreTel = (TextView) view.findViewById(R.id.tv_store_tel);

		llOrderDishLst = (LinearLayout) view.findViewById(R.id.ll_order_dish_lst);
		tvOrderSn = (TextView) view.findViewById(R.id.tv_order_sn);
		tvTotalDishNum = (TextView) view.findViewById(R.id.tv_dish_num);
		tvDishAmount = (TextView) view.findViewById(R.id.tv_dish_amount);
		
		// The back button is shown only when an opener set a parent fragment tag, so a page with
		// no parent has no back button.
		if (getParentFgTag() == null) {
			ivBack.setVisibility(View.GONE);
		} else {
			ivBack.setVisibility(View.VISIBLE);
		}

		Bundle bundle = getArguments();
		if( bundle != null){
			// Openers must store the order under "orderDishDetail"; without it the views keep
			// their layout text, but the listeners are still attached below.
			setMeal = (BookedSetMeal)bundle.getSerializable("orderDishDetail");
			if(setMeal != null){
				setupView(setMeal);
			}
		}
		addListener();

		return view;
	}
	
	/**
	 * Needs a non-blank store id, which becomes the hotel's label. The current page is hidden, not
	 * removed, and the back-stack entry "orderDishDetail" lets a pop show it again with its filled
	 * views.
	 */
	private void toHotelDetail(){
		if( setMeal != null 
				&&setMeal.getStoreId() != null
				&&!"".equals(setMeal.getStoreId().trim())){
			
			HotelBasicInfo hotelBasic = new HotelBasicInfo();
			hotelBasic.setLabel(setMeal.getStoreId());
			hotelBasic.setName(setMeal.getStoreName());
			
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			HotelDetailFragment detailFg = new HotelDetailFragment();
			Bundle args = new Bundle();
			args.putSerializable("hotelBasicInfo", hotelBasic);
			detailFg.setArguments(args);
			detailFg.setParentFgTag("orderDishDetail");
			// Records the new fragment's tag in the shared HotelMemData tag list before the
			// transaction commits.
			HotelMemData.getInstance().addFgTag("hotelDetailFragment");
			ft.add(R.id.fragment_content, detailFg, "hotelDetailFragment");
			ft.addToBackStack("orderDishDetail");
			ft.hide(this);
			ft.commit();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void setupView(BookedSetMeal setMeal){
		
		// Times are formatted in the device's default time zone.
		SimpleDateFormat smft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String tmpAddTime = setMeal.getAddTime();
		if( tmpAddTime != null ){
			// a 10-digit time is in seconds; convert it to milliseconds
			if( tmpAddTime.length() == 10){
				tmpAddTime = tmpAddTime + "000";
			}
			// After the 10-digit check, other lengths are read as milliseconds as they are; a
			// non-numeric value is logged and leaves the time text unchanged.
			try{
				tvAddTime.setText(smft.format(new Date(Long.parseLong(tmpAddTime))));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		
		tvStoreName.setText(setMeal.getStoreName());
		tvStoreAddress.setText(setMeal.getStoreAddress());
		tvOrderSn.setText(setMeal.getOrderSN());
		
		// A null phone leaves the layout's text in place, which the dial listener then checks for
		// blank.
		if( setMeal.getStoreTel() != null){
			tvStoreTel.setText(setMeal.getStoreTel());
		}
		
		// Both totals build up across the rows. For quantities 2 and 1 at prices "12.5" and "8",
		// nums is 3 and totalFee is 2*12.5+1*8 = 33.0, shown as "33.0".
		int nums = 0;
		float totalFee = 0;
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<RecommeDish> orderDishLst = setMeal.getOrderDishLst();
		
		if( orderDishLst != null && orderDishLst.size() > 0 ){
			
			int size = orderDishLst.size();
			for(int i = 0; i < size ; i++){
				
				// Rows are appended without clearing llOrderDishLst, so each call to setupView
				// adds another full set.
				View view = inflater.inflate(R.layout.wd_order_dish_detail_cell, null);
				TextView tvDishName = (TextView) view.findViewById(R.id.tv_dish_name);
				TextView tvDishNum = (TextView) view.findViewById(R.id.tv_dish_num);
				TextView tvDishPrice = (TextView) view.findViewById(R.id.tv_dish_price);
				
				RecommeDish dish = orderDishLst.get(i);
				tvDishName.setText(dish.getName());
				// Appending "" passes a string; setText(int) would read the quantity as a resource
				// id.
				tvDishNum.setText(dish.getQuantity() + "");
				tvDishPrice.setText(dish.getPrice());
				
				nums = nums + dish.getQuantity();
				
				try{
					// A dish whose price does not parse still counts toward nums but adds nothing
					// to totalFee.
					totalFee = totalFee + (dish.getQuantity() * Float.parseFloat(dish.getPrice()));
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				
				llOrderDishLst.addView(view);
			}
		}
		
		tvTotalDishNum.setText(nums + "");
		tvDishAmount.setText(totalFee + "");
	}
	
	private void addListener() {
		ivBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((HotelActivity) getActivity()).pageBackOff();
			}
		});
		
		rlStoreName.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toHotelDetail();
			}
		});
		
		ivShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		llStoreTel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A blank phone text makes the tap do nothing. Otherwise ACTION_DIAL opens the
				// dialer with the number filled in but does not place the call. Any failure to
				// start it is only logged.
				if( tvStoreTel.getText() == null
						|| tvStoreTel.getText().toString() == null
						|| "".equals(tvStoreTel.getText().toString().trim())){
					
				}else{
					try {
						Intent dialIntent = new Intent("android.intent.action.DIAL", Uri
								.parse("tel:" + tvStoreTel.getText().toString()));
						activity.startActivity(dialIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});

	}
	
	/**
	 * These lifecycle overrides only pass through to BaseFragment.
	 */
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onStop() {
		super.onStop();
	}

}
