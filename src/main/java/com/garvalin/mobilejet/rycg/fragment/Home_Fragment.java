/*
 * Builds a storefront home screen. It fetches module home data on a background thread, and a
 * main-thread Handler uses it to fill an auto-rotating advert ViewPager with dot indicators and a
 * vertical list of category blocks laid out by each block's style (1 to 4). Taps on any block item
 * go through one CategoryClickCallback, which either loads a category list asynchronously or opens
 * a detail or URL page by adding a fragment over this one on the back stack. A single-thread
 * scheduler, started in onStart and shut down in onStop, advances the pager every 3 seconds,
 * sharing isOnTouch, lastReleaseTime and currentItem with the touch listener and page listener.
 * Pull-to-refresh repeats the fetch with delayed delivery, and an optional notice banner comes
 * from the "mainnotice" preference.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garvalin.mobilejet.rycg.adapter.ViewPagerAdAdapter;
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

public class Home_Fragment extends BaseFragment implements
		NLPullRefreshView.RefreshListener {
	private String packageName;
	private Resources res;
	private LayoutInflater layOutInflater;
	private Button btnBack;
	private Handler homeDataHandler;
	private Handler popupwindowHandler;
	private LinearLayout dotsLayout;
	private ViewPager viewPager;
	private TextView tv;
	private ImageLoader imageLoader;
	private CategoryClickCallback callBack;
	private PopupWindowTouchCallBack touchCallBack;
	private DisplayImageOptions squareOptions;
	private DisplayImageOptions rectOptions;
	private Handler handler;
	private RelativeLayout noticelayout;
	private Button closebt;
	private TextView notices;
	/**
	 * Screen width in pixels, set in onCreate, which runs before onCreateView, so it is ready when
	 * createSubView sizes block images from it.
	 */
	private int width;
	private GifView gf1;
	private View topLayout;
	private View view;
	/**
	 * Also gates the guide popup: homeDataHandler posts it only when this view is non-null.
	 */
	private View anchor;// 浮动窗口参照的点
	/**
	 * Volatile because the touch listener writes it on the main thread while ScrollTask reads it
	 * on the scheduler thread.
	 */
	private volatile boolean isOnTouch = false;
	/**
	 * Time in milliseconds of the last ACTION_UP or ACTION_CANCEL on the pager; 0 means no release
	 * yet, which lets ScrollTask advance at once.
	 */
	private long lastReleaseTime;
	private SharedPreferences preferences;
	private NLPullRefreshView mRefreshableView;
	private LinearLayout llCateContainer;

	/**
	 * One 12x12 px params instance shared by every indicator dot; onFishLoadAdvert gives it an 8
	 * px left margin, so all dots change together.
	 */
	LinearLayout.LayoutParams mImageViewLayoutParams = new LinearLayout.LayoutParams(
			12, 12);;
	/**
	 * Positions in dots and imageViews match advert positions; MyPageChangeListener indexes dots
	 * directly by page position.
	 */
	private List<View> dots;
	private List<ImageView> imageViews;
	private TextView tv_title;
	/**
	 * Index of the advert page to show; written by ScrollTask on the scheduler thread and by
	 * onPageSelected on the main thread, read by handler.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	private int imageResId[];

	/**
	 * Single dispatch point for taps on category items, advert-free; the implementation in
	 * onCreateView chooses the destination from IconLink type.
	 */
	public interface CategoryClickCallback {
		public void onClick(IconLink subItem);
	}

	private String tag = "Home_Fragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 得到屏幕的宽度
		width = getActivity().getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics measures the time this page is visible.
		MobclickAgent.onPageStart("生鲜蔬果主Fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		JETLog.d(tag, "onPause");
		MobclickAgent.onPageEnd("生鲜蔬果主Fragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		showTabSpec();// 显示底部栏
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		view = inflater.inflate(R.layout.activity_home, container, false);
		anchor = view.findViewById(R.id.center);
		// 加载顶部layout
		DisplayMetrics dm = UIUtils.getDisplayMetrics(getActivity());
		int widthpixel = dm.widthPixels;
		// The advert area is 3/7 of the screen width tall, e.g. 1080 px wide gives 3240 / 7 = 462
		// px with integer division.
		int heightpixel = widthpixel * 3 / 7;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthpixel, heightpixel);
		topLayout = view.findViewById(R.id.layout_advert);
		topLayout.setLayoutParams(params);
		noticelayout = (RelativeLayout) view.findViewById(R.id.notone1);
		mRefreshableView = (NLPullRefreshView) view.findViewById(R.id.ll_main);
		notices = (TextView) view.findViewById(R.id.noticetextview);
		closebt = (Button) view.findViewById(R.id.noticebt);
		// The banner shows only when this preference holds a non-empty string; null or "" hides
		// it.
		String notice = preferences.getString("mainnotice", null);
		gf1 = (GifView) view.findViewById(R.id.gf);
		if (notice != null && !"".equals(notice)) {
			noticelayout.setVisibility(View.VISIBLE);
			notices.setText(notice);
			notices.setFocusable(true);
			notices.setFocusableInTouchMode(true);
			notices.requestFocus(); // 字串过长请求焦点使其滚动
			int len = notice.length();
			gf1.setGifImage(R.drawable.gif);
		} else {
			noticelayout.setVisibility(View.GONE);
		}
		tv = (TextView) view.findViewById(R.id.text_header);
		btnBack = (Button) view.findViewById(R.id.btn_goBack);
		btnBack.setVisibility(View.VISIBLE);
		dotsLayout = (LinearLayout) view.findViewById(R.id.dots_ll);
		tv.setText("生鲜蔬果");
		tv.setTextSize(22);
		layOutInflater = LayoutInflater.from(attachActivity);
		llCateContainer = (LinearLayout) view.findViewById(R.id.ly_scrollitems);
		// Type 2 defers its choice to getCategoryList, which decides between a sub-category list
		// and a product list after a network call; types other than 2, 3, 5 and 6 are ignored.
		callBack = new CategoryClickCallback() {
			@Override
			public void onClick(IconLink subItem) {
				switch (subItem.getType()) {
				case 2:// 二级分类列表
					getCategoryList(subItem.target, subItem.name);
					break;
				case 5:// 商品详情
					toProdDetailPage(subItem.getTarget());
					break;
				case 6:// 商品列表
					toProdListPage(subItem.getTarget(), subItem.getName());
					break;
				case 3:// 商品url
					toProdUrlPage(subItem.getTarget());
					break;
				}
			}
		};
		viewPager = (ViewPager) view.findViewById(R.id.home_ad_viewPager);
		touchCallBack = new PopupWindowTouchCallBack() {
			@Override
			public void onTouchCallBack() {
				// Storing "0" makes the check in homeDataHandler, which needs exactly "1", fail on
				// later loads, so the guide shows once.
				preferences.edit().putString("rycgHomePageFirstUse", "0").commit();
			}
		};
		// Shows the full-screen guide over anchor whenever homeDataHandler sends it a message; the
		// message's what value is not read.
		popupwindowHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				popupFullScreenWindow(anchor, R.drawable.transparent, touchCallBack);
			}
		};
		// Order matters: preInit creates homeDataHandler and imageLoader before getModuleHomeData
		// can post results, and addListener needs the views found above.
		preInit();
		addListener();
		// Dismissed by homeDataHandler whether or not data arrived.
		showProgressDialog();
		getModuleHomeData(false);
		return view;
	}

	private void preInit() {
		packageName = attachActivity.getPackageName();
		res = attachActivity.getResources();
		imageLoader = ImageLoader.getInstance();
		squareOptions = InitImageviewConfig.getImageOptions(R.drawable.square_default_drawable);
		rectOptions = InitImageviewConfig.getImageOptions(R.drawable.rect_default_drawable);
		
		// Created on the main thread so it applies currentItem from ScrollTask where ViewPager may
		// be touched; it skips while a finger is down so it does not fight a drag.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isOnTouch) {
					viewPager.setCurrentItem(currentItem);
				}
			}
		};
		// Receives the ModuleHomeData from getModuleHomeData, which may be null; null skips
		// filling but still dismisses the dialog and finishes the refresh, so the pull indicator
		// never stays open.
		homeDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ModuleHomeData homeData = (ModuleHomeData) msg.obj;
				dismissProgressDialog();
				if (homeData != null) {
					onFishLoadAdvert(homeData.ads);
					fillCateContainer(homeData.bundles);
				}
				// The guide needs both the activity's static flag and a stored value of exactly
				// "1"; a missing preference shows nothing.
				if (SxsgActivity.homeFgGuideOpen) {
					// 弹出全屏幕的引导图
					String firstUse = preferences.getString(
							"rycgHomePageFirstUse", null);
					if (firstUse != null && firstUse.equals("1")
							&& anchor != null) {
						popupwindowHandler.sendEmptyMessage(1);
					}
				}
				mRefreshableView.finishRefresh();
			}
		};
	}

	private void addListener() {
		mRefreshableView.setRefreshListener(this);
		closebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticelayout.setVisibility(View.GONE);

			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		if (viewPager != null) {
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// DOWN and MOVE mark a touch; UP and CANCEL clear it and stamp the release
					// time. Returning false leaves the event to the ViewPager, so swiping still
					// works.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_MOVE) {
						isOnTouch = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						isOnTouch = false;
						lastReleaseTime = System.currentTimeMillis();
					}
					return false;
				}
			});
		}
	}

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				// 广告尚未加载时不切换
				List<ImageView> views = imageViews;
				if (views == null || views.isEmpty()) {
					return;
				}
				if (!isOnTouch) {
					// Advances only if never released or released more than 3000 ms ago. Example:
					// with 3 adverts and currentItem 2, (2 + 1) % 3 = 0 wraps to the first page.
					if (lastReleaseTime == 0
							|| (System.currentTimeMillis() - lastReleaseTime) > 3000) {
						currentItem = (currentItem + 1) % views.size();
						// Only signals; handler reads currentItem when it runs on the main thread.
						handler.obtainMessage().sendToTarget();
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		// A new executor is made on every onStart because onStop shuts the previous one down and a
		// shut-down executor rejects new tasks. The first tick comes after 1 second, then every 3
		// seconds.
		this.scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// 每隔3秒钟切换一张图片
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stops further ticks while the fragment is not visible; onStart creates a fresh executor.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private void onFishLoadAdvert(List<IconLink> adverts) {
		// A null or empty list leaves the current pager, dots and image views untouched.
		if (adverts == null || adverts.size() <= 0) {
			return;
		}
		int len = adverts.size();
		imageResId = new int[adverts.size()];
		dots = new ArrayList<View>();
		imageViews = new ArrayList<ImageView>();
		// Image view ids are 1000 plus the index, e.g. the third advert gets 1002.
		int baseId = 1000;
		dotsLayout.removeAllViews();
		dots.clear();
		mImageViewLayoutParams.setMargins(8, 0, 0, 0);
		// This return comes after dots and imageViews were replaced with empty lists, so a
		// detached fragment leaves ScrollTask seeing an empty list and not scrolling.
		if (attachActivity == null) {
			return;
		}
		for (int i = 0; i < len; i++) {
			View dotView = new View(attachActivity);
			dotView.setLayoutParams(mImageViewLayoutParams);
			dotView.setBackgroundResource(R.drawable.dot);
			dotsLayout.addView(dotView);
			dots.add(dotView);

			ImageView imageView = new ImageView(attachActivity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(imageResId[i]);
			imageView.setId(baseId + i);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}

		tv_title = (TextView) view.findViewById(R.id.viewPager_title);
		tv_title.setVisibility(View.GONE);

		viewPager.setAdapter(new ViewPagerAdAdapter(imageViews, adverts,
				(FragmentActivity) attachActivity));
		// Keeps the dots in step with the page and syncs currentItem, so auto-scroll continues
		// from a page the user swiped to.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Highlights the dot for the selected page; oldPosition starts at 0 for each new listener, so
	 * each reload begins tracking from the first dot.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// Resets the previous dot before highlighting the new one, e.g. moving from 0 to 1
			// restores dot 0 and highlights dot 1.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot);
			dots.get(position).setBackgroundResource(R.drawable.dot_hovered);
			oldPosition = position;
		}

	}

	/**
	 * Returns without change when detached, when the container is missing or when the list is
	 * empty, so a failed refresh keeps the old blocks.
	 */
	private void fillCateContainer(List<TypeTitleIconItems> extCategoryLst) {
		if (attachActivity == null || llCateContainer == null) {
			return;
		}

		if (extCategoryLst == null || extCategoryLst.size() == 0) {
			return;
		}

		// Cleared first so a refresh replaces the blocks instead of appending a second copy.
		llCateContainer.removeAllViews();

		LinearLayout.LayoutParams lParamsCateView = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParamsCateView.topMargin = DensityUtil.dip2px(attachActivity, 8);

		if (extCategoryLst != null) {
			for (int i = 0; i < extCategoryLst.size(); i++) {
				TypeTitleIconItems category = extCategoryLst.get(i);
				if (category != null) {
					// 根据每个类别的style生成相应的子View
					View subView = createSubView(category);
					if (subView != null) {
						llCateContainer.addView(subView, lParamsCateView);
					}
				}
			}
		}
	}

	/**
	 * Returns null for styles other than 1 to 4. An icon path containing no "http" anywhere gets
	 * HttpConn.RYCG_HOST prefixed; paths with "http" pass through.
	 */
	private View createSubView(final TypeTitleIconItems category) {
		View convertView = null;

		String imgUrl = category.icon;
		if (StringUtils.checkStrNotNull(imgUrl)
				&& imgUrl.indexOf("http") == -1) {
			imgUrl = new StringBuilder().append(HttpConn.RYCG_HOST)
					.append(imgUrl).toString();
		}
		if (category.style == 1) {// 分类1
			convertView = layOutInflater.inflate(R.layout.list_html_item_a,
					null);
			convertView.setBackgroundColor(Color.WHITE);

			ImageView ivCategory = (ImageView) convertView
					.findViewById(R.id.iv_category);
			TextView tvCategoryName = (TextView) convertView
					.findViewById(R.id.tv_category_name);

			if (imgUrl != null) {
				imageLoader.displayImage(imgUrl, ivCategory);
			}

			tvCategoryName.setText(category.title);

			// Style 1 has four fixed slots whose views are found by name, e.g. slot 2 uses
			// ll_iconname2_item_1, iv_icon2_item_1 and tv_name2_item_1.
			int itemCount = 4;

			LinearLayout[] linearItems = new LinearLayout[itemCount];
			ImageView[] imgs = new ImageView[itemCount];
			TextView[] tvNames = new TextView[itemCount];

			// Square icon side: width minus seven 8 dp gaps, split four ways. Example: width 1080
			// and dip2px(8) = 24 give (1080 - 168) / 4 = 228 px.
			int imageWH = (width - DensityUtil.dip2px(attachActivity, 8) * 7)
					/ itemCount;
			for (int i = 0; i < itemCount; i++) {
				int linearLayoutResId = res.getIdentifier("ll_iconname"
						+ (i + 1) + "_item_1", "id", packageName);
				int imageViewResId = res.getIdentifier("iv_icon" + (i + 1)
						+ "_item_1", "id", packageName);
				int textViewResId = res.getIdentifier("tv_name" + (i + 1)
						+ "_item_1", "id", packageName);
				linearItems[i] = (LinearLayout) convertView
						.findViewById(linearLayoutResId);
				imgs[i] = (ImageView) convertView
						.findViewById(imageViewResId);

				ViewGroup.LayoutParams params = imgs[i].getLayoutParams();
				params.width = imageWH;
				params.height = imageWH;
				imgs[i].setLayoutParams(params);

				tvNames[i] = (TextView) convertView
						.findViewById(textViewResId);
			}

			// Only the first four items are used; slots without an item keep the layout's own
			// visibility.
			if (category.items != null && category.items.size() > 0) {
				int size = category.items.size();
				for (int i = 0; i < size; i++) {
					if (i >= itemCount) {
						break;
					}
					final IconLink iconLink = category.items.get(i);

					// The IconLink is stored as the tag so the listener reads it back from the
					// view; a missing or wrong tag makes the tap do nothing.
					linearItems[i].setTag(iconLink);
					linearItems[i].setVisibility(View.VISIBLE);

					if (iconLink.getImage() != null) {
						imageLoader
								.displayImage(iconLink.image, imgs[i], squareOptions);
					}

					if (iconLink.name != null) {
						tvNames[i].setText(iconLink.name);
					}

					linearItems[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object obj = v.getTag();
							if (obj == null || !(obj instanceof IconLink)) {
								return;
							}

							callBack.onClick((IconLink) obj);
						}
					});
				}
			}
		} else if (category.style == 2) {// 分类2
			convertView = layOutInflater.inflate(R.layout.list_html_item_c,
					null);
			convertView.setBackgroundColor(Color.WHITE);

			ImageView ivCategory = (ImageView) convertView
					.findViewById(R.id.iv_category);
			TextView tvCategoryName = (TextView) convertView
					.findViewById(R.id.tv_category_name);

			// Style 2 uses four tiles: a big square, a wide rectangle and two small tiles.
			ImageView[] ivGoodsArray = new ImageView[4];
			ivGoodsArray[0] = (ImageView) convertView
					.findViewById(R.id.iv_a_c_item_1);
			ivGoodsArray[1] = (ImageView) convertView
					.findViewById(R.id.iv_a_c_item_2);
			ivGoodsArray[2] = (ImageView) convertView
					.findViewById(R.id.iv_a_c_item_3);
			ivGoodsArray[3] = (ImageView) convertView
					.findViewById(R.id.iv_a_c_item_4);

			int gap = DensityUtil.dip2px(attachActivity, 24);
			// Example: width 1080 and gap 72 leave 1008; big = (int)(1008 * 220 / 600f) = 369,
			// large = 1008 - 369 - 3 = 636 wide by 184 tall, small = 318 by 184.
			int bigWidth = (int) ((width - gap) * 220 / 600f);
			int bigHeight = bigWidth;
			int largeWidth = width - gap - bigWidth - 3;
			int largeHeight = bigHeight / 2;
			int smallWidth = largeWidth / 2;
			int smallHeight = largeHeight;
			if ((bigWidth + largeWidth + 3) < (width - gap)) {
				int deviation = (width - gap - (bigWidth + largeWidth + 3));
				bigWidth += deviation;
			}

			ViewGroup.LayoutParams ivLParamBig = ivGoodsArray[0]
					.getLayoutParams();
			ivLParamBig.width = bigWidth;
			ivLParamBig.height = bigHeight;
			ViewGroup.LayoutParams ivLParamLarge = ivGoodsArray[1]
					.getLayoutParams();
			ivLParamLarge.width = largeWidth;
			ivLParamLarge.height = largeHeight;
			ViewGroup.LayoutParams ivLParamSmall1 = ivGoodsArray[2]
					.getLayoutParams();
			ivLParamSmall1.width = smallWidth;
			ivLParamSmall1.height = smallHeight;
			ViewGroup.LayoutParams ivLParamSmall2 = ivGoodsArray[3]
					.getLayoutParams();
			ivLParamSmall2.width = smallWidth;
			ivLParamSmall2.height = smallHeight;

			ivGoodsArray[0].setLayoutParams(ivLParamBig);
			ivGoodsArray[1].setLayoutParams(ivLParamLarge);
			ivGoodsArray[2].setLayoutParams(ivLParamSmall1);
			ivGoodsArray[3].setLayoutParams(ivLParamSmall2);

			if (imgUrl != null) {
				imageLoader.displayImage(imgUrl, ivCategory);
			}

			tvCategoryName.setText(category.title);

			// At most four items are shown, one per tile in order.
			if (category.items != null) {
				int cateSize = category.items.size();
				for (int j = 0; j < cateSize; j++) {
					if (j >= 4) {
						break;
					}

					final IconLink tmpSubItem = category.items.get(j);
					ivGoodsArray[j].setTag(tmpSubItem);

					String tmpImgUrl = tmpSubItem.getImage();
					// Same host-prefix rule as the category icon.
					if (tmpImgUrl != null && tmpImgUrl.indexOf("http") == -1) {
						tmpImgUrl = new StringBuilder().append(HttpConn.RYCG_HOST)
								.append(tmpSubItem.getImage()).toString();
					}
					if (tmpImgUrl != null) {
						if (j == 1) {// 大长方形区域固定长宽比例
							imageLoader.displayImage(tmpImgUrl,
									ivGoodsArray[j], rectOptions);
						} else {
							imageLoader.displayImage(tmpImgUrl,
									ivGoodsArray[j], squareOptions);
						}
					}

					ivGoodsArray[j].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object obj = v.getTag();
							if (obj == null || !(obj instanceof IconLink)) {
								return;
							}

							callBack.onClick((IconLink) obj);
						}
					});
				}
			}
		} else if (category.style == 3) {// 分类3
			convertView = layOutInflater.inflate(R.layout.list_html_item_e,
					null);
			convertView.setBackgroundColor(Color.WHITE);

			ImageView ivCategory = (ImageView) convertView
					.findViewById(R.id.iv_category);
			TextView tvCategoryName = (TextView) convertView
					.findViewById(R.id.tv_category_name);
			View moreLayout = convertView.findViewById(R.id.ll_more);
			TextView tvMore = (TextView) convertView.findViewById(R.id.tv_more);

			ImageView ivInseason = (ImageView) convertView
					.findViewById(R.id.iv_e_inseason);
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_e_description);

			// Style 3 is one banner at the screen width minus 40 px with a 3:7 height, e.g. width
			// 1080 gives 1040 by 445, plus a 10 px right margin.
			int gap = 10;
			int bigWidth = width - 5 * 8;
			int bigHeight = (int) (bigWidth * 3 / 7f);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(bigWidth,
					bigHeight);
			lParams.setMargins(0, 0, gap, 0);
			ivInseason.setLayoutParams(lParams);

			imageLoader.displayImage(imgUrl, ivCategory);

			tvCategoryName.setText(category.title);

			// The "more" link appears only when category.more is set, and its tap goes through
			// callBack like any item.
			if (category.more != null) {
				moreLayout.setVisibility(View.VISIBLE);// 显示更多信息
				if (category.more.name != null) {
					tvMore.setText(category.more.name);
				}
				final IconLink more = category.more;
				moreLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callBack.onClick(more);
					}
				});
			} else {
				moreLayout.setVisibility(View.GONE);// 隐藏更多信息
			}

			// Only the first item is used, both for the banner image and for its tap target.
			if (category.items != null && category.items.size() > 0) {
				final IconLink tmpSubItem = category.items.get(0);
				ivInseason.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callBack.onClick(tmpSubItem);
					}
				});
				if (tmpSubItem.getImage() != null && tmpSubItem.getImage().indexOf("http") == -1) {
					imageLoader.displayImage(new StringBuilder().append(HttpConn.RYCG_HOST)
							.append(tmpSubItem.getImage()).toString(),
							ivInseason, rectOptions);
				} else {
					imageLoader.displayImage(tmpSubItem.getImage(), ivInseason,
							rectOptions);
				}

				// A name that is literally "null" after trimming counts as missing, leaving the
				// layout's own text.
				if (tmpSubItem.getName() != null
						&& !("null".equals(tmpSubItem.getName().trim()))) {
					tvTitle.setText(tmpSubItem.getName());
				}
			}
		} else if (category.style == 4) {// 分类4
			// Style 4 has no cap: every item becomes a brand row added to lvBrand.
			convertView = layOutInflater.inflate(R.layout.list_html_item_f,
					null);
			convertView.setBackgroundColor(Color.WHITE);

			ImageView ivCategory = (ImageView) convertView
					.findViewById(R.id.iv_category);
			TextView tvCategoryName = (TextView) convertView
					.findViewById(R.id.tv_category_name);
			LinearLayout lvBrand = (LinearLayout) convertView
					.findViewById(R.id.lv_f_brand);

			if (imgUrl != null) {
				imageLoader.displayImage(imgUrl, ivCategory);
			}

			tvCategoryName.setText(category.title);

			if (category.items != null) {
				final int subItemCount = category.items.size();
				for (int j = 0; j < subItemCount; j++) {
					final IconLink subItem = category.items.get(j);

					View child = createBrandItemView(subItem);
					child.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callBack.onClick(subItem);
						}
					});

					lvBrand.addView(child);
				}
			}
		}
		return convertView;
	}

	/**
	 * The logo is fixed at 86 by 43 dp; relative image paths get the host prefix, and a null or
	 * empty name gives empty text.
	 */
	private View createBrandItemView(final IconLink subItem) {
		View convertView = layOutInflater.inflate(
				R.layout.rycg_item_brand_item, null);
		ImageView ivBrand = (ImageView) convertView
				.findViewById(R.id.iv_brand_logo);
		TextView tvName = (TextView) convertView
				.findViewById(R.id.tv_brand_name);

		ViewGroup.LayoutParams brandParam = ivBrand.getLayoutParams();
		brandParam.width = DensityUtil.dip2px(attachActivity, 86);
		brandParam.height = DensityUtil.dip2px(attachActivity, 43);
		ivBrand.setLayoutParams(brandParam);

		String imgUrl = subItem.getImage();
		if (imgUrl != null) {
			if (imgUrl.indexOf("http") == -1) {
				imgUrl = new StringBuilder().append(HttpConn.RYCG_HOST).append(imgUrl)
						.toString();
			}
			imageLoader.displayImage(imgUrl, ivBrand, rectOptions);
		}

		if (subItem.getName() != null && !"".equals(subItem.getName())) {
			tvName.setText(subItem.getName());
		} else {
			tvName.setText("");
		}
		return convertView;
	}

	/**
	 * Fetches the sub-categories of cateId off the main thread; the dialog is shown before and
	 * dismissed after, and onFinishLoadCategory uses the result to pick the next page.
	 */
	private class GetCategoryTask extends
			AsyncTask<Void, Void, List<ProductCategory>> {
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
			onFinishLoadCategory(cateId, cateName, result);
		}
	}

	/**
	 * 跳转到商品列表页
	 * 
	 * @param categoryId
	 * @param categoryName
	 */
	private void toProdListPage(String categoryId, String categoryName) {
		// Hides this fragment and adds the list into R.id.rycg_contant under back stack entry
		// "home", so Back removes it and shows this screen again; the tag is also registered with
		// GlobalParam.
		FragmentManager fragmentman = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction bt = fragmentman.beginTransaction();
		ProductListFragment list_product = new ProductListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", categoryId);
		bundle.putString("title", categoryName);
		list_product.setParentFgTag("home");
		GlobalParam.getInstace().addFgTag("product_list");
		list_product.setArguments(bundle);
		bt.addToBackStack("home");
		bt.hide(this);
		bt.add(R.id.rycg_contant, list_product, "product_list").commit();
	}

	private void toCategoryListPage(String key, String name) {
		// Same transaction pattern as toProdListPage, but with SecondListFragment and the tag
		// "list_new".
		FragmentManager fragmentman = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction bt = fragmentman.beginTransaction();
		SecondListFragment list_product = new SecondListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", key);
		bundle.putString("title", name);
		list_product.setArguments(bundle);
		list_product.setParentFgTag("home");
		GlobalParam.getInstace().addFgTag("list_new");
		bt.addToBackStack("home");
		bt.hide(this);
		bt.add(R.id.rycg_contant, list_product, "list_new").commit();
	}

	private void toProdUrlPage(String link) {
		// The link target travels in the "goodsId" argument.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		ProductUrlFragment produturl = new ProductUrlFragment();
		Bundle args = new Bundle();
		args.putString("goodsId", link);
		produturl.setArguments(args);
		produturl.setParentFgTag("home");
		bt.hide(this);
		bt.addToBackStack("home");
		bt.hide(this);
		GlobalParam.getInstace().addFgTag("productUrl");
		bt.add(R.id.rycg_contant, produturl, "productUrl").commit();
	}

	private void toProdDetailPage(String productId) {
		// The product id travels in the "productId" argument and the fragment is tagged
		// "goodsDetailFragment".
		FragmentManager fragmentman = getActivity()
				.getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
		info_Fragment.setArguments(bundle);
		info_Fragment.setParentFgTag("home");
		FragmentTransaction bt = fragmentman.beginTransaction();
		bt.addToBackStack("home");
		bt.hide(this);
		GlobalParam.getInstace().addFgTag("goodsDetailFragment");
		bt.add(R.id.rycg_contant, info_Fragment, "goodsDetailFragment")
				.commit();
	}

	/**
	 * 加载首页模块化数据
	 */
	private void getModuleHomeData(final boolean needDelay) {
		// Runs on a plain thread and posts the result, which may be null, to homeDataHandler. With
		// needDelay true the delivery waits 2000 ms before the handler runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ModuleHomeData homeData = DataService.getModuleHomeData(
						Integer.toString(1), attachActivity);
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

	/**
	 * 加载分类的数据
	 * 
	 * @param id
	 * @param name
	 */
	private void getCategoryList(String id, String name) {
		// The task shows its own progress dialog; the result decides the destination page.
		GetCategoryTask task = new GetCategoryTask(id, name);
		task.execute();
	}

	private void onFinishLoadCategory(String cateId, String cateName,
			List<ProductCategory> categorylist) {
		// A null or empty result opens the product list; otherwise the second-level list opens.
		// Both receive the same id and name.
		if (categorylist == null || categorylist.size() == 0) {
			toProdListPage(cateId, cateName);
		} else {
			toCategoryListPage(cateId, cateName);
		}
	}

	@Override
	public void onRefresh(NLPullRefreshView view) {
		// Same load as the first one, but with delayed delivery to homeDataHandler, which calls
		// finishRefresh.
		getModuleHomeData(true);
	}
}
