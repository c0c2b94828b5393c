/*
 * Builds a shop home screen with an auto-scrolling advert pager, an optional notice bar and
 * category blocks filled from module home data fetched on a worker thread. onCreateView finds the
 * views, wires listeners, creates the handlers in preInit and then starts the first fetch. The
 * fetched data comes back through homeDataHandler, which rebuilds the advert pages with their dots
 * and the category blocks. A scheduled task started in onStart moves the pager forward every few
 * seconds unless the user is touching it or let go less than three seconds ago. Taps on category
 * images and "more" links go through a callback that opens list, URL or detail fragments in place
 * of this one.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bean.TypeTitleIconItems;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.rycg.adapter.AdvertAdapter;
import com.garvalin.mobilejet.rycg.bean.ModuleHomeData;
import com.garvalin.mobilejet.rycg.bean.ProductCategory;
import com.garvalin.mobilejet.rycg.service.DataService;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.utils.UIUtils;
import com.garvalin.mobilejet.widget.NLPullRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the pull-to-refresh listener, so a pull reloads the home data with a delay before the
 * views are rebuilt.
 */
public class MetroHomeFragment extends BaseFragment implements NLPullRefreshView.RefreshListener {
	private Button btnBack;
	private Button closebt;
	private TextView tv;
	private ViewPager viewPager;
	/**
	 * Holds one view per advert and is replaced on each load; ScrollTask reads it to find the page
	 * count.
	 */
	private List<ImageView> imageViews;
	private int[] imageResId;

	private TextView tv_title;
	private LinearLayout dotsLayout;
	/**
	 * Holds one dot per advert, in the same order as imageViews, so a page position also indexes
	 * its dot.
	 */
	private List<View> dots;
	private NLPullRefreshView mRefreshableView;

	private SharedPreferences preferences;

	private RelativeLayout noticelayout;
	private TextView notices;// 广播公告内容

	private ImageLoader imageLoader;
	private DisplayImageOptions squareOptions;
	private DisplayImageOptions rectOptions;

	private LinearLayout llCateContainer;
	private LayoutInflater layoutInflater;
	private View topLayout;
	private CategoryClickCallback callBack;
	private View anchor;
	private Handler homeDataHandler;
	private Handler popupwindowHandler;
	private PopupWindowTouchCallBack touchCallBack;
	private View view;
	private int width;

	/**
	 * Holds the page the pager should show; ScrollTask advances it off the main thread and the
	 * page listener resets it to the selected page.
	 */
	private int currentItem = 0;

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Set and cleared by the pager's touch listener on the UI thread and read by ScrollTask on the
	 * executor thread, hence volatile.
	 */
	private volatile boolean isOnTouch = false;

	/**
	 * Time of the last finger release on the pager; zero means the pager has not been touched yet.
	 */
	private long lastReleaseTime;

