/*
 * Shows the current user's booked set meals as a paged list and sends taps on to a detail page or
 * a payment page. onCreateView builds the views, gives the adapter a pay callback, wires the
 * listeners and starts LoadBookedSetMealLst for page 1. Each load task shows a progress dialog,
 * fetches through DataService off the UI thread and passes the result to onLoadSetMealFinish,
 * which either appends rows or shows the empty page. Reaching the bottom of the list while it is
 * idle requests the adapter's next page. The detail and payment pages are added to the activity's
 * page container, and this fragment is hidden and recorded on the back stack under "cart".
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.adapter.BookedSetMealAdapter;
import com.garvalin.mobilejet.hotel.bean.BookedSetMeal;
import com.garvalin.mobilejet.hotel.bean.BookedSetMealLst;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.IBtnPayClickCallBack;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CartFragment extends BaseFragment {
	private String tag = CartFragment.class.getSimpleName();
	private ListView lvBookSetMeal;
	private BookedSetMealAdapter setMealAdapter;
	private TextView tvTitle;
	private ImageButton btnBack;
	private Button btnToLst;
	private LinearLayout llEmpty;
	
	/**
	 * The scroll listener pauses this loader during touch scrolls and flings and resumes it once
	 * scrolling stops.
	 */
	private ImageLoader imageLoader;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public void onPause() {
		super.onPause();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.hotel_cart, container, false);
		imageLoader = ImageLoader.getInstance();
		
		tvTitle = (TextView)view.findViewById(R.id.ll_header_tv_title);
		tvTitle.setText("买单");
		lvBookSetMeal = (ListView)view.findViewById(R.id.hotel_cart_lv_bk_setmeal);
		// The adapter starts with no data; rows only arrive through appendBookedSetMealLst in
		// onLoadSetMealFinish.
		setMealAdapter = new BookedSetMealAdapter(this.getActivity(), null);
		lvBookSetMeal.setAdapter(setMealAdapter);
		btnBack = (ImageButton)view.findViewById(R.id.ll_header_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		// The adapter calls this when a row's pay button is pressed; the values go unchanged into
		// the payment fragment's arguments.
		IBtnPayClickCallBack callBack = new IBtnPayClickCallBack() {
			
			@Override
			public void onClick(String eventServer,String orderSN, double payAmount) {
				toPaySubmit(eventServer, orderSN, payAmount);
			}
		};
		setMealAdapter.setBtnPayCallBack(callBack);
		btnToLst = (Button)view.findViewById(R.id.hotel_cart_btn_to_setmeal);
		llEmpty = (LinearLayout)view.findViewById(R.id.hotel_cart_ll_empty_page);
		addListener();
		LoadBookedSetMealLst task = new LoadBookedSetMealLst();
		// Arguments reach DataService in this order: user id, two fixed values, page number and
		// page size 100. The fourth must parse as an int, because the task reads it back as the
		// page.
		task.execute(this.getUserId(),"-1","0","1","100");
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// This runs on every resume, so coming back to the page checks the user type again. Any
		// value other than 1 opens the login popup, and type 2 swaps the default prompt for the
		// note held by GlobalParam.
		int userType = this.getUserType(getUserId());
		if(1 != userType){
			String message = "亲，请先登录！";
			if(2 == userType){
				message = GlobalParam.getInstace().getIsExpercenNotes();
			}
			this.popLoginWindow(message, userType);
		}
	}
	
	/**
	 * A null row does nothing. Otherwise the meal is passed as a Serializable under
	 * "orderDishDetail", and that tag is registered with HotelMemData before the commit.
	 */
	private void toOrderDishDetail(BookedSetMeal setMeal){
		if(null != setMeal){
			OrderDishDetailFragment goodsDetailFg = new OrderDishDetailFragment();
			goodsDetailFg.setParentFgTag("cart");
			HotelMemData.getInstance().addFgTag("orderDishDetail");
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderDishDetail", setMeal);
			goodsDetailFg.setArguments(bundle);
			FragmentManager fm = this.getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.hotel_main_ll_page_container, goodsDetailFg, "orderDishDetail");
			// Hiding instead of replacing keeps this fragment and its loaded rows alive, so
			// popping the "cart" entry shows the list as it was.
			ft.hide(this);
			ft.addToBackStack("cart");
			ft.commit();
		}
	}
	
	private void addListener(){
		btnToLst.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeTabSpec(0);
			}
		});
		lvBookSetMeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookedSetMeal setMeal = setMealAdapter.getItem(position);
				toOrderDishDetail(setMeal);
			}
		});
		
		lvBookSetMeal.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if(imageLoader != null){
						imageLoader.pause();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					//判断滚动到底部
					if(view.getLastVisiblePosition() == (view.getCount() - 1)){
						//加载更多数据...
						if(setMealAdapter.hasNext()){
							JETLog.d(tag, "page="+setMealAdapter.getCurrentPage());
							// The next page is the adapter's current page plus one, so with page 2
							// loaded this requests "3" with the same other arguments as the first
							// load.
							int loadPage = setMealAdapter.getCurrentPage()+1;
							LoadBookedSetMealLst task = new LoadBookedSetMealLst();
							task.execute(CartFragment.this.getUserId(),"-1","0",""+loadPage,"100");
						}else{
							Toast.makeText(CartFragment.this.getActivity(), "亲！没有更多的数据了...", Toast.LENGTH_SHORT).show();
						}
					}
					if(imageLoader != null){
						imageLoader.resume();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if(imageLoader != null){
						imageLoader.pause();
					}
					break;
				default:
					break;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// pageBackOff is reached by casting the host, so this only works when the fragment sits in
		// a HotelActivity.
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HotelActivity )CartFragment.this.getActivity()).pageBackOff();
			}
		});
		
	}
	
	/**
	 * A non-empty result updates the adapter's event server and total page count, then appends the
	 * rows. A null or empty result hides the list and shows the empty layout only for page 1; an
	 * empty later page leaves the rows already shown.
	 */
	private void onLoadSetMealFinish(BookedSetMealLst setMealLst,int page){
		if(null != setMealLst && null != setMealLst.getBookedSetMealLst() && setMealLst.getBookedSetMealLst().size() != 0){
			setMealAdapter.setEventServer(setMealLst.getEventServer());
			setMealAdapter.setTotalPage(setMealLst.getTotalPage());
			setMealAdapter.appendBookedSetMealLst(setMealLst.getBookedSetMealLst());
		}else{
			if(page == 1){
				lvBookSetMeal.setVisibility(View.GONE);
				llEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * The payment fragment gets the event server, order number and amount under "eventServer",
	 * "orderSN" and "payAmount". This fragment is hidden rather than removed, so going back
	 * returns to the list.
	 */
	private void toPaySubmit(String eventServer,String orderSN,double payAmount){
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		PaySubmitFragment submitPayFg = new PaySubmitFragment();
		submitPayFg.setParentFgTag("cart");
		HotelMemData.getInstance().addFgTag("submitPay");
		
		//封装参数:eventSer,orderNO,payAmount
		Bundle bundle = new Bundle();
		bundle.putString("eventServer",eventServer);
		bundle.putString("orderSN", orderSN);
		bundle.putDouble("payAmount", payAmount);
		submitPayFg.setArguments(bundle);
		
		ft.add(R.id.hotel_main_ll_page_container, submitPayFg,"submitPay");
		ft.addToBackStack("cart");
		ft.hide(this);
		ft.commit();
	}
	
	/**
	 * An AsyncTask can be executed only once, so the first load and every next-page load each
	 * create a new instance.
	 */
	private class LoadBookedSetMealLst extends AsyncTask<String, Void, BookedSetMealLst>{

		/**
		 * Set in doInBackground from the fourth argument and read in onPostExecute, which runs
		 * after it. If that argument doesn't parse, page stays 0, and an empty result then never
		 * shows the empty page.
		 */
		private int page;
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(BookedSetMealLst result) {
			dismissProgressDialog();
			onLoadSetMealFinish(result,page);
		}

		@Override
		protected BookedSetMealLst doInBackground(String... params) {
			BookedSetMealLst setMealLst = null;
			// Any argument count other than five skips the fetch and returns null, which
			// onLoadSetMealFinish treats as an empty result.
			if(null != params && params.length == 5){
				setMealLst = DataService.getBookedSetMealLst(CartFragment.this.getActivity(),params[0],params[1],params[2],params[3],params[4]);
				try{
					page = Integer.parseInt(params[3]);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}else{
				JETLog.w(tag, "LoadBookedSetMealLst params is null or not enough");
			}
			return setMealLst;
		}
		
	}
}
