/*
 * Detail screen for one hotel, opened with a HotelBasicInfo under the "hotelBasicInfo" argument.
 * onCreateView wires views and listeners, then, if that argument exists, starts
 * LoadHotelDetailTask with area id, user id and the hotel's label. onFinishLoadDeail stores the
 * returned HotelInfo in hotelDetail and fills the images, service icons, texts, description and
 * the three action buttons. Ordering dishes, booking and collecting all depend on hotelDetail
 * being set. Navigation adds the next fragment to R.id.hotel_container, hides this one and pushes
 * a back-stack entry named "hotelDetailFragment".
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.bean.HotelInfo;
import com.garvalin.mobilejet.hotel.bean.LabelUrlPair;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.UIUtils;
import com.garvalin.mobilejet.widget.AdvertWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HotelDetailFragment extends BaseFragment{
	private HotelBasicInfo hotelBasic;
	private View view;
	private ImageView btnBack;
	private AdvertWidget advertWidget;
	private ImageView ivShare;
	private ImageView ivCollect;
	private LinearLayout llSupportService;
	private TextView tvHotelName;
	private TextView tvPhoneNumber;
	private TextView tvAddress;
	private WebView wvHotelInfo;
	private View vHotelContactNumber;
	
	private LoadHotelDetailTask task;
	private FavoriteHotelTask favoriteTask;
	private int hight;
	private int width;
	private View rlDianCai;
	private View rlBook;
	private View rlWaiMai;
	
	/**
	 * Set only by onFinishLoadDeail from a non-null result and null until then. The click handlers
	 * check it before acting.
	 */
	private HotelInfo hotelDetail;

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		// The detail load is cancelled with interruption allowed; a running favorite request is
		// cancelled without interruption. AsyncTask.cancel also keeps onPostExecute from running
		// afterwards.
		if (task != null) {
			task.cancel(true);
		}
		if (favoriteTask != null) {
			favoriteTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		advertWidget.stopScroll();
		super.onStop();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		DisplayMetrics dm = UIUtils.getDisplayMetrics(getActivity());
		width = dm.widthPixels;
		hight = width * 3 / 7;
		
		view = inflater.inflate(
				R.layout.fragment_hoteldetailfragment_layout, container, false);
		btnBack = (ImageView) view.findViewById(R.id.iv_back);
		
		advertWidget = (AdvertWidget) view.findViewById(R.id.w_hotel_advert);
		ivShare = (ImageView) view.findViewById(R.id.iv_hotel_share);
		ivShare.setVisibility(View.GONE);
		ivCollect = (ImageView) view.findViewById(R.id.iv_hotel_collect);
		llSupportService = (LinearLayout) view
				.findViewById(R.id.ll_hotel_support_service);
		tvHotelName = (TextView) view.findViewById(R.id.hotel_fullname);
		vHotelContactNumber = view.findViewById(R.id.rl_hotel_contact);
		tvPhoneNumber = (TextView) view
				.findViewById(R.id.hotel_contact_phone);
		tvAddress = (TextView) view
				.findViewById(R.id.hotel_address);
		wvHotelInfo = (WebView) view
				.findViewById(R.id.wv_hotel_description);
		wvHotelInfo.getSettings().setJavaScriptEnabled(true);
		
		rlDianCai = (View)view.findViewById(R.id.rl_dine_diancai);
		rlBook = (View)view.findViewById(R.id.rl_order_book);
		rlWaiMai = (View)view.findViewById(R.id.rl_waimai);

		
		// Listeners must be set before any loading finishes. setOnClickListener makes a view
		// clickable, so the later setClickable(false) in onFinishLoadDeail only holds because it
		// runs after this.
		addListener();
		
		Bundle bundle = getArguments();
		if(bundle!=null){
			hotelBasic = (HotelBasicInfo) bundle.getSerializable("hotelBasicInfo");
		}
		
		// Without the argument no request is made, and the screen keeps its inflated defaults.
		if(hotelBasic != null){
			task = new LoadHotelDetailTask();
			task.execute(getAreaId(),getUserId(),hotelBasic.getLabel());
		}

		return view;
	}

	/**
	 * Wraps each URL, in order, in an IconLink that has only its image set. A null or empty list
	 * yields null rather than an empty list, and setAdvertDatas receives that null.
	 */
	private List<IconLink> convertIconLinkLst(List<String> imagUrlLst) {
		List<IconLink> iconLinkLst = null;
		if (imagUrlLst != null) {
			int size = imagUrlLst.size();
			if (size > 0) {
				iconLinkLst = new ArrayList<IconLink>();
				for (int i = 0; i < size; i++) {
					IconLink iconLink = new IconLink();
					iconLink.setImage(imagUrlLst.get(i));
					iconLinkLst.add(iconLink);
				}
			} else {
				return iconLinkLst;
			}
		} else {
			return iconLinkLst;
		}

		return iconLinkLst;
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HotelActivity)getActivity()).pageBackOff();
			}
		});

		ivShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		ivCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only user type 1 may collect. Type 2 gets the notice from GlobalParam, any other
				// type gets the fixed login prompt, and popLoginWindow shows that text with the
				// type.
				int userType = getUserType(getUserId());
				if(1!=userType){
					String notes ="亲，请先登录！";
					if(2==userType){
						notes = GlobalParam.getInstace().getIsExpercenNotes();
					}
					popLoginWindow(notes, userType);
					return;
				}
				if(hotelDetail!=null&&hotelDetail.getLabel()!=null){
					// Counts as already collected if the loaded detail says so or the in-memory
					// collection holds this label, for example after a successful collect earlier
					// in the session. In that case only a toast appears and no request is sent.
					if(hotelDetail.isCollected()||HotelMemData.getInstance().myCollect.containHotel(hotelDetail.getLabel())){
						Toast.makeText(HotelDetailFragment.this.getActivity(), "已经收藏", Toast.LENGTH_SHORT).show();
					}else{
						favoriteTask = new FavoriteHotelTask();
						// Arguments are user id, hotel label, null and "3", which fits the
						// four-parameter check in FavoriteHotelTask.doInBackground.
						favoriteTask.execute(getUserId(),hotelDetail.getLabel(),null,"3");
					}
					
				}
				
			}
		});
		
		rlBook.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				toBookSeat();
			}
			
		});
		
		vHotelContactNumber.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Dials only when the number text is non-blank after trimming. ACTION_DIAL opens
				// the dialer with the number filled in rather than placing the call.
				if(tvPhoneNumber.getText()!=null&&!"".equals(tvPhoneNumber.getText().toString().trim())){
					Uri uri=Uri.parse("tel:"+tvPhoneNumber.getText().toString());
					Intent intent=new Intent(Intent.ACTION_DIAL,uri);
					HotelDetailFragment.this.getActivity().startActivity(intent);
				}
			}
			
		});
		
		rlDianCai.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The dish list opens with operateType 1 from rl_dine_diancai and 3 from
				// rl_waimai; booking always uses 2.
				toDishLstPage(1);
			}
			
		});
		
		rlWaiMai.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				toDishLstPage(3);
			} 
			
		});
	
	}
	
	/**
	 * DishLstFragment receives the full HotelInfo plus the operate type of the tapped button. It
	 * registers as "dishLstFragment" both as its transaction tag and in HotelMemData.
	 */
	private void toDishLstPage(int ope_type){
		if (hotelDetail == null) {
			return;
		}
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fragmentManager.beginTransaction();
		DishLstFragment dishLstFg = new DishLstFragment();
		Bundle bundle = new Bundle();
		// Opens only once the detail has loaded. storeId always comes from the basic info.
		bundle.putSerializable("hotelDetail", hotelDetail);
		bundle.putString("storeId", hotelBasic.getLabel());
		bundle.putInt("operateType",ope_type);
		dishLstFg.setArguments(bundle);
        dishLstFg.setParentFgTag("hotelDetailFragment");
        HotelMemData.getInstance().addFgTag("dishLstFragment");
        bt.hide(this);
        bt.addToBackStack("hotelDetailFragment");
        bt.add(R.id.hotel_container, dishLstFg,"dishLstFragment").commit();
	}
	
	/**
	 * Same steps as toDishLstPage, for BookSeatFragment, with operateType fixed at 2 and no
	 * separate storeId. The label is still inside hotelDetail, because onFinishLoadDeail copies it
	 * from hotelBasic.
	 */
	private void toBookSeat(){
		if (hotelDetail == null) {
			return;
		}
		BookSeatFragment bookSeatFg = new BookSeatFragment();
		bookSeatFg.setParentFgTag("hotelDetailFragment");
		HotelMemData.getInstance().addFgTag("bookSeatFragment");
		Bundle bundle = new Bundle();
		bundle.putSerializable("hotelDetail", hotelDetail);
		bundle.putInt("operateType", 2);
		bookSeatFg.setArguments(bundle);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.add(R.id.hotel_container, bookSeatFg,"bookSeatFragment");
		ft.hide(this);
		ft.addToBackStack("hotelDetailFragment");
		ft.commit();
	}

	private void onFinishLoadDeail(HotelInfo hotelDetail) {
		
		if(hotelDetail!=null){
			this.hotelDetail = hotelDetail;
			// The requested label overwrites whatever the server returned. This way collecting and
			// the in-memory collection check use the label that was actually requested.
			hotelDetail.setLabel(hotelBasic.getLabel());
			List<String> imageUrlLst  = hotelDetail.getImages();
			// Height follows width * 3 / 7, as in HomeFragment; a 720-pixel screen gives 2160 / 7
			// = 308.
			advertWidget.setAdvertDatas(convertIconLinkLst(imageUrlLst), width, hight);
			
			createSupportSrvView(hotelDetail.getServicepicture());
			
			if(hotelDetail.getPhone_number()!=null){
				tvPhoneNumber.setText(hotelDetail.getPhone_number());
			}
			
			if(hotelDetail.getName()!=null){
				tvHotelName.setText(hotelDetail.getName());
			}
			
			if(hotelDetail.getAddress()!=null){
				tvAddress.setText(hotelDetail.getAddress());
			}
			
			if(hotelDetail.getDescription()!=null){
				// The description is treated as HTML text in UTF-8, loaded with a fixed base URL
				// and an empty history URL.
				wvHotelInfo.loadDataWithBaseURL("fake://not/needed",hotelDetail.getDescription(),"text/html","utf-8",""); 
			}
			
			// Each action button is a RelativeLayout whose first child is an ImageView. The
			// availability flags from the detail set clickability and choose the normal icon or
			// the _hui variant, so an unavailable action ignores taps.
			if(hotelDetail.canOrderDish()){
				rlDianCai.setClickable(true);
				((ImageView)((RelativeLayout)rlDianCai).getChildAt(0)).setImageResource(R.drawable.hotel_xg_a7);
			}else{
				rlDianCai.setClickable(false);
				((ImageView)((RelativeLayout)rlDianCai).getChildAt(0)).setImageResource(R.drawable.hotel_xg_a7_hui);
			}
			
			if(hotelDetail.canBook()){
				rlBook.setClickable(true);
				((ImageView)((RelativeLayout)rlBook).getChildAt(0)).setImageResource(R.drawable.hotel_zd_a7);
			}else{
				rlBook.setClickable(false);
				((ImageView)((RelativeLayout)rlBook).getChildAt(0)).setImageResource(R.drawable.hotel_zd_a7_hui);
			}
			
			if(hotelDetail.canTakeOut()){
				rlWaiMai.setClickable(true);
				((ImageView)((RelativeLayout)rlWaiMai).getChildAt(0)).setImageResource(R.drawable.hotel_ejc_a7);
			}else{
				rlWaiMai.setClickable(false);
				((ImageView)((RelativeLayout)rlWaiMai).getChildAt(0)).setImageResource(R.drawable.hotel_ejc_a7_hui);
			}
		}
		
	}
	
	/**
	 * Only result code 208 marks the detail as collected, after which the collect icon shows the
	 * already-collected toast. Any other code or a null result changes nothing here.
	 */
	private void onFinishFavorite(ExeResult exeResult){
		if(exeResult!=null&&exeResult.getResultCode().equals("208")){
			hotelDetail.setCollected(true);
		}
	}

	/**
	 * First inflates one cell per entry and adds each with width 0 and weight 1, so the cells
	 * share the row equally. A second pass fills cell i's ImageView (child 0) and TextView (child
	 * 1) from entry i. Matching by index requires llSupportService to start with no children. A
	 * null or empty list adds nothing.
	 */
	private void createSupportSrvView(List<LabelUrlPair> servicePicinfo) {
		if (servicePicinfo == null || servicePicinfo.size() == 0) {
			return;
		}

		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		lp.gravity = Gravity.CENTER_VERTICAL;

		int imageCount = servicePicinfo.size();
		for (int i = 0; i < servicePicinfo.size(); i++) {
			View serviceView = layoutInflater.inflate(R.layout.view_hotel_support_layout, null);
			llSupportService.addView(serviceView, lp);
		}

		llSupportService.requestLayout();

		DisplayImageOptions options = InitImageviewConfig.getImageOptions(-1);

		for (int i = 0; i < imageCount; i++) {
			LabelUrlPair data = servicePicinfo.get(i);

			LinearLayout ll = (LinearLayout) llSupportService.getChildAt(i);

			ImageView imageView = (ImageView) ll.getChildAt(0);
			TextView tv = (TextView) ll.getChildAt(1);

			// A null icon leaves the image view empty, and a null name leaves the text as
			// inflated. Any icon containing "http" anywhere is loaded as given.
			if (data.getIcon() != null) {
				// relative icon paths are resolved against the service host
				if(data.getIcon().indexOf("http")==-1){
					ImageLoader.getInstance().displayImage(HttpConn.BMFW_HOST+data.getIcon(),imageView, options);
				}else{
					ImageLoader.getInstance().displayImage(data.getIcon(),imageView, options);
				}
				
			}

			if (data.getName() != null) {
				tv.setText(data.getName());
			}
		}

	}
	
	/**
	 * Returns null unless exactly three parameters arrive. onFinishLoadDeail ignores null, so the
	 * screen then stays unfilled.
	 */
	private class LoadHotelDetailTask extends
			AsyncTask<String, Void, HotelInfo> {

		@Override
		protected void onPreExecute() {
			// Shows the inherited progressDialog directly and only if it already exists, whereas
			// FavoriteHotelTask calls showProgressDialog.
			if (progressDialog != null) {
				progressDialog.show();
			}

		}

		@Override
		protected void onPostExecute(HotelInfo result) {
			onFinishLoadDeail(result);
			dismissProgressDialog();
		}

		@Override
		protected HotelInfo doInBackground(String... params) {
			HotelInfo result = null;
			if(params!=null&&params.length==3){
				// Calls the mobilejet.service DataService by full name, because the imported
				// DataService is the bmfw one used for favorites.
				result = com.garvalin.mobilejet.service.DataService.getHotelDetail(getActivity(), params[0], params[1],params[2]);
			}
			
			return result;
		}

	}
	
	/**
	 * Sends the collect request through the bmfw DataService.addFavorite. On code 208 it toasts
	 * the server message and adds hotelDetail to HotelMemData's collection. Another code gives a
	 * failure toast with the message, and null gives a plain failure toast. The dialog is
	 * dismissed in every case.
	 */
	private class FavoriteHotelTask extends
	AsyncTask<String, Void, ExeResult> {

@Override
protected void onPreExecute() {
	showProgressDialog();

}

@Override
protected void onPostExecute(ExeResult result) {
	onFinishFavorite(result);
	if(result!=null){
		if(result.getResultCode().equals("208")){
			Toast.makeText(HotelDetailFragment.this.getActivity(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
			HotelMemData.getInstance().myCollect.addCollect(hotelDetail);
		}else{
			Toast.makeText(HotelDetailFragment.this.getActivity(), "收藏失败:"+result.getResultMsg(), Toast.LENGTH_SHORT).show();
		}
		
	}else{
		Toast.makeText(HotelDetailFragment.this.getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
	}
	dismissProgressDialog();
}

@Override
protected ExeResult doInBackground(String... params) {
	ExeResult exeResult = null;
	if(params!=null&&params.length==4){
		exeResult = DataService.addFavorite(params[0], params[1],params[2], params[3]);
	}
	return exeResult;
}

}
}
