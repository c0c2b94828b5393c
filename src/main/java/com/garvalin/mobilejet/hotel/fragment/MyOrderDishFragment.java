/*
 * Shows the user's booked set-meal orders, either dishes or takeaway depending on the "type"
 * argument, as a list paged ten at a time. onCreateView sets the title from the type and gives the
 * adapter a pay callback. It then starts LoadBookedSetMealLst for page 1, and the scroll listener
 * requests the next page when the list rests on its last row. Each task carries the page it
 * requested into onLoadSetMealFinish, which shows the empty view only when page 1 comes back
 * empty. A row tap opens OrderDishDetailFragment and a pay click opens PaySubmitFragment; both are
 * added over mainPage, with this fragment hidden and a "myorders" back stack entry.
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
import com.garvalin.mobilejet.service.DataService;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的点菜
 */
public class MyOrderDishFragment extends BaseFragment {

	private String tag = MyOrderDishFragment.class.getSimpleName();
	private ImageButton ibtnBack;

	private TextView tvTitle;

	private ListView lvBookSetMeal;

	private BookedSetMealAdapter setMealAdapter;

	private Button btnToLst;

	private LinearLayout llEmpty;

	private ImageLoader imageLoader;
	/**
	 * Built from the int argument "type" as a decimal string and left null when no arguments
	 * exist; it is sent as the second request parameter and parsed back to an int for the pay
	 * screen.
	 */
	private String type;// 1点菜 2外卖

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		hideTabSpec();

		View view = inflater.inflate(R.layout.fg_book_setmeal, container, false);

