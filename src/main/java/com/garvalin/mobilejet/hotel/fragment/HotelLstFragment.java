/*
 * Shows a paged list of hotels of the type given in the "hotelType" argument, with three filter
 * dropdowns that share one popup window and one filter adapter. onCreateView starts two background
 * tasks together: a first-page load with no filter, and a load of the three filter option lists.
 * The progress dialog is dismissed only after both finish, tracked by loadFilterDataOk and
 * firstLoadHotelLstOk. Picking a filter item resets the hotel adapter and loads page 1 with that
 * value. Scrolling to the last row while idle loads the next page with the last picked
 * filterDataType and filterValue.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.adapter.FilterDataAdapter;
import com.garvalin.mobilejet.hotel.adapter.HotelBasicInfoAdapter;
import com.garvalin.mobilejet.hotel.bean.FilterData;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.bean.HotelLstData;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotelLstFragment extends BaseFragment {

    /**
     * Log tag for the JETLog calls in the scroll listener and in LoadHotelLstTask.
     */
    private String tag = HotelLstFragment.class.getName();
    /**
     * The ImageLoader singleton: configured in onCreate, handed to the list adapter, and paused
     * while the list is moving.
     */
    private ImageLoader imageLoader;
    private TextView tvTitle;
    private ImageButton ivbtnBack;
    private ListView lvHotelLst;
    /**
     * Read from the arguments: 1 or 2 selects the title, and the value is sent as the last
     * argument of every list request.
     */
    private int hotelType;
    private HotelBasicInfoAdapter basicInfoAdapter;
    private View rlPriceFilter;
    private View rlDishStyleFilter;
    private View rlTypeFilter;
    private ListView lvFilterLst;
    private FilterDataAdapter filterDataAdapter;
    private PopupWindow filterPopContent;
    /**
     * Slots 0, 1 and 2 hold the price, dish style and category option lists, matching
     * filterDataType 1, 2 and 3. They stay null until LoadFilterDataTask delivers its result.
     */
    private List<FilterData>[] filterLstArray;
    // 1:价格 2:特色菜 3:品类
    private int filterDataType;
    /**
     * Value of the last picked FilterData, resent with every next-page request.
     */
    private String filterValue;

    /**
     * Whichever of the two startup tasks finishes second sees the other's flag set and closes the
     * progress dialog.
     */
    private boolean loadFilterDataOk;
    private boolean firstLoadHotelLstOk;


    /**
     * The loader must be configured here, before onCreateView passes it into
     * HotelBasicInfoAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        InitImageviewConfig.init(getActivity(), imageLoader);
    }

    /**
     * Closes the filter dropdown when the fragment pauses, so it is not left showing.
     */
    @Override
    public void onPause() {
        if (filterPopContent.isShowing()) {
            filterPopContent.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Order matters: the popup and its adapter are built before addListener attaches listeners to
     * lvFilterLst, and the views exist before the tasks deliver results into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideTabSpec();
        View fgView = inflater.inflate(R.layout.fg_hotel_lst, container, false);

        tvTitle = (TextView) fgView.findViewById(R.id.tv_title);
        ivbtnBack = (ImageButton) fgView.findViewById(R.id.ibtnBack);
        lvHotelLst = (ListView) fgView.findViewById(R.id.lv_hotel_lst);
        rlPriceFilter = fgView.findViewById(R.id.rl_price_filter);
        rlDishStyleFilter = fgView.findViewById(R.id.rl_dish_style_filter);
        rlTypeFilter = fgView.findViewById(R.id.rl_type_filter);

        lvHotelLst = (ListView) fgView.findViewById(R.id.lv_hotel_lst);
        // Starts empty. Each loaded page is appended to it later by onLoadHotelLstOk.
        basicInfoAdapter = new HotelBasicInfoAdapter(getActivity(), null, null, imageLoader);
        lvHotelLst.setAdapter(basicInfoAdapter);

        // The back button appears only when a parent tag is set, meaning another screen opened
        // this list.
        if (getParentFgTag() != null) {
            ivbtnBack.setVisibility(View.VISIBLE);
        }

        // Three null slots, so the filter click handlers can test each slot before
        // LoadFilterDataTask replaces the whole array.
        filterLstArray = new List[3];

        // Expects arguments holding "hotelType". Any value other than 1 or 2 leaves the layout's
        // title unchanged.
        hotelType = getArguments().getInt("hotelType");
        if (hotelType == 1) {
            tvTitle.setText("酒楼列表");
        } else if (hotelType == 2) {
            tvTitle.setText("快餐厅列表");
        }

        createFilterPopupWindow(inflater);
        addListener();
        LoadHotelLstTask firstLoadTask = new LoadHotelLstTask(true);
        // Four nulls mean no price, dish style or category filter and no page number.
        // doInBackground passes them to DataService as they are.
        firstLoadTask.execute(new String[]{null, null, null, null});
        LoadFilterDataTask filterDataLoadTask = new LoadFilterDataTask();
        // doInBackground ignores this parameter.
        filterDataLoadTask.execute(new String[]{""});
        return fgView;
    }

    /**
     * Builds one popup that all three filter buttons reuse. Each button swaps its own option list
     * into filterDataAdapter before showing the popup.
     */
    protected void createFilterPopupWindow(LayoutInflater inflater) {
        // 下拉的菜单
        View popupLayout = inflater.inflate(R.layout.pop_filter_lay, null);
        lvFilterLst = (ListView) popupLayout.findViewById(R.id.lv_filter_lst);
        Resources res = getResources();
        if (res != null) {
            lvFilterLst.setBackgroundColor(res.getColor(R.color.transBg));
        }
        filterDataAdapter = new FilterDataAdapter(getActivity(), null);
        lvFilterLst.setAdapter(filterDataAdapter);
        filterPopContent = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 点击外部自动关闭 filterPop
        filterPopContent.setFocusable(true);
        filterPopContent.setOutsideTouchable(true);
        filterPopContent.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Appends rather than replaces, so page N follows the pages already shown. A filter change
     * therefore resets the adapter first. A null result, such as from wrong task parameters,
     * leaves the list unchanged.
     */
    private void onLoadHotelLstOk(HotelLstData data) {
        if (data != null) {
            basicInfoAdapter.setTotalPage(data.getTotalPage());
            basicInfoAdapter.appendData(data.getHotelBasicLst());
        }
    }

    private void addListener() {
        ivbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HotelActivity) getActivity()).pageBackOff();
            }

        });

        lvHotelLst.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row's item from the view's own adapter and opens the detail screen for
                // it.
                HotelBasicInfo info = (HotelBasicInfo) parent.getAdapter().getItem(position);
                toHotelDetail(info);
            }

        });

        lvHotelLst.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Images load only while the list is idle: touch scrolling and flinging pause the
                // loader, and the idle state resumes it.
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // Triggers at the end of the list. For example, with 20 rows and the last
                        // visible position at 19, it requests currentPage + 1.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 判断是否是最后一行
                            if (basicInfoAdapter.hasNext()) {
                                JETLog.d(tag, "page=" + basicInfoAdapter.getCurrentPage());
                                int loadPage = basicInfoAdapter.getCurrentPage() + 1;
                                LoadHotelLstTask filterHotelLstTask = new LoadHotelLstTask(false);
                                // 下一页
                                if (filterDataType == 1) {
                                    filterHotelLstTask.execute(new String[]{filterValue, null, null, "" + loadPage});
                                } else if (filterDataType == 2) {
                                    filterHotelLstTask.execute(new String[]{null, filterValue, null, "" + loadPage});
                                } else if (filterDataType == 3) {
                                    filterHotelLstTask.execute(new String[]{null, null, filterValue, "" + loadPage});
                                } else {
                                    filterHotelLstTask.execute(new String[]{null, null, null, "" + loadPage});
                                }
                            } else {
                                // Shown when the adapter reports no further page.
                                Toast.makeText(getActivity(), "亲！没有更多的数据了...", Toast.LENGTH_SHORT).show();
                            }

                        }
                        if (imageLoader != null) {
                            imageLoader.resume();
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // 触屏滚动
                        if (imageLoader != null) {
                            imageLoader.pause();
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        // 飞滚
                        if (imageLoader != null) {
                            imageLoader.pause();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

        });

        rlPriceFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later page loads keep the type of the filter last picked, not of the dropdown
                // opened.
                if (filterPopContent.isShowing()) {
                    filterPopContent.dismiss();
                } else {
                    // Sets the filter type on the adapter together with the list, so the item
                    // click knows which parameter slot the picked value goes into. If the options
                    // are not loaded yet, the popup shows whatever list the adapter already holds.
                    if (filterLstArray[0] != null) {
                        filterDataAdapter.setData(filterLstArray[0]);
                        filterDataAdapter.setFilterDataType(1);
                    }
                    filterPopContent.showAsDropDown(rlPriceFilter, 0, 0);
                }
            }
        });

        rlDishStyleFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPopContent.isShowing()) {
                    filterPopContent.dismiss();
                } else {
                    // Same pattern as the price button, using slot 1 and type 2.
                    if (filterLstArray[1] != null) {
                        filterDataAdapter.setData(filterLstArray[1]);
                        filterDataAdapter.setFilterDataType(2);
                    }

                    filterPopContent.showAsDropDown(rlDishStyleFilter, 0, 0);
                }
            }
        });

        rlTypeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPopContent.isShowing()) {
                    filterPopContent.dismiss();
                } else {
                    // Same pattern, using slot 2 and type 3.
                    if (filterLstArray[2] != null) {
                        filterDataAdapter.setData(filterLstArray[2]);
                        filterDataAdapter.setFilterDataType(3);
                    }

                    filterPopContent.showAsDropDown(rlTypeFilter, 0, 0);
                }
            }
        });

        // Resets the hotel adapter before starting the load, so the filtered page 1 is appended to
        // an empty list instead of to the old results.
        lvFilterLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (basicInfoAdapter != null) {
                    // 重置 adapter
                    basicInfoAdapter.resetAdapter();
                }
                filterPopContent.dismiss();
                LoadHotelLstTask filterHotelLstTask = new LoadHotelLstTask(false);

                // Takes the type from the dropdown most recently filled, not from a separate
                // field. Only types 1 to 3 start a load.
                int type = ((FilterDataAdapter) parent.getAdapter()).getFilterDataType();
                switch (type) {
                    case 1:
                        FilterData priceFilterData = (FilterData) lvFilterLst.getAdapter().getItem(position);
                        if (priceFilterData != null) {
                            filterValue = priceFilterData.getValue();
                            filterDataType = type;
                            // 默认加载第1 页
                            filterHotelLstTask.execute(new String[]{filterValue, null, null, "1"});
                        }
                        break;
                    case 2:
                        FilterData dishStyleFilterData = (FilterData) lvFilterLst.getAdapter().getItem(position);
                        if (dishStyleFilterData != null) {
                            filterValue = dishStyleFilterData.getValue();
                            filterDataType = type;
                            // 默认加载第1 页
                            filterHotelLstTask.execute(new String[]{null, filterValue, null, "1"});
                        }
                        break;
                    case 3:
                        FilterData categoryFilterData = (FilterData) lvFilterLst.getAdapter().getItem(position);
                        if (categoryFilterData != null) {
                            filterValue = categoryFilterData.getValue();
                            filterDataType = type;
                            // 默认加载第1 页
                            filterHotelLstTask.execute(new String[]{null, null, filterValue, "1"});
                        }
                        break;
                }

            }
        });
    }

    /**
     * Adds the detail fragment into fl_context and hides this one instead of replacing it, so the
     * loaded pages and scroll position are still there when the back stack pops. A null info does
     * nothing.
     */
    private void toHotelDetail(HotelBasicInfo info) {
        if (info != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            HotelDetailFragment detailFg = new HotelDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("hotelBasicInfo", info);
            detailFg.setArguments(args);
            // The parent tag "list" matches the back stack entry name used below. The detail tag
            // is also recorded in HotelMemData.
            detailFg.setParentFgTag("list");
            HotelMemData.getInstance().addFgTag("hotelDetailFragment");
            ft.add(R.id.fl_context, detailFg, "hotelDetailFragment");
            ft.addToBackStack("list");
            ft.hide(this);
            ft.commit();
        }
    }

    /**
     * Fetches all three filter option lists in a single DataService call. onPostExecute stores the
     * array in filterLstArray and marks loadFilterDataOk.
     */
    private class LoadFilterDataTask extends AsyncTask<String, Void, List<FilterData>[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both startup tasks show the dialog, but it is dismissed only once both flags are
            // set.
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(List<FilterData>[] result) {
            // 如果hotelLst数据没有加载完毕，不关闭加载框
            filterLstArray = result;
            loadFilterDataOk = true;
            if (firstLoadHotelLstOk) {
                dismissProgressDialog();
            }
        }

        @Override
        protected List<FilterData>[] doInBackground(String... params) {
            List<FilterData>[] filterDataLstArray = DataService.getHotelOptions(getActivity());
            return filterDataLstArray;
        }

    }

    /**
     * Parameters are exactly [price, dish style, category, page], and hotelType is appended to the
     * request. isFirstLoad only controls whether firstLoadHotelLstOk gets set.
     */
    private class LoadHotelLstTask extends AsyncTask<String, String, HotelLstData> {

        private boolean isFirstLoad;

        public LoadHotelLstTask(boolean isFirstLoad) {
            this.isFirstLoad = isFirstLoad;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(HotelLstData result) {
            onLoadHotelLstOk(result);
            // 如果过滤条件Lst 数据没有加载完毕，不关闭加载框
            if (isFirstLoad) {
                firstLoadHotelLstOk = true;
            }
            // Later loads normally find loadFilterDataOk already true and close the dialog at
            // once. During startup, the dialog stays open until the filter task also finishes.
            if (loadFilterDataOk) {
                progressDialog.dismiss();
            }

        }

        @Override
        protected HotelLstData doInBackground(String... params) {

            HotelLstData hotelLstData = null;
            // Any parameter count other than four is only logged, and the null return is ignored
            // by onLoadHotelLstOk.
            if (params != null && params.length == 4) {
                hotelLstData = DataService.getHotelLstData(getActivity(), params[0],
                        params[1], params[2], params[3], hotelType + "");
            } else {
                JETLog.d(tag, "LoadHotelLstTask parasm wrong");
            }
            return hotelLstData;
        }

    }

}