	/**
	 * Runs on the thread that created the fragment, so ScrollTask can hand the page change to the
	 * UI thread instead of touching the pager itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Touch is checked again here because the user may have touched the pager between
			// scheduling and delivery.
			if (!isOnTouch) {
				viewPager.setCurrentItem(currentItem);
			}
		}
	};
	private String tag = "Home_Fragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		showTabSpec();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Screen width in pixels; createSubView scales every category image from this value.
		width = getActivity().getResources().getDisplayMetrics().widthPixels;
		view = inflater.inflate(R.layout.rycg_home, container, false);
		anchor = view.findViewById(R.id.home_anchor);
		DisplayMetrics displayerMetrics = UIUtils.getDisplayMetrics(getActivity());
		int wid = displayerMetrics.widthPixels;
		// Gives the header a 7:3 aspect, for example 700 px wide becomes 300 px high.
		LayoutParams lp = new LayoutParams(wid, wid * 3 / 7);
		topLayout = view.findViewById(R.id.lay_head);
		topLayout.setLayoutParams(lp);
		noticelayout = (RelativeLayout) view.findViewById(R.id.noticelayout);
		notices = (TextView) view.findViewById(R.id.ncticetv);
		closebt = (Button) view.findViewById(R.id.close);
		mRefreshableView = (NLPullRefreshView) view.findViewById(R.id.homescrollview);
		// A non-empty saved notice shows the notice bar with its animated image; a null or empty
		// one hides the bar.
		String notice = preferences.getString("mainnotice", null);
		gf1 = (GifView) view.findViewById(R.id.gf);
		if (notice != null && !"".equals(notice)) {
			noticelayout.setVisibility(View.VISIBLE);
			notices.setText(notice);
			gf1.setGifImage(R.drawable.begin4);
		} else {
			noticelayout.setVisibility(View.GONE);
		}
		tv = (TextView) view.findViewById(R.id.tv_title);
		btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		dotsLayout = (LinearLayout) view.findViewById(R.id.homedots);
		tv.setText("麦德龙超市");
		tv.setTextSize(22);
		llCateContainer = (LinearLayout) view.findViewById(R.id.layCateContainer);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		// Listeners are wired only after every view they use has been found above.
		addListener();
		// preInit must run before getModuleHomeData, because the worker thread posts its result to
		// homeDataHandler, which preInit creates.
		preInit();
		showProgressDialog();
		getModuleHomeData(false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("麦德龙首页的Fragment");
		// The guide popup is scheduled 1.5 s after resume only while the activity flag is set and
		// the stored first-use value is "1"; touching the popup stores "0", so it is shown once.
		if ((SxsgActivity.homeFgGuideOpen)) {
			String firstUse = preferences.getString("rycgHomePageFirstUse", null);
			if (firstUse != null && firstUse.equals("1") && anchor != null) {
				popupwindowHandler.sendEmptyMessageDelayed(1, 1500);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onEventEnd(getActivity(), "sxsgModle");
	}

	@Override
	public void onPause() {
		super.onPause();
		JETLog.d(tag, "onPause");
		MobclickAgent.onPageEnd("麦德龙首页的Fragment");
	}

	private void addListener() {
		// Pulling the scroll view calls onRefresh on this fragment.
		mRefreshableView.setRefreshListener(this);
		closebt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				noticelayout.setVisibility(View.GONE);
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		if (viewPager != null) {
			viewPager.setOnTouchListener(new OnTouchListener() {

				// Tracks touch so automatic scrolling pauses while a finger is down and for three
				// seconds after release.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						isOnTouch = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						isOnTouch = false;
						lastReleaseTime = System.currentTimeMillis();
					}
					// Returning false leaves the event to the pager, so manual swiping still
					// works.
					return false;
				}

			});
		}

	}

	// ===============================图片广告====================================
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Locks on the pager so the read of the view list and the update of currentItem happen
			// together.
			synchronized (viewPager) {
				List<ImageView> views = imageViews;
				if (!isOnTouch && views != null && views.size() > 0) {
					// Skips a step if the last release was within 3000 ms; before any touch
					// lastReleaseTime is 0, so the check passes at once.
					if (lastReleaseTime == 0 || System.currentTimeMillis() - lastReleaseTime > 3000) {
						// Wraps back to the first page after the last, for example with 4 adverts
						// page 3 goes to page 0.
						currentItem = (currentItem + 1) % views.size();
						handler.obtainMessage().sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		/**
		 * Index of the dot that is highlighted; it starts at 0 because a new listener is created
		 * for each new adapter.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the auto-scroll position in step with manual swipes, so the next automatic
			// step continues from the page the user chose.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.acount_page_up);
			oldPosition = position;
		}
	}

	@Override
	public void onStart() {
		// A new executor is made on each start because the one from the previous start was shut
		// down in onStop and cannot be reused.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first step runs after 1 s and then every 3 s; ScrollTask itself decides whether a
		// step actually moves the pager.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private void getCategoryList(String id, String name) {
		GetCategoryTask task = new GetCategoryTask(id, name);
		task.execute(new Void[0]);
	}

	/**
	 * Loads the subcategories of a category on a background thread and shows a progress dialog
	 * while it runs.
	 */
	private class GetCategoryTask extends AsyncTask<Void, Void, List<ProductCategory>> {
		private String cateId;
		private String cateName;

