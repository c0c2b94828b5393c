/*
 * Shows the user's orders in two paged lists, one for the last fifteen days and one for older
 * orders, and two filter tabs switch between them. onCreate computes two ten-digit stamps, one for
 * now and one for fifteen days ago, and every request sends them as its last two arguments.
 * onCreateView builds both adapters, checks the user type and starts one task per list. Each task
 * fetches a 30-row page on a worker thread, then either replaces or extends its list, and marks
 * the end when a page comes back empty. Its onPostExecute hands the list to the adapter and clears
 * the loading flag that the scroll listener checks before asking for the next page.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.NewOrder;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.adapter.OrderAdapter;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 我的订单
 */
public class MyOrdersFragment extends BaseFragment {
	private Activity activity;
	private Button btnBack;
	private TextView tvTitle;

	private ListView lvOrders;
	private ListView fifteenListView; // 15天以上
	private OrderAdapter adapter;
	private OrderAdapter adapter1;
	/**
	 * Rows of the recent list, written by LoadOrderLstTask on its worker thread and returned by
	 * the task to the adapter; null until the first page arrives.
	 */
	private List<NewOrder> orders;
	/**
	 * Same role as orders, for the older list and LoadOrderLstTask1.
	 */
	private List<NewOrder> orders1;
	private LoadOrderLstTask loadOrdLstTask;
	private LoadOrderLstTask1 loadOrdLstTask1;

	/**
	 * True while a page request is running; the scroll listener asks for more only when it is
	 * false, and it starts true so no scroll request can come before the first load.
	 */
	private boolean isloading = true;
	private boolean isloading1 = true;
	/**
	 * 1-based page number; at 1 the task replaces the list instead of appending to it.
	 */
	private int startIndex = 1;
	private int startIndex1 = 1;

	/**
	 * Set when a later page returns null or empty, after which scrolling only shows the no-more
	 * toast.
	 */
	private boolean isLast = false;
	private boolean isLast1 = false;
	/**
	 * Each of these flags lets its list show the no-more toast once.
	 */
	private boolean latestNoMore;
	private boolean bef15NoMore;

	/**
	 * Filter tabs: index 0 shows lvOrders and index 1 shows fifteenListView.
	 */
	private RelativeLayout[] vSetMealSeatFilter;

	private GlobalParam globalParam;

	private String fifteentime;
	/**
	 * Now, as the first ten digits of the millisecond clock.
	 */
	private String temp;
	/**
	 * Fifteen days ago, in the same ten-digit form; the recent list sends (fifteen, temp) as its
	 * last two arguments and the older list sends (empty, fifteen).
	 */
	private String fifteen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalParam = GlobalParam.getInstace();
		// 设置时区
		TimeZone tz = TimeZone.getTimeZone("GMT+8");
		TimeZone.setDefault(TimeZone.getDefault());
		Calendar calendar = Calendar.getInstance();
		DateFormat df = null;
		Date dt = null;
		try {
			// The offset is 15 * 24 * 3600 = 1,296,000 as an int, and the 1000L makes the product
			// a long, 1,296,000,000 ms, so it cannot overflow.
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 获得当前时间的毫秒数
			long time = calendar.getTime().getTime();
			// 将当前时间减去15天的毫秒数。得到15天之前的时间
			fifteentime = df.format(time - 15 * 24 * 3600 * 1000L);
			//当前时间
			temp = time+"";
			// For a 13-digit millisecond count the first ten digits are the whole seconds:
			// 1234567890123 becomes 1234567890.
			temp = temp.substring(0, 10);
			// Parsing the formatted text back drops the milliseconds, so fifteen lands on a whole
			// second; the pattern has no zone, so format and parse both use the default zone.
			dt = df.parse(fifteentime);
			// 获得15天之前的毫秒数
			long fifteentimetemp = dt.getTime();
			fifteen = fifteentimetemp + "";
			fifteen = fifteen.substring(0, 10);
		} catch (ParseException e) {
			// If parsing fails, fifteen stays null and requests send the text "null".
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paging is reset so a recreated view starts again from page 1 with a fresh list.
		hideTabSpec();
		orders = null;
		startIndex = 1;
		View view = inflater.inflate(R.layout.fragment_myorders, container,
				false);

		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("我的订单");

		lvOrders = (ListView) view.findViewById(R.id.lvOrders);
		fifteenListView = (ListView) view.findViewById(R.id.fifteenListView);
		// After a payment this reloads the recent list from scratch: it clears the rows, resets
		// the page and end flag, and starts a new task.
		adapter = new OrderAdapter(activity, this, null, new PayCallBack() {

			@Override
			public void callback() {
				if (orders != null && orders.size() > 0) {
					orders.clear();
					adapter.notifyDataSetChanged();
				}
				startIndex = 1;
				isLast = false;
				loadOrdLstTask = new LoadOrderLstTask();
				loadOrdLstTask.execute(getUserId(), String.valueOf(startIndex),
						"30", fifteen+"", temp+"");
			}
		});
		lvOrders.setAdapter(adapter);
		adapter1 = new OrderAdapter(activity, this, null, new PayCallBack() {

			@Override
			public void callback() {
			}
		});
		fifteenListView.setAdapter(adapter1);
		vSetMealSeatFilter = new RelativeLayout[2];
		vSetMealSeatFilter[0] = (RelativeLayout) view
				.findViewById(R.id.rlSetMealFliter);
		vSetMealSeatFilter[1] = (RelativeLayout) view
				.findViewById(R.id.rlSeatFliter);

		String userId = globalParam.getUserId(getActivity());
		int userType = GlobalParam.getUserType(userId);
		// Only user type 1 loads orders; any other type opens the login prompt, with notes from
		// GlobalParam for type 2 and a fixed message otherwise.
		if (userType != 1) {
			String notes = "亲，请先登录！";
			if (userType == 2) {
				notes = globalParam.getIsExpercenNotes();
			}
			popLoginWindow(notes, userType);
		} else {
			// Both lists load at the same time, and each task's onPostExecute dismisses the
			// dialog.
			progressDialog.show();
			loadOrdLstTask = new LoadOrderLstTask();
			loadOrdLstTask.execute(getUserId(), String.valueOf(startIndex),
					"30", fifteen+"", temp+"");
			loadOrdLstTask1 = new LoadOrderLstTask1();
			loadOrdLstTask1.execute(getUserId(), String.valueOf(startIndex1),
					"30", "", fifteen+"");
		}
		// addListener needs the tabs filled in first; selecting tab 0 then shows the recent list,
		// since no tab starts out selected.
		addListener();
		setMealSeatOnChange(0);
		return view;
	}