		imageLoader = ImageLoader.getInstance();

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);

		ibtnBack = (ImageButton) view.findViewById(R.id.ibtnBack);
		ibtnBack.setVisibility(View.VISIBLE);

		lvBookSetMeal = (ListView) view.findViewById(R.id.lvBookSetMeal);
		setMealAdapter = new BookedSetMealAdapter(getActivity(), null);
		lvBookSetMeal.setAdapter(setMealAdapter);
		// Forwards the adapter's pay clicks, carrying event server, order number and amount, to
		// toPaySubmit.
		IBtnPayClickCallBack callBack = new IBtnPayClickCallBack() {

			@Override
			public void onClick(String eventServer, String orderSN,
					double payAmount) {
				toPaySubmit(eventServer, orderSN, payAmount);
			}
		};
		setMealAdapter.setBtnPayCallBack(callBack);

		btnToLst = (Button) view.findViewById(R.id.btnToLst);

		llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);

		Bundle bundle = getArguments();
		if (bundle != null) {

			// For example, an int of 2 becomes "2" and selects the takeaway title; any value other
			// than 1 or 2 leaves the title text as the layout defines it.
			type = "" + bundle.getInt("type");
			if ("1".equals(type))
				tvTitle.setText("我的点菜");
			else if ("2".equals(type))
				tvTitle.setText("我的外卖");
		} else {
			tvTitle.setText("我的点菜");

		}

		addListener();

		LoadBookedSetMealLst task = new LoadBookedSetMealLst();
		// The five parameters are user id, type, a fixed "-1", page "1" and page size "10";
		// doInBackground rejects any other count.
		task.execute(getUserId(), type, "-1", "1", "10");

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		checkHasLogin();
	}

	private void toPaySubmit(String eventServer, String orderSN,
			double payAmount) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		PaySubmitFragment submitPayFg = new PaySubmitFragment();
		submitPayFg.setParentFgTag("myorders");
		HotelMemData.getInstance().addFgTag("submitPay");
		Bundle bundle = new Bundle();
		bundle.putString("eventServer", eventServer);
		bundle.putString("orderSN", orderSN);
		bundle.putDouble("payAmount", payAmount);
		// The pay screen receives the order type as an int parsed back from the type string.
		bundle.putInt("orderType", Integer.parseInt(type));
		submitPayFg.setArguments(bundle);
		ft.add(R.id.mainPage, submitPayFg, "submitPay");
		ft.addToBackStack("myorders");
		ft.hide(this);
		ft.commit();
	}

	private class LoadBookedSetMealLst extends
			AsyncTask<String, Void, BookedSetMealLst> {

		/**
		 * The page this task requested, parsed in the background and read in onPostExecute; it
		 * stays 0 when the parameters are rejected or unparseable.
		 */
		private int page;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(BookedSetMealLst result) {
			dismissProgressDialog();

			onLoadSetMealFinish(result, page);
		}

		@Override
		protected BookedSetMealLst doInBackground(String... params) {

			BookedSetMealLst setMealLst = null;

			if (params == null || params.length != 5) {
				JETLog.w(tag,
						"LoadBookedSetMealLst params is null or not enough");
				return setMealLst;
			}
			setMealLst = DataService
					.getBookedSetMealLst(getActivity(), params[0], params[1],
							params[2], params[3], params[4]);

			try {
				// The page comes from params[3], the same value sent to the request, so each
				// result is matched to its own page.
				page = Integer.parseInt(params[3]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return setMealLst;
		}

	}

	/**
	 * Emptiness is judged by the requested page rather than by the adapter's contents. An empty
	 * page 1 swaps the list for the empty view, while an empty page 3 changes nothing.
	 */
	private void onLoadSetMealFinish(BookedSetMealLst setMealLst, int page) {
		if (setMealLst == null || setMealLst.getBookedSetMealLst() == null
				|| setMealLst.getBookedSetMealLst().size() == 0) {
			if (page == 1) {
				lvBookSetMeal.setVisibility(View.GONE);
				llEmpty.setVisibility(View.VISIBLE);
			}
			return;
		}

		int total = setMealLst.getTotalPage();
		setMealAdapter.setTotalPage(total);
		// The event server is taken from every response and handed to the adapter along with the
		// rows.
		setMealAdapter.setEventServer(setMealLst.getEventServer());

		setMealAdapter.appendBookedSetMealLst(setMealLst.getBookedSetMealLst());
	}

	/**
	 * A null row is ignored; otherwise the order goes to the detail fragment under
	 * "orderDishDetail", and this fragment is hidden rather than removed.
	 */
	private void toOrderDishDetail(BookedSetMeal orderDishDetail) {
		if (orderDishDetail != null) {
			OrderDishDetailFragment goodsDetailFg = new OrderDishDetailFragment();
			goodsDetailFg.setParentFgTag("myorders");
			HotelMemData.getInstance().addFgTag("orderDishDetail");
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderDishDetail", orderDishDetail);
			goodsDetailFg.setArguments(bundle);
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.add(R.id.mainPage, goodsDetailFg, "orderDishDetail");
			ft.hide(this);
			ft.addToBackStack("myorders");
			ft.commit();
		}
	}

	private void addListener() {
		ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HotelActivity hotelA = (HotelActivity) getActivity();
				hotelA.pageBackOff();
			}
		});

		btnToLst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTabSpec(0);
			}
		});

		lvBookSetMeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookedSetMeal orderDishDetail = setMealAdapter
						.getItem(position);
				toOrderDishDetail(orderDishDetail);
			}
		});

		lvBookSetMeal.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// 加载更多
						if (setMealAdapter.hasNext()) {
							JETLog.d(tag, "page="
									+ setMealAdapter.getCurrentPage());
							// If getCurrentPage returns 1, the task asks for page "2" with the
							// same type and page size as the first load.
							int loadPage = setMealAdapter.getCurrentPage() + 1;
							LoadBookedSetMealLst task = new LoadBookedSetMealLst();
							task.execute(getUserId(),type,"-1",
									"" + loadPage, "10");
						} else {
							Toast.makeText(getActivity(), "亲！没有更多的数据了...",
									Toast.LENGTH_SHORT).show();
						}
					}
					if (imageLoader != null)
						imageLoader.resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (imageLoader != null)
						imageLoader.pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (imageLoader != null)
						imageLoader.pause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