		public GetCategoryTask(String cateId, String cateName) {
			this.cateId = cateId;
			this.cateName = cateName;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected List<ProductCategory> doInBackground(Void... params) {
			return DataService.GetCategoryList(cateId, attachActivity);
		}

		@Override
		protected void onPostExecute(List<ProductCategory> result) {
			dismissProgressDialog();
			// The result decides which page to open, so navigation waits until the load has
			// finished.
			onFinishLoadCategory(cateId, cateName, result);
		}

	}

	private void onFinishLoadCategory(String cateId, String cateName, List<ProductCategory> categorylist) {
		// A category with subcategories opens the second-level list; a null or empty result opens
		// the product list for the same id.
		if (categorylist != null && categorylist.size() != 0) {
			toCategoryListPage(cateId, cateName);
		} else {
			toProdListPage(cateId, cateName);
		}
	}

	/***
	 * *************** 自定义View填充模块方法开始 ****************************************
	 */
	public interface CategoryClickCallback {
		public void onClick(IconLink item);
	}

	/**
	 * Replaces all category blocks with new ones built from the list; a null or empty list, or a
	 * missing container or activity, leaves the current blocks in place.
	 */
	private void fillCateContainer(List<TypeTitleIconItems> extCategoryLst) {
		if (llCateContainer == null || attachActivity == null || extCategoryLst == null
				|| extCategoryLst.size() == 0) {
			return;
		}
		llCateContainer.removeAllViews();
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Each block gets an 8 dp top margin, which spaces the blocks apart.
		lp.topMargin = DensityUtil.dip2px(getActivity(), 8);
		View subView;
		if (extCategoryLst != null) {
			for (int i = 0; i < extCategoryLst.size(); i++) {
				subView = createSubView(extCategoryLst.get(i));
				// Blocks of an unsupported style come back as null and are skipped.
				if (subView != null) {
					llCateContainer.addView(subView, lp);
				}
			}
		}
	}