	private void addListener() {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no parent tag or the home tag this switches to tab 0; otherwise one
				// transaction removes this fragment and shows the tagged parent.
				String pFgTag = getParentFgTag();
				if (pFgTag == null) {
					changeTabSpec(0);
				} else if ("home".equals(pFgTag)) {
					changeTabSpec(0);
				} else {
					globalParam.fragmentTagLst.remove("myorders");
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					Fragment parentFg = fm.findFragmentByTag(pFgTag);
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.remove(MyOrdersFragment.this);
					ft.show(parentFg);
					ft.commit();
				}

				// The tab bar is shown again in every branch.
				showTabSpec();
			}
		});
		for (int i = 0; i < vSetMealSeatFilter.length; i++) {
			// The tag stores the tab index that the click handler passes on.
			vSetMealSeatFilter[i].setTag(i);
			vSetMealSeatFilter[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setMealSeatOnChange((Integer) v.getTag());
				}
			});
		}

		lvOrders.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// 可见动态加载-------------------------------------
		lvOrders.setOnScrollListener(new OnScrollListener() {
			int lastItem;
			int totaltext;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is requested when the scroll state changes with the last row
				// visible: with 30 rows, lastItem must be 29.
				lastItem = lvOrders.getLastVisiblePosition();
				totaltext = orders.size();
				if (!isloading && lastItem == totaltext - 1) {
					if (!isLast) {
						startIndex++;
						loadOrdLstTask = new LoadOrderLstTask();
						loadOrdLstTask.execute(getUserId(),
								String.valueOf(startIndex), "30", fifteen+"",temp+"");
					} else {
						// lastItem != 0 skips the toast when the first row is also the last one.
						if (lastItem != 0 && !latestNoMore) {
							Toast.makeText(getActivity(), "亲，没有更多的订单了！！",
									100).show();
							latestNoMore = true;
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		// 可见动态加载-------------------------------------
		fifteenListView.setOnScrollListener(new OnScrollListener() {
			int lastItem;
			int totaltext;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same paging rules for the older list, with its own page number, flags and
				// request arguments.
				lastItem = fifteenListView.getLastVisiblePosition();
				totaltext = orders1.size();
				if (!isloading1 && lastItem == totaltext - 1) {
					if (!isLast1) {
						startIndex1++;
						loadOrdLstTask1 = new LoadOrderLstTask1();
						loadOrdLstTask1.execute(getUserId(),
								String.valueOf(startIndex1), "30", "",fifteen+"");
					} else {
						if (lastItem != 0 && !bef15NoMore) {
							Toast.makeText(getActivity(), "亲，没有更多的订单了！！",
									100).show();
							bef15NoMore = true;
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	private void setMealSeatOnChange(int position) {
		// Only indexes 0 and 1 exist.
		if (position < 0 || position > 1)
			return;
		// Tapping the tab that is already selected returns early, so the tab is neither restyled
		// nor are the lists toggled again.
		if (!vSetMealSeatFilter[position].isSelected()) {
			LinearLayout llTemp;
			for (int i = 0; i < vSetMealSeatFilter.length; i++) {
				if (position == i) {
					// Each tab's first child is a LinearLayout whose first child is the label
					// TextView.
					llTemp = ((LinearLayout) vSetMealSeatFilter[i]
							.getChildAt(0));
					((TextView) llTemp.getChildAt(0)).setTextColor(Color.WHITE);
					vSetMealSeatFilter[i]
							.setBackgroundResource(R.drawable.home_140_64_pressed);
					vSetMealSeatFilter[i].setSelected(true);
				} else {
					llTemp = ((LinearLayout) vSetMealSeatFilter[i]
							.getChildAt(0));
					vSetMealSeatFilter[i]
							.setBackgroundResource(R.drawable.home_140_64_normal);
					((TextView) llTemp.getChildAt(0)).setTextColor(Color.BLACK);
					vSetMealSeatFilter[i].setSelected(false);
				}
			}
		} else {
			return;
		}
		if (position == 0) {
			lvOrders.setVisibility(View.VISIBLE);
			fifteenListView.setVisibility(View.GONE);
		} else if (position == 1) {
			lvOrders.setVisibility(View.GONE);
			fifteenListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		// cancel(true) lets a running request be interrupted once the view is gone.
		if (loadOrdLstTask != null) {
			loadOrdLstTask.cancel(true);
		}
		if (loadOrdLstTask1 != null) {
			loadOrdLstTask1.cancel(true);
		}
		if (adapter != null)
			adapter.onDestory();
		super.onDestroyView();
	}

	/**
	 * Loads one page of the recent list; doInBackground writes orders and isLast on the worker
	 * thread, and onPostExecute publishes the result on the main thread.
	 */
	private class LoadOrderLstTask extends
			AsyncTask<String, String, List<NewOrder>> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			isloading = true;
		}

		@Override
		protected void onPostExecute(List<NewOrder> result) {
			// The adapter gets the list before it is notified, so the refresh draws the new rows.
			onFinishLoadOrdLst(result);
			dismissProgressDialog();
			if (adapter == null) {
				adapter = new OrderAdapter(activity, MyOrdersFragment.this,
						result, new PayCallBack() {

							@Override
							public void callback() {
								if (orders != null && orders.size() > 0) {
									orders.clear();
									adapter.notifyDataSetChanged();
								}
								loadOrdLstTask = new LoadOrderLstTask();
								loadOrdLstTask.execute(getUserId(),
										String.valueOf(startIndex), "30", fifteen+"", temp+"");
							}
						});
				lvOrders.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Clearing the flag last means no scroll can start a second request while this one is
			// being applied.
			isloading = false;
		}

		@SuppressWarnings("unused")
		@Override
		protected List<NewOrder> doInBackground(String... p) {
			// Page 1 or a missing list replaces orders with the response; later pages are
			// appended.
			if (orders == null || startIndex <= 1) {
				orders = GetNetInfo.getOrderHistory(p[0], p[1], p[2], p[3],p[4],
						getActivity());
			} else {
				List<NewOrder> newList = GetNetInfo.getOrderHistory(p[0], p[1],
						p[2], p[3],p[4], getActivity());
				if (newList != null && newList.size() != 0) {
					orders.addAll(newList);
				} else {
					// A null or empty later page ends paging; orders stays unchanged and is
					// returned as it is.
					isLast = true;
				}
			}
			return orders;
		}
	}

	/**
	 * Same as LoadOrderLstTask for the older list, except that onPreExecute shows no dialog.
	 */
	private class LoadOrderLstTask1 extends
			AsyncTask<String, String, List<NewOrder>> {
		@Override
		protected void onPreExecute() {
			isloading1 = true;
		}

		@Override
		protected void onPostExecute(List<NewOrder> result) {
			onFinishLoadOrdLst1(result);
			dismissProgressDialog();
			if (adapter1 == null) {
				adapter1 = new OrderAdapter(activity, MyOrdersFragment.this,
						result, new PayCallBack() {

							@Override
							public void callback() {
							}
						});
				fifteenListView.setAdapter(adapter1);
			} else {
				adapter1.notifyDataSetChanged();
			}
			isloading1 = false;
		}

		@SuppressWarnings("unused")
		@Override
		protected List<NewOrder> doInBackground(String... p) {
			if (orders1 == null || startIndex1 <= 1) {
				orders1 = GetNetInfo.getOrderHistory(p[0], p[1], p[2], p[3],p[4],
						getActivity());
			} else {
				List<NewOrder> newList = GetNetInfo.getOrderHistory(p[0], p[1],
						p[2], p[3],p[4], getActivity());
				if (newList != null && newList.size() != 0) {
					orders1.addAll(newList);
				} else {
					isLast1 = true;
				}
			}
			return orders1;
		}
	}

	/**
	 * Passes the shared list from the task to the adapter.
	 */
	private void onFinishLoadOrdLst(List<NewOrder> orders) {
		adapter.setData(orders);
	}

	private void onFinishLoadOrdLst1(List<NewOrder> orders1) {
		adapter1.setData(orders1);
	}

	/**
	 * Forgets the rows and page so that a new instance of the view loads from page 1.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		orders = null;
		startIndex = 1;
	}

	/**
	 * Called by OrderAdapter; the recent list's callback reloads it.
	 */
	public interface PayCallBack {
		public void callback();
	}
}
