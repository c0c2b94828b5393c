/*
 * Shows the current user's seat bookings as a paged list. It loads page 1 when the view is built,
 * then loads each later page when the list comes to rest on its last row. Each LoadBookedSeatLst
 * task fetches one page through DataService in the background and passes the result to
 * onLoadSeatFinish on the UI thread. The adapter holds the loaded rows and the total page count.
 * The scroll listener reads its current page and hasNext to choose what to request next. Image
 * loading pauses while the list moves and resumes once it stops.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.adapter.BookedSeatAdapter;
import com.garvalin.mobilejet.hotel.bean.BookedSeatLst;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.service.DataService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyBookSeatFragment extends BaseFragment {

	/**
	 * Log tag used by this fragment and by its loading task.
	 */
	private String tag = MyBookSeatFragment.class.getSimpleName();

	private ImageButton ibtnBack;

	private TextView tvTitle;

	private ListView lvBookSeat;

	/**
	 * Created with no rows; every loaded page is appended to it, and the scroll listener asks it
	 * for the current page and whether more exist.
	 */
	private BookedSeatAdapter seatAdapter;

	private Button btnToLst;

	/**
	 * Empty-state layout; it is hidden when the view is built and shown only by onLoadSeatFinish
	 * when nothing has been loaded.
	 */
	private LinearLayout llEmpty;

	private ImageLoader imageLoader;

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

		View view = inflater.inflate(R.layout.fg_my_book_seat, container, false);

		imageLoader = ImageLoader.getInstance();

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("我的预定");

		ibtnBack = (ImageButton) view.findViewById(R.id.ibtnBack);
		ibtnBack.setVisibility(View.VISIBLE);

		lvBookSeat = (ListView) view.findViewById(R.id.lvBookSeat);

		// The adapter is attached before any load starts, so onLoadSeatFinish always has a list to
		// append to.
		seatAdapter = new BookedSeatAdapter(getActivity(), null);
		lvBookSeat.setAdapter(seatAdapter);

		btnToLst = (Button) view.findViewById(R.id.btnToLst);

		llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);

		// Listeners are wired only after every view field above is assigned, because addListener
		// dereferences all of them.
		addListener();

		llEmpty.setVisibility(View.GONE);
		LoadBookedSeatLst task = new LoadBookedSeatLst();
		// The arguments are the user id and the page number as a string, starting at "1";
		// doInBackground refuses any call that does not pass exactly these two.
		task.execute(getUserId(), "1");

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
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

		lvBookSeat.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state can start a load; touch scrolling and flinging just pause
				// image loading.
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// 加载更多
						if (seatAdapter.hasNext()) {
							JETLog.d(tag, "page="
									+ seatAdapter.getCurrentPage());
							// The requested page is one past the adapter's current page; for
							// example, if getCurrentPage returns 2, the task is started with "3".
							int loadPage = seatAdapter.getCurrentPage() + 1;
							LoadBookedSeatLst task = new LoadBookedSeatLst();
							task.execute(getUserId(), "" + loadPage);
						} else {
							// Reached when the list rests on its last row but the adapter reports
							// no further page.
							Toast.makeText(getActivity(), "亲！没有更多的数据了...",
									Toast.LENGTH_SHORT).show();
						}
					}
					// This runs in the idle state whether or not the bottom was reached, undoing
					// the pause applied by the two moving states.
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

	private class LoadBookedSeatLst extends
			AsyncTask<String, Void, BookedSeatLst> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(BookedSeatLst result) {
			// The dialog is closed before the result is handled; both steps run on the UI thread,
			// so onLoadSeatFinish can change views directly.
			dismissProgressDialog();
			onLoadSeatFinish(result);
		}

		@Override
		protected BookedSeatLst doInBackground(String... params) {

			BookedSeatLst seatLst = null;

			// A missing or wrong-sized argument array yields null, which onLoadSeatFinish treats
			// like an empty response.
			if (params == null || params.length != 2) {
				JETLog.w(tag, "LoadBookedSeatLst params is null or not enough");
				return seatLst;
			}
			seatLst = DataService
					.getBookedSeatLst(getActivity(), params[0], params[1]);

			return seatLst;
		}

	}

	private void onLoadSeatFinish(BookedSeatLst seatLst) {
		// A null result, a null list or an empty list hide the list and show the empty view.
		// This applies only while no rows have been loaded; rows already shown stay visible.
		if (seatLst == null || seatLst.getBookedSeatLst() == null
				|| seatLst.getBookedSeatLst().size() == 0) {
			if (seatAdapter.getCount() == 0) {
				lvBookSeat.setVisibility(View.GONE);
				llEmpty.setVisibility(View.VISIBLE);
			}
			return;
		}

		// The total page count from each response replaces the adapter's value before that page's
		// rows are added after the existing ones.
		int total = seatLst.getTotalPage();
		seatAdapter.setTotalPage(total);

		seatAdapter.appendBookedSeatLst(seatLst.getBookedSeatLst());
	}
}