	/**
	 * Builds one category block from its style: style 1 puts the large image first and two small
	 * ones after it, style 2 puts two small images first and the large one last; any other style
	 * gives null.
	 */
	private View createSubView(TypeTitleIconItems category) {
		LinearLayout convertView;
		if (category.style == 1) {
			convertView = (LinearLayout) layoutInflater.inflate(R.layout.rycg_home_category_head_layout1, null);
		} else if (category.style == 2) {
			convertView = (LinearLayout) layoutInflater.inflate(R.layout.rycg_home_category_head_layout2, null);
		} else {
			return null;
		}
		if (convertView == null) {
			return null;
		}
		try {
			convertView.setBackgroundColor(Color.parseColor("#CCCCCC"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first child is the title row and takes its own gray background.
		View titleMoreView = convertView.getChildAt(0);
		if (titleMoreView != null && attachActivity != null) {
			Resources res = attachActivity.getResources();
			titleMoreView.setBackgroundColor(res.getColor(R.color.rycg_gray_0));
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView tvSubTitle = (TextView) convertView.findViewById(R.id.tvDesc);
		tvSubTitle.getPaint().setTypeface(Typeface.SERIF);
		View moreLayout = convertView.findViewById(R.id.layItemMore);
		TextView tvMore = (TextView) convertView.findViewById(R.id.tvCateMore);
		ImageView[] ivGoodsArray = new ImageView[3];
		ivGoodsArray[0] = (ImageView) convertView.findViewById(R.id.ivGoods0);
		ivGoodsArray[1] = (ImageView) convertView.findViewById(R.id.ivGoods1);
		ivGoodsArray[2] = (ImageView) convertView.findViewById(R.id.ivGoods2);
		// All sizes are fractions of the screen width; at 720 px this gives a large image of 440 x
		// 324 and small images of 280 x 161.
		int bigwid = (int) (width * 11 / 18.0f);
		int bighig = (int) (width * 324 / 720.0f);
		int smallwid = (int) (width * 7 / 18.0f);
		int smallhig = (int) (width * 323 / 1440.0f);
		LayoutParams bigparams = new LayoutParams(bigwid, bighig);
		LayoutParams smallparams = new LayoutParams(smallwid, smallhig);
		if (category.style == 1) {
			ivGoodsArray[0].setLayoutParams(bigparams);
			ivGoodsArray[1].setLayoutParams(smallparams);
			ivGoodsArray[2].setLayoutParams(smallparams);
			// Makes the large image's height, plus 2, equal the two stacked small images plus 3;
			// at 720 px the large side is 326 and the small side 325, so the lower small image
			// grows by 1 to 162.
			if (bighig + 2 > smallhig * 2 + 3) {
				ivGoodsArray[2].setLayoutParams(new LayoutParams(smallwid, bighig + 2 - (smallhig * 2 + 3) + smallhig));
			} else if (bighig + 2 < smallhig * 2 + 3) {
				ivGoodsArray[0].setLayoutParams(new LayoutParams(bigwid, smallhig * 2 + 3 - (bighig + 2) + bighig));
			}
		} else if (category.style == 2) {
			ivGoodsArray[0].setLayoutParams(smallparams);
			ivGoodsArray[1].setLayoutParams(smallparams);
			ivGoodsArray[2].setLayoutParams(bigparams);
			// Applies the same height match as style 1, but here the small image that grows is the
			// first one and the large image is the third.
			if (bighig + 2 > smallhig * 2 + 3) {
				ivGoodsArray[0].setLayoutParams(new LayoutParams(smallwid, bighig + 2 - (smallhig * 2 + 3) + smallhig));
			} else if (bighig + 2 < smallhig * 2 + 3) {
				ivGoodsArray[2].setLayoutParams(new LayoutParams(bigwid, smallhig * 2 + 3 - (bighig + 2) + bighig));
			}
		}
		tvTitle.setText(category.title);
		tvSubTitle.setText(category.subtitle);
		// The "more" link is shown only when the category has one; its IconLink is kept in the
		// view tag for the click handler.
		if (category.more != null) {
			moreLayout.setTag(category.more);
			moreLayout.setVisibility(View.VISIBLE);

			if (category.more.name != null) {
				tvMore.setText(category.more.name);
			} else {
				tvMore.setText("");
			}
			moreLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Object obj = v.getTag();
					if (obj != null && obj instanceof IconLink) {
						callBack.onClick((IconLink) obj);
					}
				}
			});
		}
		if (category.items != null) {
			int cateSize = category.items.size();
			// Only the first three items are shown, because the block has three image slots; extra
			// items are ignored.
			for (int j = 0; j < cateSize && j < 3; j++) {
				IconLink tmpSubItem = category.items.get(j);
				ivGoodsArray[j].setTag(tmpSubItem);
				String tmpImgUrl = tmpSubItem.getImage();
				if (StringUtils.checkStrNotNull(tmpImgUrl)) {
					// Any URL that does not contain "http" is treated as a relative path and
					// prefixed with the host.
					if (tmpImgUrl.indexOf("http") == -1) {
						tmpImgUrl = HttpConn.RYCG_HOST + tmpImgUrl;
					}
					// The large slot (index 0 in style 1, index 2 in style 2) uses the square
					// placeholder options; the small slots use the rectangular ones.
					if (category.style == 1) {
						if (j == 0) {
							imageLoader.displayImage(tmpImgUrl, ivGoodsArray[j], squareOptions);
						} else {
							imageLoader.displayImage(tmpImgUrl, ivGoodsArray[j], rectOptions);
						}
					} else if (category.style == 2) {
						if (j == 2) {
							imageLoader.displayImage(tmpImgUrl, ivGoodsArray[j], squareOptions);
						} else {
							imageLoader.displayImage(tmpImgUrl, ivGoodsArray[j], rectOptions);
						}
					}
				}
				ivGoodsArray[j].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Object obj = v.getTag();
						if (obj != null && obj instanceof IconLink) {
							callBack.onClick((IconLink) obj);
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * 点击子项进入商品列表页
	 */
	private void toProdListPage(String categoryId, String categoryName) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fragmentManager.beginTransaction();
		ProductListFragment list_product = new ProductListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", categoryId);
		bundle.putString("title", categoryName);
		list_product.setParentFgTag("home");
		// The tag is recorded with the global parameters under the same name used for the add
		// call.
		GlobalParam.getInstace().addFgTag("product_list");
		list_product.setArguments(bundle);
		bt.addToBackStack("home");
		bt.hide(MetroHomeFragment.this);
		bt.add(R.id.container, list_product, "product_list").commit();
	}

	/**
	 * Opens the second-level category list in the same way as toProdListPage, under its own tag.
	 */
	private void toCategoryListPage(String categoryId, String categoryName) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fragmentManager.beginTransaction();
		SecondListFragment list_product = new SecondListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", categoryId);
		bundle.putString("title", categoryName);
		list_product.setParentFgTag("home");
		GlobalParam.getInstace().addFgTag("list_new");
		list_product.setArguments(bundle);
		bt.addToBackStack("home");
		bt.hide(MetroHomeFragment.this);
		bt.add(R.id.container, list_product, "list_new").commit();
	}

	/**
	 * Opens the product web page for a goods id, hiding this fragment and adding it to the back
	 * stack.
	 */
	private void toProdUrlPage(String goodsId) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		ProductUrlFragment produturl = new ProductUrlFragment();
		Bundle args = new Bundle();
		args.putString("goodsId", goodsId);
		produturl.setArguments(args);
		produturl.setParentFgTag("home");
		bt.addToBackStack("home");
		bt.hide(MetroHomeFragment.this);
		GlobalParam.getInstace().addFgTag("productUrl");
		bt.add(R.id.container, produturl, "productUrl").commit();
	}

	/***
	 * *************** 自定义View填充模块方法结束 ****************************************
	 */

	/*************************** 初始化Handler的消息 **********************************/
	private void preInit() {
		layoutInflater = LayoutInflater.from(attachActivity);
		imageLoader = ImageLoader.getInstance();
		squareOptions = InitImageviewConfig.getImageOptions(R.drawable.bg_rect);
		rectOptions = InitImageviewConfig.getImageOptions(R.drawable.product_250_default);
		// Receives the module home data from the worker thread; a null result still closes the
		// progress dialog and ends the pull-to-refresh.
		homeDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ModuleHomeData homeData = (ModuleHomeData) msg.obj;
				if (homeData != null) {
					if (homeData.ads != null) {
						onFinishLoadAdNews(homeData.ads);
					}
					if (homeData.bundles != null) {
						fillCateContainer(homeData.bundles);
					}
				}
				dismissProgressDialog();
				mRefreshableView.finishRefresh();
			}
		};
		// Sends a tapped item by its type: 2 loads subcategories before choosing a page, 3 opens
		// the URL page, 5 the detail page, 6 the product list; other types do nothing.
		callBack = new CategoryClickCallback() {
			@Override
			public void onClick(IconLink subItem) {
				switch (subItem.getType()) {
				case 2: // 产品类型 目录列表(二级)
					getCategoryList(subItem.target, subItem.name);
					break;
				case 3:
					toProdUrlPage(subItem.getTarget());
					break;
				case 5:
					toProdDetailPage(subItem.getTarget());
					break;
				case 6:
					toProdListPage(subItem.getTarget(), subItem.getName());
					break;
				}
			}
		};
		touchCallBack = new PopupWindowTouchCallBack() {

			@Override
			public void onTouchCallBack() {
				// Stores "0" so onResume does not schedule the guide popup again.
				preferences.edit().putString("rycgHomePageFirstUse", "0").commit();
			}
		};
		// Delayed messages from onResume arrive here, so the popup opens on the UI thread after
		// the view has been laid out.
		popupwindowHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				popupFullScreenWindow(anchor, R.drawable.leader3nd, touchCallBack);
			}

		};
	}

	/**
	 * 点击子项进入商品详情页
	 */
	private void toProdDetailPage(String productId) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
		info_Fragment.setArguments(bundle);
		info_Fragment.setParentFgTag("home");
		FragmentTransaction bt = fragmentManager.beginTransaction();
		bt.addToBackStack("home");
		bt.hide(MetroHomeFragment.this);
		GlobalParam.getInstace().addFgTag("goodsDetailFragment");
		bt.add(R.id.container, info_Fragment, "goodsDetailFragment").commit();
	}

	/**
	 * Rebuilds the advert pager from the list, with one dot and one image view per advert; an
	 * empty list leaves the current pages as they are.
	 */
	private void onFinishLoadAdNews(List<IconLink> ads) {
		if (ads != null) {
			int size = ads.size();
			if (size > 0) {
				// 将点点加入到ViewGroup中
				int IMAGE_ID = 1000;
				imageResId = new int[size];
				dots = new ArrayList<View>();
				imageViews = new ArrayList<ImageView>();
				View dot;
				dotsLayout.removeAllViews();
				dots.clear();
				// Each dot is 12 x 12 px with an 8 px left margin.
				mImageViewLayoutParams.setMargins(8, 0, 0, 0);
				// If the fragment has already left its activity, the method stops after clearing
				// the dots, because new views need a context.
				if (getActivity() == null) {
					return;
				}
				for (int i = 0; i < size; i++) {
					// 循环加入点点
					dot = new View(getActivity());
					dot.setLayoutParams(mImageViewLayoutParams);
					dot.setBackgroundResource(R.drawable.dot_normal);
					dotsLayout.addView(dot);
					dots.add(dot);
					ImageView imageView = new ImageView(getActivity());
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setImageResource(imageResId[i]);
					// Each page gets a fixed id of 1000 plus its index.
					imageView.setId(IMAGE_ID + i);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageViews.add(imageView);
				}

				// 设置图片的文字描述
				tv_title = (TextView) view.findViewById(R.id.tv_img_title);
				tv_title.setVisibility(View.GONE);
				// 设置 viewPager 适配器
				viewPager.setAdapter(new AdvertAdapter(imageViews, ads, getActivity()));
				// 设置 viewPager 的滚动事件
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
			}
		}
	}

	private GifView gf1;

	/**
	 * Shared by all dots; the margins are set on it before the dots are created.
	 */
	LinearLayout.LayoutParams mImageViewLayoutParams = new LinearLayout.LayoutParams(12, 12);

	@Override
	public void onRefresh(NLPullRefreshView view) {
		getModuleHomeData(true);
	}

	/**
	 * Fetches module home data for id "4" off the main thread and posts it to homeDataHandler, at
	 * once or after 2000 ms.
	 */
	private void getModuleHomeData(final boolean needDelay) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ModuleHomeData homeData = DataService.getModuleHomeData(Integer.toString(4), attachActivity);
				Message msg = homeDataHandler.obtainMessage();
				msg.obj = homeData;
				if (needDelay) {
					homeDataHandler.sendMessageDelayed(msg, 2000);
				} else {
					homeDataHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/*************************** 完成Handler的消息 **********************************/

}
