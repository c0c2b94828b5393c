/*
 * Shows a category's products in a paged list, fetching 20 at a time in a background task and
 * appending the next page when the user stops scrolling at the end of the list. fillData runs
 * doInbackgroud, which requests page `time` and posts a message tagged DATA_FIRST_LOAD or
 * DATA_SECOND_LOAD; onPostExecute then replaces or extends productDatas and either builds the
 * adapter or refreshes it. The flags isloading, islast and canLoader, together with the counter
 * time, decide whether a scroll or a filter pick starts another request. For search mode, a caller
 * sets keywords and results before the view is created, and no loading happens. The adapter's
 * callback reaches doAnim, which flies the product image onto the cart shortcut in an overlay
 * layer; the counter number and the flag isClean decide when myHandler clears that layer.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.activity.AnimCallBack;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.rycg.adapter.CategoryNewAdapter;
import com.garvalin.mobilejet.rycg.adapter.ProductAdapter;
import com.garvalin.mobilejet.rycg.bean.ProductCategory;
import com.garvalin.mobilejet.rycg.service.DataService;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.MyAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends BaseFragment implements
		GestureDetector.OnGestureListener, View.OnTouchListener {

	private View lvNews_footer;
	private ListView listView;
	/**
	 * Page number sent with each request: it starts at 1, goes back to 1 when a filter category is
	 * picked, and rises by one each time the list comes to rest on its last row.
	 */
	private int time = 1;
	private String categoryId; // 栏目id
	/**
	 * Sent unchanged with every product request; onCreateView sets it to "0" when the argument is
	 * missing or empty.
	 */
	private String isExtend; // 是否扩展分类
	private String keyWords; // 关键字搜索
	/**
	 * Rows shown by the adapter. A first page replaces this list, and a later page is appended to
	 * it in place, so notifyDataSetChanged picks up the new rows.
	 */
	private List<Product> productDatas;
	private ProductAdapter adapter;

	/**
	 * While true, the first result that creates an adapter also adds the search header, and
	 * doInbackgroud fetches the filter categories; it is cleared when the header is added.
	 */
	private boolean isfirstLoad = true;
	
	private FrameLayout animation_viewGroup ;
	/**
	 * Milliseconds, used by the rotate, scale and translate parts of the fly-to-cart animation.
	 */
	private int AnimationDuration = 1000;
	/**
	 * Number of fly-to-cart animations started but not yet ended; when it drops back to 0, the
	 * overlay is cleared.
	 */
	private int number = 0;
	/**
	 * True while the overlay still holds the views of finished animations, so the next doAnim must
	 * empty it first.
	 */
	private boolean isClean = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean hasMeasured = false;
	/**
	 * Only the search-result path sets this to false; after that, reaching the end of the list
	 * neither adds the footer nor starts a request.
	 */
	boolean canLoader = true;// 标识是否能加载数据，如果为false则不能加载
	/**
	 * Set in onPreExectue and cleared after a result is shown or the last page is found; the
	 * scroll listener checks it so two page requests do not overlap.
	 */
	private boolean isloading = false;
	/**
	 * Set once a later page comes back empty; after that, doInbackgroud skips the network and
	 * onPreExectue shows a "no more products" toast.
	 */
	private boolean islast = false; // 标识是否已经到达最后一行

	private int MAX_WIDTH = 0;
	private String tag = "ProductList_Fragment";

	/**
	 * Values of Message.arg1 that tell onPostExecute to append the rows (2) or to replace the list
	 * with them (3).
	 */
	private final int DATA_SECOND_LOAD = 2; // 后续分页处理
	private final int DATA_FIRST_LOAD = 3; // 第一次加载处理
	private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InitImageviewConfig.init(getActivity(), imageLoader);

		// 错误统计
		MobclickAgent.onError(getActivity());

		// The receiver is registered on attachActivity here and unregistered in onDestroy, so the
		// two calls stay paired across the fragment's life.
		mReceiver = new GetProdNumReceiver();
		IntentFilter filter = new IntentFilter("com.garvalin.intent.action.UPDATE_CART_COUNTS");
		attachActivity.registerReceiver(mReceiver, filter);

		// The search header is inflated once here and added to the list on the first successful
		// load, so it is added only once.
		searchView = LayoutInflater.from(getActivity()).inflate(
				R.layout.sxsg_searchitem, null);
		rlSearch = (RelativeLayout) searchView
				.findViewById(R.id.rl_search_goods);

		LinearLayout top = (LinearLayout)searchView.findViewById(R.id.tab_top);
	    
		// Gives the header's top row the full screen width in pixels, whatever the list's own
		// width turns out to be.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
		top.setLayoutParams(params);
		
		// The loading footer is created once; the scroll listener adds it before each later-page
		// request, and onPostExecute removes it afterwards.
		lvNews_footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.sxsg_list_progressbar, null);
		// The overlay is attached to the activity's decor view, so the activity must be available
		// here; onDestroy detaches it.
		animation_viewGroup = createAnimLayout();
	}

	
	/**
	 * Must be called before onCreateView. A non-null value switches the view to search mode, which
	 * shows the list given to setSearchResult and loads nothing.
	 */
	public void setSearchKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		hideTabSpec();
		if (bundle != null) {
			categoryId = bundle.getString("categoryId"); // 栏目id
			titleName = bundle.getString("title");
			Log.i(tag, "cid=" + categoryId + ",titleName=" + titleName
					+ ",parentTag=" + getParentFgTag());
			isExtend = bundle.getString("isExtend"); // 是否搜索扩展分类

			// For example, a missing "isExtend" argument or "" both become "0".
			if (isExtend == null || "".equals(isExtend)) {
				isExtend = "0";
			}
		}

		View view = inflater.inflate(R.layout.sxsg_productlist, container,
				false);
		ibtnFiltrate = (Button) view.findViewById(R.id.ibtn_filtrate_category);
		ibtnFiltrate.setBackgroundResource(R.drawable.app_title_category_slt);

		rlTop = (RelativeLayout) view.findViewById(R.id.rl_top_bar);
		btnBack = (Button)view.findViewById(R.id.btn_top_back);
		tv = (TextView) view.findViewById(R.id.tv_top_title);

		if (titleName != null) {
			tv.setText(titleName);
		}

		lv_set = (ListView) view.findViewById(R.id.lv_menu_set);
		listView = (ListView) view.findViewById(R.id.lv_product_list);
		listView.setCacheColorHint(Color.WHITE);
		listView.setDivider(getResources()
				.getDrawable(R.drawable.sxsg_cut_off_line));// 去掉默认的分割线，使用自定义的分割线
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		layout_right = (LinearLayout) view.findViewById(R.id.layout_right);
		bar_title = (TextView) view.findViewById(R.id.title_top_content);

		View popupLayout = inflater.inflate(
				R.layout.sxsg_popupwindow_introduce_list, null);
		lvFilterLst = (ListView) popupLayout.findViewById(R.id.lv_filtrate_category);

		try {
			int color = Color.parseColor("#A0000000"); // 半透遮罩颜色
			popupLayout.setBackgroundColor(color);
			
			int whiteColor = Color.parseColor("#FFFFFFFF"); // 完全不透明白色
			lvFilterLst.setBackgroundColor(whiteColor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The popup covers the whole screen over a half-transparent backdrop. It is focusable,
		// accepts outside touches and has a background drawable, which older platform versions
		// need before an outside touch or a back press will dismiss it.
		filterPopContent = new PopupWindow(popupLayout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		filterPopContent.setFocusable(true);
		filterPopContent.setOutsideTouchable(true);
		filterPopContent.setBackgroundDrawable(new BitmapDrawable());

		cartShortCut = view.findViewById(R.id.rl_cart_shortcut);
		cartCoordinate = new int[2];
		cartShortCut.getLocationInWindow(cartCoordinate);

		tvCartProdNum = (TextView) view.findViewById(R.id.tv_cart_shortcut_num);

		// Both branches show the back button; only a fragment without a parent tag also hides the
		// filter button.
		if (getParentFgTag() == null) { // UI底部tabSpec
			btnBack.setVisibility(View.VISIBLE);
			ibtnFiltrate.setVisibility(View.GONE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}

		addListener();

		// 搜索关键字,返回搜索结果
		if (keyWords != null) {
			tv.setText("搜索结果");
			ibtnFiltrate.setVisibility(View.GONE);
			// Rows must have been handed in through setSearchResult. No header is added on this
			// path, so item clicks index productDatas directly, and setting canLoader to false
			// turns off paging.
			if (productDatas != null && productDatas.size() != 0) {
				adapter = new ProductAdapter(getActivity(), productDatas,
						imageLoader, new AnimCallBack() {
							
							@Override
							public void startAnim(Drawable drawable, int[] start_location) {
								doAnim(drawable, start_location);
								
							}
						});
				adapter.setData(productDatas);
				listView.setAdapter(adapter);
				canLoader = false;
			} else {
				Toast.makeText(getActivity(), "抱歉，暂无符合条件的商品！",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Normal path: the progress dialog stays up until onPostExecute dismisses it.
			progressDialog.show();
			fillData(getActivity());
		}
		return view;
	}

	/**
	 * Uses the views found in onCreateView, so it must run after they are assigned.
	 */
	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SxsgActivity)getActivity()).pageBackOff();
			}
		});
		
		ibtnFiltrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				filterPopContent.showAsDropDown(rlTop, 0, 0);

			}
		});

		cartShortCut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent turnTabIntent = new Intent("com.garvalin.intent.action.CHANGE_TAB_SPEC");
				// With five fragment tags registered the cart is tab 3, otherwise tab 2; the
				// receiver of this broadcast switches tabs.
				turnTabIntent.putExtra("tabIndex", (GlobalParam.getInstace().getBaseFragmentTagLst().size() == 5 ? 3 : 2));
				turnTabIntent.putExtra("parentFgTag", "product_list");

				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction bt = fragmentManager.beginTransaction();
				// The back-stack entry lets a back press undo the hide and show this list again.
				bt.addToBackStack("product_list");

				bt.hide(ProductListFragment.this);
				bt.commit();
				getActivity().sendBroadcast(turnTabIntent);
			}
		});

		// 商品分类筛选列表项点击事件通知
		lvFilterLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting adapter to null makes the next onPostExecute build a new adapter and
				// call setAdapter. Clearing productDatas gives it size 0, so doInbackgroud takes
				// the first-page branch.
				if (adapter != null) {
					adapter.resetAdapter();
					adapter = null;
				}

				time = 1;

				if (productDatas != null)
					productDatas.clear();

				filterPopContent.dismiss();

				if (subList != null && subList.size() != 0) {
					// The popup list has no header, so position indexes subList directly; with no
					// categories, the previous categoryId is requested again.
					categoryId = subList.get(position).getCate_id();
				}

				showProgressDialog();
				// A category that ran out of pages earlier must be able to load again, so islast
				// is reset before the request.
				islast = false;
				fillData(getActivity());

			}
		});

		/*
		 * 滚动停止且到达列表末尾时加载下一页
		 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				/**
				 * 当不滚动时
				 */
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断已经滚动完成且最后一行的底部已经处于listview的最下端时
					if (productDatas != null) {
						// With the header at position 0 and 20 rows at positions 1 to 20, a last
						// visible position of 20 equals the size of 20, so page 2 is requested.
						// time rises even when canLoader is false.
						int position = listView.getLastVisiblePosition();
						int total = productDatas.size();
						if (!isloading && position == total) {
							time += 1;
							if (canLoader) {
								listView.addFooterView(lvNews_footer);
								fillData(getActivity());
							}
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Product product = null;

				if (productDatas == null || productDatas.size() <= 0)
					return;

				// With a header, click position 1 is the first product (index 0). A click on the
				// footer gives an index past the end, so product stays null.
				if (listView.getHeaderViewsCount() > 0) {
					if ((position - 1) >= 0
							&& (position - 1) < productDatas.size())
						product = productDatas.get(position - 1);
				} else {
					if (position >= 0 && position < productDatas.size()) {
						product = productDatas.get(position);
					}
				}

				// toGoodsDetail ignores a null product, so clicks on the header or the footer do
				// nothing.
				toGoodsDetail(product);

			}
		});

		rlSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				// The search fragment is added on top of this one, which is hidden rather than
				// removed, so the list and its loaded pages survive a return.
				ExtSearchFragment searchFg = new ExtSearchFragment();
				searchFg.setParentFgTag("product_list");

				ft.add(R.id.frag_main_container, searchFg,
						"searchFragment");
				ft.addToBackStack("product_list");

				GlobalParam.getInstace()
						.addFgTag(
								"searchFragment");

				ft.hide(ProductListFragment.this);
				ft.commit();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void fillData(final Context context) {
		// Each call starts a new task; the scroll listener's isloading check keeps a second page
		// request from starting while one is running.
		new MyAsyncTask(getActivity()) {

			@Override
			protected void onPreExectue() {
				// 正在加载
				isloading = true;
				if (islast) {
					Toast.makeText(getActivity(), "亲！没有更多的商品了", 300).show();
				}
			}

			@Override
			protected void onPostExecute(Message msg) {
				/**
				 * 显示获取的数据
				 */
				int actionType = msg.arg1;

				// Appending to the list keeps the adapter bound to the same object; replacing it
				// happens only for a first page, which always arrives with adapter null (on first
				// load or after a filter pick).
				if (actionType == DATA_SECOND_LOAD) {
					productDatas.addAll((ArrayList<Product>)msg.obj);
					msg.obj = null;
				} else if (actionType == DATA_FIRST_LOAD) {
					productDatas = (ArrayList<Product>)msg.obj;
				}

				// A message of any other type (such as the empty message 0) changes no data and
				// falls through to the shared cleanup below.
				if (adapter == null) {
					if (productDatas == null) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), "暂无数据!", 300).show();
						
						dismissProgressDialog();
						return;
					}

					adapter = new ProductAdapter(getActivity(), productDatas,
							imageLoader, new AnimCallBack() {
								@Override
								public void startAnim(Drawable drawable, int[] start_location) {
									doAnim(drawable, start_location);
								}
							});

					if (categoryList != null) {
						// Copies each category name, in order, into the side menu's adapter.
						String title[] = new String[categoryList.size()];
						for (int i = 0; i < categoryList.size(); i++) {
							title[i] = categoryList.get(i).getCate_name();
						}
						bar_title.setText(titleName + "");
						lv_set.setAdapter(new ArrayAdapter<String>(
								getActivity(), R.layout.sxsg_lv_item, R.id.tv,
								title));
					}

					/**
					 * 第一次加载时添加搜索栏头部
					 */
					if (isfirstLoad) {
						// The header is added before setAdapter, which older ListView versions
						// require for headers.
						listView.addHeaderView(searchView);
						isfirstLoad = false;
					}

					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Runs after every result except the "no data" return above: it ends the loading
				// state, hides the dialog and takes the footer off.
				isloading = false;
				dismissProgressDialog();
				listView.removeFooterView(lvNews_footer);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void doInbackgroud() {
				/**
				 * 后台加载商品数据
				 */
				if (isloading && !islast) {
					// A non-empty list means a next page is wanted; an empty or null list means a
					// first page.
					if ((productDatas != null) && productDatas.size() > 0) {
						// The page number is time converted to text, so after the first page the
						// request asks for page 2, then 3, and so on.
						List<Product> productList = GetNetInfo
								.getNewProductList(categoryId, "20", time + "",
										"20", isExtend,attachActivity);
						if ((productList != null) && productList.size() > 0) {
							// 将数据追加上
							Message appendActionMsg = Message.obtain();
							appendActionMsg.arg1 = DATA_SECOND_LOAD;
							appendActionMsg.obj = productList;
							handler.sendMessage(appendActionMsg);

							Log.i("all_size", productDatas.size() + "");
						} else {
							/**
							 * 停止上拉
							 */
							isloading = false;
							islast = true;
							handler.sendEmptyMessage(0);

						}
					} else {
						// 覆盖原数据,第一次请求
						List<Product> firstProductLst = GetNetInfo.getNewProductList(categoryId,
								"20", "1", "20", isExtend,attachActivity);
						Message appendActionMsg = Message.obtain();
						appendActionMsg.arg1 = DATA_FIRST_LOAD;
						appendActionMsg.obj = firstProductLst;

						// The filter categories are fetched once, on the first request only, and before
						// the first page is handed on, which fills the side menu from them. Later
						// requests, including those after a category change, keep the first list.
						if (isfirstLoad) {
							categoryList = DataService
									.GetCategoryList(categoryId,attachActivity);
							// 更新筛选分类列表UI
							Message message = fstLoadCateLstHandler.obtainMessage();
							message.obj = categoryList;
							fstLoadCateLstHandler.sendMessage(message);
						}
						handler.sendMessage(appendActionMsg);
					}

				} else {
					// Reached when onPreExectue found islast already set; the empty message still
					// reaches onPostExecute's cleanup.
					handler.sendEmptyMessage(0);
				}
			}

		}.execute();

	}

	/**
	 * Message 0 arrives when the last running animation ends; it empties the overlay and marks it
	 * clean.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try { 
					animation_viewGroup.removeAllViews();
					
				} catch (Exception e) {
					 
				}
				isClean = false;
			}
		}
		
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 triggers a reload of the cart data; other codes are ignored.
		if (requestCode == 1) {
			notifyReloadCartData();
		}
	}

	@Override
	public void onDestroy() {
		dismissProgressDialog();
		// Drops the image loader's in-memory bitmaps when this list is destroyed.
		if (imageLoader != null)
			imageLoader.clearMemoryCache();
		
		if (attachActivity != null)
			if (mReceiver != null)
				attachActivity.unregisterReceiver(mReceiver);

		// The overlay was added to the decor view, which outlives this fragment, so it is detached
		// here.
		if (animation_viewGroup != null) {
			ViewGroup animParent = (ViewGroup) animation_viewGroup.getParent();
			if (animParent != null)
				animParent.removeView(animation_viewGroup);
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		imageLoader.resume();

		MobclickAgent.onPageEnd("商品列表Fragment");

		// Closes the filter popup so it is not left showing over another screen.
		if (filterPopContent.isShowing()) {
			filterPopContent.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adapter != null)
			adapter.notifyDataSetChanged();

		// The cart count is shown only for a logged-in user; a count of 0 or less hides the
		// shortcut but keeps its space.
		if (hasLogin()) { 
			int cartNums = GlobalParam.getInstace().getCartAllProdsTotalNumber();
			tvCartProdNum.setText(Integer.toString(cartNums));
			if (cartNums <= 0) {
				cartShortCut.setVisibility(View.INVISIBLE);
			} else {
				cartShortCut.setVisibility(View.VISIBLE);
			}
		}

		MobclickAgent.onPageStart("商品列表Fragment");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets every touch pass on to the view's normal handling.
		return false;
	}


	private LinearLayout layout_left;
	private LinearLayout layout_right;
	private float mScrollX; // 手指松开位x
	/**
	 * Static, so these flags are shared by every instance of this fragment.
	 */
	public static boolean isScrolling = false; // 手指是否划松开
	public static boolean isMenuOpen = false; // ListView是否打开
	private TextView bar_title;
	private ListView lv_set;
	private int window_width;
	public static boolean isFinish = true;
	private List<ProductCategory> categoryList;
	private String titleName;

	private TextView tv;

	@Override
	public boolean onDown(MotionEvent e) {
		// Resets the swipe state at the start of each gesture; returning true lets the later
		// gesture callbacks arrive.
		mScrollX = 0;
		isScrolling = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("main ", "onShowPress...");

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d("main ", "onScroll...");

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Opens the detail screen for the product's goods id, hides this list under a back-stack entry
	 * and registers the detail fragment's tag.
	 */
	private void toGoodsDetail(Product product) {
		if (product != null) {
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			Bundle bundle = new Bundle();
			bundle.putString("productId", product.getGoods_id());
			GoodsDetailFragment info_Fragment = new GoodsDetailFragment();

			info_Fragment.setArguments(bundle);
			info_Fragment.setParentFgTag("product_list");

			FragmentTransaction bt = fragmentManager.beginTransaction();
			bt.addToBackStack("product_list");

			bt.hide(this);

			GlobalParam.getInstace().addFgTag(
					"goodsDetailFragment");
			bt.add(R.id.frag_main_container, info_Fragment,
					"goodsDetailFragment").commit();

		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int currentX = (int) e2.getX();
		int lastX = (int) e1.getX();

		if (isMenuOpen) {
			if (!isScrolling && currentX - lastX >= window_width / 2) {
			}
		} else {
			if (!isScrolling && currentX - lastX <= 0) {
			}
		}
		// The fling is never consumed, whichever branch runs.
		return false;
	}

	private RelativeLayout rlTop;
	private Button ibtnFiltrate;
	private TextView tvCartProdNum;
	private View cartShortCut;
	private RelativeLayout rlSearch;
	private View searchView;

	private ListView lvFilterLst;
	private PopupWindow filterPopContent;
	private List<ProductCategory> subList;

	private GetProdNumReceiver mReceiver;
	private int[] cartCoordinate;

	@SuppressLint("HandlerLeak")
	private Handler fstLoadCateLstHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				subList = (List<ProductCategory>) msg.obj;

				lvFilterLst.setAdapter(new CategoryNewAdapter(subList, getActivity()));
			}

			if (subList != null && subList.size() > 0) {
				ibtnFiltrate.setVisibility(View.VISIBLE);
			}

			// A popup opened before the categories arrived is closed, so it does not stay open on
			// the old list.
			if (filterPopContent.isShowing()) {
				filterPopContent.dismiss();
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Runs only when the fragment becomes visible again and the user is logged in; it repeats
		// the cart-count refresh from onResume.
		if (hidden || !hasLogin()) {
			return;
		}

		int cartNums = GlobalParam.getInstace()
				.getCartAllProdsTotalNumber();
		tvCartProdNum.setText(Integer.toString(cartNums));
		if (cartNums <= 0) {
			cartShortCut.setVisibility(View.INVISIBLE);
		} else {
			cartShortCut.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must be called before onCreateView together with setSearchKeyWords; the list becomes the
	 * adapter's data, so it is not copied.
	 */
	public void setSearchResult(List<Product> nwResult) {
		productDatas = nwResult;
	}

	/**
	 * Refreshes the badge from the shared cart total whenever the cart count broadcast arrives,
	 * hiding the shortcut at 0 or less.
	 */
	private class GetProdNumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.garvalin.intent.action.UPDATE_CART_COUNTS")) {
				int cartNum = GlobalParam.getInstace()
						.getCartAllProdsTotalNumber();

				if (tvCartProdNum != null) {
					tvCartProdNum.setVisibility(View.VISIBLE);
					tvCartProdNum.setText(cartNum + "");
				}

				if (cartNum <= 0) {
					cartShortCut.setVisibility(View.INVISIBLE);
				} else {
					cartShortCut.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Called by the adapter with the tapped product's image and its window position. When finished
	 * animations have left views behind, the overlay is emptied before the new animation starts.
	 */
	private void doAnim(Drawable drawable, int[] start_location) {
		
		if (!isClean) {
		    
		    setAnim(drawable, start_location);
		} else {
		    try {
			animation_viewGroup.removeAllViews();
			isClean = false;
			setAnim(drawable, start_location);
		    } catch (Exception e) {
			e.printStackTrace();
		    }finally{
			isClean = true;
		    }
			
		}
		    
	}
	
	/**
	 * A full-screen transparent layer on the decor view lets the flying image be drawn above every
	 * part of the fragment's layout.
	 */
	private FrameLayout createAnimLayout() {
	    	ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
	    	FrameLayout animLayout = new FrameLayout(getActivity());
	    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
	    		FrameLayout.LayoutParams.MATCH_PARENT);
	    	animLayout.setLayoutParams(lp);
	    	animLayout.setBackgroundResource(android.R.color.transparent);
	    	rootView.addView(animLayout);
	    	return animLayout;
	}
	
	/**
	 * The image sits at the start point through its left and top margins, in a 90 dp square with 5
	 * pixels of padding.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
		    int[] location) {
		   int x = location[0];
		   int y = location[1];
		   vg.addView(view);
		   FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			     dip2px(getActivity(), 90), dip2px(getActivity(),90));
		   lp.leftMargin = x;
		   lp.topMargin = y;
		   view.setPadding(5, 5, 5, 5);
		   view.setLayoutParams(lp);
		   
		   return view;
	}
	
	/**
	 * Rounds to the nearest pixel: 90 dp at density 2.0 gives 180.5, which becomes 180, and at
	 * density 1.5 gives 135.5, which becomes 135.
	 */
	private  int dip2px(Context context, float dpValue) {
		   final float scale = context.getResources().getDisplayMetrics().density;
		   return (int) (dpValue * scale + 0.5f);
	}
	
	private void setAnim(Drawable drawable, int[] start_location){
	    // The image shrinks from 1.5 times its size to nothing around a point 10% in from its left
	    // and top edges.
	    Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f,
		    Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
	   mScaleAnimation.setDuration(AnimationDuration);
	   mScaleAnimation.setFillAfter(true);

	   final ImageView iview = new ImageView(getActivity());
	   iview.setImageDrawable(drawable);
	   final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);

	   // 计算动画开始/结束点的坐标的准备工作
	   // 得到购物车入口的坐标作为动画终点
	   int[] end_location = new int[2];
	   cartShortCut.getLocationInWindow(end_location);

	   // For example, a start x of 100 and a cart x of 600 give an endX of 500.
	   int endX = end_location[0] - start_location[0];
	   // The translation is relative to the view's own placement, so X and Y are made relative to
	   // the start point. With a start y of 800 and a cart y of 1200, endY is 400.
	   int endY = end_location[1] - start_location[1];
	   // The motion starts 10 pixels right of and 20 pixels below the start point and ends on the
	   // cart.
	   Animation mTranslateAnimation = new TranslateAnimation(10,
		   endX, 20, endY);

	   // A half turn about the image's centre, lasting as long as the translation and the scaling.
	   Animation mRotateAnimation = new RotateAnimation(0.0f, 180.0f,
		    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	   mRotateAnimation.setDuration(AnimationDuration);
	   mTranslateAnimation.setInterpolator(new LinearInterpolator());
	   mRotateAnimation.setInterpolator(new AccelerateInterpolator());
	   mTranslateAnimation.setDuration(AnimationDuration);

	   AnimationSet mAnimationSet = new AnimationSet(true);
	   mAnimationSet.setFillAfter(true);
	   mAnimationSet.addAnimation(mRotateAnimation);
	   mAnimationSet.addAnimation(mScaleAnimation);
	   mAnimationSet.addAnimation(mTranslateAnimation);
	   mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

		    @Override
		   public void onAnimationStart(Animation animation) {
			    // Each started animation adds one, and its end takes one away, so the counter
			    // tracks the animations still running.
			    number++;
		   }

		    @Override
		   public void onAnimationRepeat(Animation animation) {
		   }

		    @Override
		   public void onAnimationEnd(Animation animation) {
			    number--;
			    if (number == 0) { 
				    // Only the last animation to end clears the overlay, so views still in flight
				    // are not removed.
				    isClean = true;
				    myHandler.sendEmptyMessage(0);
			    }
			
		   }
	   });
	   view.startAnimation(mAnimationSet);
	}
	
	
	@Override
	public void onLowMemory() { 
		// On low memory the overlay is emptied at once and marked clean; any failure is only
		// logged.
		isClean = true;
		try { 
			animation_viewGroup.removeAllViews();
		} catch (Exception e) { 
			e.printStackTrace();
		}
		isClean = false;
		super.onLowMemory();
	}
}
