/*
 * Shows one store's dishes as a row of category tabs above a list, and keeps the store's shopping
 * cart in step with what the user picks. firstLoadDatas builds the cart callback and the adapter,
 * then starts LoadDishLstTask, which fetches the categories off the main thread and hands them to
 * onFinishLoadDatas. That method builds the tabs and indexes the dishes by specId. It then replays
 * the saved cart selection through the same callback the adapter uses, and picks a tab through
 * checkCategory. The bottom bar leads to the cart check page, and a list row leads to the dish
 * detail page.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.adapter.DishLstAdapter;
import com.garvalin.mobilejet.hotel.bean.CartDishBean;
import com.garvalin.mobilejet.hotel.bean.DishBasicInfo;
import com.garvalin.mobilejet.hotel.bean.DishCategoryData;
import com.garvalin.mobilejet.hotel.bean.HotelInfo;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 套餐或菜谱列表
public class DishLstFragment extends BaseFragment {
	
	private String tag = DishLstFragment.class.getSimpleName();
	private Context context;
	/**
	 * Selects which dish flags the load requests. It is 0 when the argument is absent, and no
	 * branch of the load task handles 0.
	 */
	private int operateType;
	private String cateId;
	private String storeId;
	private String cateName;
	private HotelInfo hotelDetail;
	
	private List<LoadDishLstTask> loadTaskLst;
	private View fgView;
	private ListView listView;
	private LinearLayout llCategory;
	private View emptyRecordView;
	private LinearLayout llSelectOk;
	private TextView tvAmount;
	private TextView tvSumFee;
	private Button btnSelectOk;
	private ImageButton btnBack;
	private TextView tvCateTitle;
	private DishLstAdapter adapter;
	/**
	 * Maps tab position to category. The same position is stored as the tag of each tab view, so a
	 * click maps straight back to its category.
	 */
	private Map<Integer, DishCategoryData> index2DishLstData;
	private EditDishCallBack editDishCallBack;
	/**
	 * Saved cart selection for this store, from specId to quantity as text. reloadDishLst refills
	 * it in place.
	 */
	private Map<String, String> selectedDishIdNumMap;
	/**
	 * Maps specId to dish for the last non-empty load, and is used to turn saved selections back
	 * into cart entries. When a specId repeats, the last dish seen is kept.
	 */
	private Map<String, DishBasicInfo> idDishBasicMap;
	
	/**
	 * Called with a cart entry whenever its quantity changes. The adapter gets the implementation
	 * built in firstLoadDatas.
	 */
	public interface EditDishCallBack {
		void onChange(CartDishBean cartDishBean);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		Bundle bundle = getArguments();
		if (bundle != null) {
			cateId = (String) bundle.get("categoryId");
			storeId = (String) bundle.get("storeId");
			cateName = bundle.getString("title");
			// getInt returns 0 when operateType is missing.
			operateType = bundle.getInt("operateType");
			hotelDetail = (HotelInfo) bundle.getSerializable("hotelDetail");
		}
		JETLog.d(tag, "categoryId=" + cateId + ",storeId=" + storeId 
				+ ",operateType=" + operateType + ",cateName=" + cateName);
		fgView = inflater.inflate(R.layout.hotel_fg_dish_lst, container, false);
		emptyRecordView = fgView.findViewById(R.id.empty_record);
		llCategory = (LinearLayout) fgView.findViewById(R.id.categoryLayout);
		listView = (ListView) fgView.findViewById(R.id.list);
		btnBack = (ImageButton) fgView.findViewById(2131165443);
		tvCateTitle = (TextView) fgView.findViewById(R.id.head_title);
		// Default title, replaced below when a category name was passed.
		tvCateTitle.setText("菜谱列表");
		llSelectOk = (LinearLayout) fgView.findViewById(R.id.llSelectOk);
		tvAmount = (TextView) fgView.findViewById(R.id.tv_cart_dish_amount);
		tvSumFee = (TextView) fgView.findViewById(R.id.tv_cart_dish_sum_price);
		btnSelectOk = (Button) fgView.findViewById(R.id.btnSelectOk);
		addListener();
		// Created before firstLoadDatas, because reloadDishLst adds its new task to this list.
		loadTaskLst = new ArrayList<DishLstFragment.LoadDishLstTask>();
		if (cateName != null) {
			tvCateTitle.setText(cateName);
		}
		// With no parent fragment tag there is no page to go back to, so the back button is
		// hidden.
		if (getParentFgTag() == null) {
			btnBack.setVisibility(View.GONE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}
		firstLoadDatas();
		return fgView;
	}
	
	@Override
	public void onDestroyView() {
		// Cancelling each pending load keeps its onPostExecute from running against views that are
		// being torn down. AsyncTask calls onCancelled instead for a cancelled task.
		if (loadTaskLst != null) {
			for (LoadDishLstTask task : loadTaskLst) {
				task.cancel(true);
			}
			loadTaskLst.clear();
		}
		super.onDestroyView();
	}
	
	private void firstLoadDatas() {
		// Each change is written to the shared cart, counted and saved. When the store's count
		// drops to 0, the bar is hidden and the store's cart is dropped from memory and from the
		// saved file. Otherwise the bar shows the count and the total fee.
		editDishCallBack = new EditDishCallBack() {
			@Override
			public void onChange(CartDishBean cartDishBean) {
				HotelMemData.getInstance().shopCart.addShopCart(storeId, cartDishBean);
				int count = HotelMemData.getInstance().shopCart.getCartDishCount(storeId);
				// 持久化到XML文件
				HotelMemData.getInstance().shopCart.saveCartDishData(context);
				if (count == 0) {
					llSelectOk.setVisibility(View.GONE);
					HotelMemData.getInstance().shopCart.removeMemCartDishData(storeId);
					HotelMemData.getInstance().shopCart.removeXMLCartDishData(context, storeId);
				} else {
					tvAmount.setText(count + "");
			        tvSumFee.setText(HotelMemData.getInstance().shopCart.getTotalFee(storeId) + "");
			        llSelectOk.setVisibility(View.VISIBLE);
				}
			}
		};
		// Must be assigned before reloadDishLst, which clears and refills this map.
		selectedDishIdNumMap = HotelMemData.getInstance().shopCart.loadCartDishData(context, storeId);
		// The adapter starts with no dishes. checkCategory supplies a category's list later.
		adapter = new DishLstAdapter(context, null, editDishCallBack);
		adapter.setSelectedDishMap(selectedDishIdNumMap);
		listView.setAdapter(adapter);
		reloadDishLst();
	}
	
	/**
	 * Fetches the store's categories in the background. The store id is passed as the only
	 * parameter.
	 */
	private class LoadDishLstTask extends AsyncTask<String, String, List<DishCategoryData>> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<DishCategoryData> result) {
			// Runs on the main thread, so onFinishLoadDatas can rebuild the tab views directly.
			onFinishLoadDatas(result);
			dismissProgressDialog();
		}
		
		@Override
		protected List<DishCategoryData> doInBackground(String... params) {
			List<DishCategoryData> dishLstData = null;
			if (params != null) {
				// Types 1 and 2 request the same flags, "1" then "0", and type 3 swaps them to
				// "0", "1". Any other type leaves the result null, which clears the tabs.
				if (operateType == 1) { // 订餐
					dishLstData = DataService.getHotelDishLst(getActivity(), params[0], "1", "0"); 
				} else if (operateType == 2) { // 订套餐
					dishLstData = DataService.getHotelDishLst(getActivity(), params[0], "1", "0");
				} else if (operateType == 3) { // 点菜
					dishLstData = DataService.getHotelDishLst(getActivity(), params[0], "0", "1"); // 1表示堂吃菜品 
				}
			}
			return dishLstData;
		}
	}
	
	/**
	 * Rebuilds all tab state from a load result, in this order: index maps and tab views, cart
	 * replay, then the tab to show.
	 */
	private void onFinishLoadDatas(List<DishCategoryData> result) {
		index2DishLstData = new HashMap<Integer, DishCategoryData>();
		llCategory.removeAllViews();
		int i = 0;
		if (result != null && result.size() > 0) {
			idDishBasicMap = new HashMap<String, DishBasicInfo>();
			int size = result.size();
			// Each tab is 80 by 48 dp, converted to pixels once and shared by every tab. The label
			// is centred in it.
			int itemWidth = DensityUtil.dip2px(context, 80);
			int itemHeight = DensityUtil.dip2px(context, 48);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			for (i = 0; i < size; i++) {
				DishCategoryData dishData = result.get(i);
				index2DishLstData.put(i, dishData);
				if (dishData.getDishBasicInfoLst() != null && dishData.getDishBasicInfoLst().size() > 0) {
					for (DishBasicInfo info : dishData.getDishBasicInfoLst()) {
						// Dishes carry the store id, so cart entries built from them belong to
						// this store.
						info.setStoreId(storeId);
						idDishBasicMap.put(info.getSpecId(), info);
					}
				}
				RelativeLayout rl = new RelativeLayout(context);
				TextView tvCategory = new TextView(context);
				tvCategory.setTextColor(Color.BLACK);
				tvCategory.setText(dishData.getCategoryName() != null ? dishData.getCategoryName() : "");
				
				rl.setLayoutParams(params);
				// This grey is the unselected colour, which checkCategory also restores.
				rl.setBackgroundColor(Color.parseColor("#EBEBEB"));
				rl.addView(tvCategory, rlParams);
				// The tag is the tab's position, read back by the click listener to pick the
				// category.
				rl.setTag(Integer.valueOf(i));
				llCategory.addView(rl, params);
				
				rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkCategory((Integer) v.getTag());
					}
				});
			}
		}
		
			// With nothing saved, the bar is hidden and the first tab is shown.
			if (selectedDishIdNumMap == null || selectedDishIdNumMap.size() == 0) {
				llSelectOk.setVisibility(View.GONE);
				if (index2DishLstData != null && index2DishLstData.size() > 0) {
					checkCategory(0);
				}
			} 
			
			// Replays every saved specId that matches a loaded dish through the cart callback.
			// This rebuilds the shared cart, its saved copy and the bar from the saved quantities.
			// Ids with no loaded dish are skipped.
			if (selectedDishIdNumMap != null && selectedDishIdNumMap.size() > 0 
					&& idDishBasicMap != null) {
				Iterator<String> iter = selectedDishIdNumMap.keySet().iterator();
				while (iter.hasNext()) {
					String id = iter.next();
					String num = selectedDishIdNumMap.get(id);
					DishBasicInfo info = idDishBasicMap.get(id);
					if (info != null) {
						CartDishBean bean = getCartDishBean(info);
						// A quantity that is not a whole number throws. Only that entry is
						// skipped, and the callback is not called for it.
						try {
							bean.setQuantity(Integer.parseInt(num));
							editDishCallBack.onChange(bean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// num counts the categories holding at least one saved dish, so only the first such
			// category is selected. Example: tabs 0, 1 and 2, where 1 and 2 hold saved dishes. At
			// i=1, num becomes 1 and tab 1 is checked; at i=2, num is 2 and nothing changes.
			int len = index2DishLstData.size();
			int num = 0;
			for (i = 0; i < len; i++) {
				boolean existChoseDish = false;
				DishCategoryData data = index2DishLstData.get(i);
				if (data != null) {
					List<DishBasicInfo> dishBasicLst = data.getDishBasicInfoLst();
					if (dishBasicLst != null && dishBasicLst.size() > 0) {
						int size = dishBasicLst.size();
						for (int j = 0; j < size; j++) {
							DishBasicInfo info = dishBasicLst.get(j);
							if (selectedDishIdNumMap != null 
									&& selectedDishIdNumMap.get(info.getSpecId()) != null) {
								existChoseDish = true;
								num++;
								// One match is enough to mark the category.
								break;
							}
						}
					} 
					if (existChoseDish && num == 1) {
						checkCategory(i);
					}
				}
			}
	}
	
	/**
	 * Copies the dish's display, price and id fields. The quantity is left for the caller to set.
	 */
	private CartDishBean getCartDishBean(DishBasicInfo dishBasic) {
		CartDishBean cartDishBean = new CartDishBean();
		cartDishBean.setIcon(dishBasic.getIcon());
		cartDishBean.setLabel(dishBasic.getLabel());
		cartDishBean.setName(dishBasic.getName());
		cartDishBean.setOriginalPrice(dishBasic.getOriginalPrice());
		cartDishBean.setPrice(dishBasic.getPrice());
		cartDishBean.setSpecId(dishBasic.getSpecId());
		cartDishBean.setStoreId(dishBasic.getStoreId());
		return cartDishBean;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity.RESULT_FIRST_USER is 1 and is used here as the request code.
		if (requestCode == Activity.RESULT_FIRST_USER) {
			String userId = PreferenceManager.getDefaultSharedPreferences(
					context).getString("user_id", null);
			int userType = GlobalParam.getUserType(userId);
			if (userType == 1) { // 用户已登录
				SharedPreferences cartDishPref = context.getSharedPreferences(
						"cartDishList", Context.MODE_PRIVATE);
				// Copies the cart saved under the "0" prefix to this user's key for the same
				// store, leaving the old entry in place. Example: user "u9" and store "S1" copy
				// "0_S1" to "u9_S1". Nothing is written if "0_S1" holds no value.
				String key = "0" + "_" + storeId;
				String value = cartDishPref.getString(key, null);
				String newKey = userId + "_" + storeId;
				if (value != null) {
					cartDishPref.edit().putString(newKey, value).commit();
				}
			}
		}
	}
	
	/**
	 * Restarts the load for this store and tracks the task so onDestroyView can cancel it. The map
	 * object handed to the adapter is refilled rather than replaced.
	 */
	public void reloadDishLst() {
		// The selection is read again from the saved cart, which the checkout may have cleared.
		selectedDishIdNumMap.clear();
		selectedDishIdNumMap.putAll(HotelMemData.getInstance().shopCart.loadCartDishData(context, storeId));
		LoadDishLstTask task = new LoadDishLstTask();
		task.execute(storeId);
		loadTaskLst.add(task);
	}
	
	/**
	 * Highlights tab index with a white background and red text, and resets every other tab to
	 * grey with black text. It then shows that category's dishes, or the empty view when it has
	 * none. An index outside the tabs does nothing. It expects each tab to be a RelativeLayout
	 * whose first child is the label, as onFinishLoadDatas builds them.
	 */
	private void checkCategory(int index) {
		int count = llCategory.getChildCount();
		if (index > -1 && index < count) {
			RelativeLayout rlChild = (RelativeLayout) llCategory.getChildAt(index);
			rlChild.setBackgroundColor(Color.WHITE);
			TextView tvChild = (TextView) rlChild.getChildAt(0);
			tvChild.setTextColor(Color.RED);
			for (int i = 0; i < count; i++) {
				if (i != index) {
					RelativeLayout unCheckChild = (RelativeLayout) llCategory.getChildAt(i);
					unCheckChild.setBackgroundColor(Color.parseColor("#EBEBEB"));
					TextView unCheckTvChild = (TextView) unCheckChild.getChildAt(0);
					unCheckTvChild.setTextColor(Color.BLACK);
				}
			}
			DishCategoryData dishLstData = index2DishLstData.get(index);
			if (dishLstData != null && dishLstData.getDishBasicInfoLst() != null 
					&& dishLstData.getDishBasicInfoLst().size() > 0) {
				adapter.setDishBasicLst(dishLstData.getDishBasicInfoLst());
				emptyRecordView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				emptyRecordView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}
	
	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HotelActivity) getActivity()).pageBackOff();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's dish opens its detail page.
				DishLstAdapter adapter = (DishLstAdapter) listView.getAdapter();
				toDishDetail((DishBasicInfo) adapter.getItem(position));
			}
		});
		btnSelectOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens unless checkHasLogin passes.
				if (checkHasLogin()) {
					CartCheckFragment ctCheckFragment = new CartCheckFragment();
					ctCheckFragment.setParentFgTag("dishLstFragment");
					HotelMemData.getInstance().addFgTag("cartCheckFragment");
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					Bundle args = new Bundle();
					args.putString("storeId", storeId);
					args.putInt("operateType", operateType);
					args.putSerializable("hotelDetail", hotelDetail);
					ctCheckFragment.setArguments(args);
					// This page is hidden rather than removed, and the add goes on the back stack,
					// so going back shows it again with its state.
					ft.hide(DishLstFragment.this);
					ft.add(R.id.hotelContent, ctCheckFragment, "cartCheckFragment");
					ft.addToBackStack("dishLstFragment");
					ft.commit();
				}
			}
		});
	}
	
	private void toDishDetail(DishBasicInfo setMealBasicInfo) {
		// A null item opens nothing.
		if (setMealBasicInfo != null) {
			DishDetailFragment goodsDetailFg = new DishDetailFragment();
			goodsDetailFg.setParentFgTag("dishLstFragment");
			HotelMemData.getInstance().addFgTag("dishDetailFragment");
			Bundle bundle = new Bundle();
			bundle.putString("storeId", storeId);
			bundle.putSerializable("setMealBasicInfo", setMealBasicInfo);
			goodsDetailFg.setArguments(bundle);
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.add(R.id.hotelContent, goodsDetailFg, "dishDetailFragment");
			ft.hide(DishLstFragment.this);
			ft.addToBackStack("dishLstFragment");
			ft.commit();
		}
	}
}
