/*
 * Builds the home screen of the convenience-services section: an auto-scrolling advert banner with
 * page dots above a stack of category sections. onCreateView wires up the views and callbacks,
 * then starts two background threads that fetch categories and adverts and post their results to a
 * main-thread Handler. That Handler builds the category rows and the banner pages. A scheduled
 * task started in onStart and shut down in onStop advances the banner every three seconds. It
 * pauses while a finger is on the banner or was lifted within the last three seconds. Taps on
 * category items and adverts hide this fragment and push a detail fragment into R.id.container
 * with back-stack name "home".
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.AdVertVPagerAdapter;
import com.garvalin.mobilejet.bmfw.adapter.HotCategoryAdapter;
import com.garvalin.mobilejet.bmfw.bean.Advert;
import com.garvalin.mobilejet.bmfw.bean.AdvertCallBack;
import com.garvalin.mobilejet.bmfw.bean.ExtCategory;
import com.garvalin.mobilejet.bmfw.bean.ExtCategorySubItem;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.bmfw.utils.UIUtils;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment {
	/**
	 * Message what-codes for the Handler: 1 (literal) advances the banner, CATEGORY_KEY carries a
	 * List<ExtCategory>, ADVERT_KEY carries a List<Advert>.
	 */
	private static final int CATEGORY_KEY = 2;
	private static final int ADVERT_KEY = 3;
	private String tag = "HomeFragment";
	private Button btnBack;
	private TextView tv;
	private ScheduledExecutorService scheduledExecutorService;
	private ViewPager viewPager; // 广告滚动视图
	private LinearLayout dotLayout; // 广告上的小圆点
	private LinearLayout.LayoutParams layoutParams; // 小圆点的布局参数
	private List<Advert> adVertLst;
	private List<ImageView> imageViews; // 滚动的图片视图容器
	private String[] titles; // 图片标题数组
	private TextView tv_title; // 图片标题
	private List<View> dots; // 小点列表
	/**
	 * Volatile because the touch listener writes it on the UI thread and ScrollTask reads it on
	 * the scheduler thread.
	 */
	private volatile boolean isOnTouch = false; //手指是否正在触摸广告
	/**
	 * Target page for the next automatic scroll; ScrollTask sets it and the what == 1 message
	 * applies it on the UI thread.
	 */
	private int currentItem = 0; //  当前滚动广告的index
	/**
	 * Stays 0 until the first release, and ScrollTask treats 0 as "never touched" so auto-scroll
	 * is not held back at startup.
	 */
	private long lastReleaseTime; //记录上次收到手指离开触屏的时间戳
	private DisplayMetrics dm;
	private AdvertCallBack adCallBack;
	private CategoryClickCallback callBack;
	/**
	 * Created in onCreateView with the no-argument constructor, so it is bound to the thread
	 * running onCreateView and all UI updates from the worker threads go through it.
	 */
	private Handler handler;

	private LinearLayout llCateContainer;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JETLog.d(tag, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		JETLog.d(tag, "onCreateView");
		// Screen metrics, later used to size the hot-category grid cells in createSubView.
		dm = getActivity().getResources().getDisplayMetrics();
		imageOptions = InitImageviewConfig.getAdvertImageOptions(imageLoader);

		View view = inflater.inflate(R.layout.bmfw_fragment_home, container, false);
		tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText("便民服务");
		btnBack = (Button) view.findViewById(R.id.bt_back);
		btnBack.setVisibility(View.VISIBLE);
		dotLayout = (LinearLayout) view.findViewById(R.id.dotLayout);
		// Dot size in raw pixels; oFinishLoadAdvert adds a 4-pixel left margin and reuses this one
		// params object for every dot.
		layoutParams = new LinearLayout.LayoutParams(12, 12);
		tv_title = (TextView) view.findViewById(R.id.tv_imagetitle);
		imageViews = new ArrayList<ImageView>();
		viewPager = (ViewPager) view.findViewById(R.id.vp);

		llCateContainer = (LinearLayout) view.findViewById(R.id.ll_cate_container);

		// Routes a tapped sub-item by its type: 1 opens goods detail, 2 a shop list, 3 a product
		// web page, 4 a shop home page. target carries the id each page needs, and any other type
		// is ignored.
		callBack = new CategoryClickCallback() {

			@Override
			public void onClick(ExtCategorySubItem subItem) {

				switch(subItem.getType())
				{
				case 1: //显示商品详情
					toProdDetailPage(subItem.getTarget(), subItem.getName());
					break;
				case 2://显示商店列表
					toShopLstFragment(subItem.getTarget(), subItem.getName());
					break;
				case 3: //弹出网页
					toProdUrlPage(subItem.getTarget(), subItem.getName());
					break;
				case 4: //弹出商店的主页
					toShopDetailPage(subItem.getTarget());
					break;
					default:
						break;
				}
			}

		};
		// Handed to the banner adapter so a tapped advert can open a goods detail, a goods list or
		// a web page. Each handler hides this fragment and adds the new one on the "home" back
		// stack.
		adCallBack = new AdvertCallBack() {

			@Override
			public void toGoodinfo(Goods product) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putString("productId", product.goods_id);
				bundle.putString("title", product.goods_name);
				info_Fragment.setArguments(bundle);
				info_Fragment.setParentFgTag("home");
				FragmentTransaction bt = fragmentManager.beginTransaction();
				bt.hide(HomeFragment.this);
				bt.addToBackStack("home");
				BmfwMemData.getInstance().addFgTag("goodsDetailFragment");
				// The tag registered in BmfwMemData matches the tag used for the transaction.
				bt.add(R.id.container, info_Fragment, "goodsDetailFragment").commit();
			}

			@Override
			public void toGoodList(String cid, String title) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction bt = fragmentManager.beginTransaction();
				GoodsLstFragment list_product = new GoodsLstFragment();
				list_product.setParentFgTag("home");
				Bundle bundle = new Bundle();
				bundle.putString("categoryId", cid);
				bundle.putString("title", title);
				bundle.putString("btntitle", "返回");
				list_product.setArguments(bundle);
				bt.addToBackStack("home");
				BmfwMemData.getInstance().addFgTag("goodsLstFragment");
				bt.hide(HomeFragment.this);
				bt.add(R.id.container, list_product, "goodsLstFragment").commit();
			}

			@Override
			public void toWebView(String title, String url) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction bt = fragmentManager.beginTransaction();
				AdvertisementFragment list_product = new AdvertisementFragment();
				list_product.setParentFgTag("home");
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("btntitle", "返回");
				bundle.putString("url", url);
				list_product.setArguments(bundle);
				bt.addToBackStack("home");
				bt.hide(HomeFragment.this);
				BmfwMemData.getInstance().addFgTag("Advertisement");
				bt.add(R.id.container, list_product, "Advertisement").commit();
			}

		};
		// Runs on the UI thread and dispatches by what: the auto-scroll tick (skipped if a touch
		// began since the tick was queued), category results, which also close the progress
		// dialog, and advert results.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					if (!isOnTouch) {
						viewPager.setCurrentItem(currentItem);
					}
				} else if(msg.what == CATEGORY_KEY)
				{
					dismissProgressDialog();
					@SuppressWarnings("unchecked")
					List<ExtCategory> extCategoryLst = (List<ExtCategory>) msg.obj;
					fillCateContainer(extCategoryLst);
					 
				} else if (msg.what == ADVERT_KEY) {
					@SuppressWarnings("unchecked")
					List<Advert> advertLst = (List<Advert>) msg.obj;
					oFinishLoadAdvert(advertLst);
				}
			};
		};

		// Listeners must be attached after handler and callbacks exist, since the page-change
		// listener and ScrollTask depend on them.
		addListener();

		// 开始下载或刷新数据
		showProgressDialog();
		new GetHomeCategoryThread().start();
		new GetAdverLstThread().start();
		return view;
	}
	/**
	 * Replaces every category section with freshly built ones, each added with an 8dp top margin.
	 * A null list leaves the container empty. A detached fragment (getActivity() null, e.g. the
	 * thread returned after the user left) skips rebuilding and leaves the old content in place.
	 */
	private void fillCateContainer(List<ExtCategory> extCategoryLst)
	{
		if(llCateContainer != null)
		{
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = InitImageviewConfig.getImageOptions();
			
			if (getActivity() != null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());;
				llCateContainer.removeAllViews();
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.topMargin = DensityUtil.dip2px(getActivity(), 8);
				if(extCategoryLst != null)
				{
					for(int i=0; i<extCategoryLst.size(); i++)
					{
						llCateContainer.addView(createSubView(extCategoryLst.get(i), imageLoader, options, inflater), 
								params);
					}
					
				}
				
			}
		}
	}
	/**
	 * Builds one category section from its layoutType. Types 1 and 2 show up to three sub-item
	 * images in fixed slots (a fourth item or more is not shown). Type 3 shows a five-column grid
	 * of every sub-item. Only types 1 to 3 produce a view, and other types return null. Relative
	 * icon paths are prefixed with HttpConn.BMFW_HOST, and any path containing "http" anywhere is
	 * used as is.
	 */
	private View createSubView(ExtCategory category, ImageLoader imageLoader, DisplayImageOptions options, LayoutInflater inflater)
	{
		
		View convertView = null;
		String imgUrl = category.getIcon();
		if(category.getIcon().indexOf("http") == -1)
		{
			imgUrl = HttpConn.BMFW_HOST + category.getIcon();
		}
		if(category.getLayoutType() == 1)
		{
			convertView = inflater.inflate(R.layout.item_cate_header1, null);
			
			ImageView ivCategory = (ImageView) convertView.findViewById(R.id.iv_category);
			TextView tvCategoryName = (TextView) convertView.findViewById(R.id.tv_category_name);
			View moreLayout = (View) convertView.findViewById(R.id.more_layout);
			TextView tvMore = (TextView) convertView.findViewById(R.id.tv_category_more);
			ImageView[] ivGoodsArray ={
					(ImageView) convertView.findViewById(R.id.iv_goods1),
					(ImageView) convertView.findViewById(R.id.iv_goods2),
					(ImageView) convertView.findViewById(R.id.iv_goods3)
			};
			
			
			if(imgUrl != null)
				imageLoader.displayImage(imgUrl, ivCategory, options);
			tvCategoryName.setText(category.getTitle());
			moreLayout.setVisibility(View.GONE);
			
			if(category.getSubItemLst() != null)
			{
				// Stops at three because the layout has exactly three image slots, iv_goods1 to
				// iv_goods3. Fewer sub-items leave the remaining slots empty and without click
				// listeners.
				for(int j=0; (j<category.getSubItemLst().size()) && (j<3); j++)
				{
					// Declared final so the click listener captures this specific sub-item for its
					// slot.
					final ExtCategorySubItem tmpSubItem = category.getSubItemLst().get(j);
					String tmpImgUrl = tmpSubItem.getImage();
					if(tmpImgUrl != null && tmpImgUrl.indexOf("http") == -1)
					{
						tmpImgUrl = HttpConn.BMFW_HOST + tmpSubItem.getImage();
					}
					if(tmpImgUrl != null)
						imageLoader.displayImage(tmpImgUrl, ivGoodsArray[j], options);
					
					ivGoodsArray[j].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							callBack.onClick(tmpSubItem);
						}
					});
				}
			}
			
			
		}
		else if(category.getLayoutType() == 2)
		{
			// Same wiring as type 1, differing only in the inflated layout item_cate_header2.
			convertView = inflater.inflate(R.layout.item_cate_header2, null);
			
			ImageView ivCategory = (ImageView) convertView.findViewById(R.id.iv_category);
			TextView tvCategoryName = (TextView) convertView.findViewById(R.id.tv_category_name);
			View moreLayout = (View) convertView.findViewById(R.id.more_layout);
			TextView tvMore = (TextView) convertView.findViewById(R.id.tv_category_more);
			ImageView[] ivGoodsArray ={
					(ImageView) convertView.findViewById(R.id.iv_goods1),
					(ImageView) convertView.findViewById(R.id.iv_goods2),
					(ImageView) convertView.findViewById(R.id.iv_goods3)
			};
			
			
			if(imgUrl != null)
				imageLoader.displayImage(imgUrl, ivCategory, options);
			tvCategoryName.setText(category.getTitle());
			moreLayout.setVisibility(View.GONE);
			
			if(category.getSubItemLst() != null)
			{
				for(int j=0; (j<category.getSubItemLst().size()) && (j<3); j++)
				{
					final ExtCategorySubItem tmpSubItem = category.getSubItemLst().get(j);
					String tmpImgUrl = tmpSubItem.getImage();
					if(tmpImgUrl != null && tmpImgUrl.indexOf("http") == -1)
					{
						tmpImgUrl = HttpConn.BMFW_HOST + tmpImgUrl;
					}
					
					if(tmpImgUrl != null)
						imageLoader.displayImage(tmpImgUrl, ivGoodsArray[j], options);
					
					ivGoodsArray[j].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							callBack.onClick(tmpSubItem);
						}
					});
				}
				
			}
			
		}
		else if(category.getLayoutType() == 3) //此处相关参数，应该改成可以配置的
		{
			convertView = inflater.inflate(R.layout.item_cate_header3, null);
			// Type 3 sections get a fixed 160dp height instead of wrapping their content.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(getActivity(), 160));
			
			convertView.setLayoutParams(params);
			
			ImageView ivCategory = (ImageView) convertView.findViewById(R.id.iv_category);
			TextView tvCategoryName = (TextView) convertView.findViewById(R.id.tv_category_name);
			
			View moreLayout = (View) convertView.findViewById(R.id.more_layout);
			TextView tvMore = (TextView) convertView.findViewById(R.id.tv_category_more);
			GridView lvHotCategory = (GridView) convertView.findViewById(R.id.gv_hot_category);
			
			imageLoader.displayImage(imgUrl, ivCategory, options);
			tvCategoryName.setText(category.getTitle());
			moreLayout.setVisibility(View.GONE);
			
			if(category.getSubItemLst() != null && category.getSubItemLst().size()>0)
			{
				final HotCategoryAdapter adapter = new HotCategoryAdapter(getActivity(), category.getSubItemLst());
				// Splits the screen width, less 76dp of padding, across five columns. For example,
				// on a 1080-pixel-wide screen where 76dp converts to 228 pixels, each item is
				// (1080 - 228) / 5 = 170 pixels wide.
				adapter.setItemWidth((dm.widthPixels - DensityUtil.dip2px(getActivity(), 76))/5);
				lvHotCategory.setAdapter(adapter);
				// The grid height is set explicitly from five columns and a 5dp spacing, which
				// keeps the grid inside the scrolling container fully expanded instead of showing
				// a single row.
				UIUtils.setGridViewHeightBased(lvHotCategory, 5, DensityUtil.dip2px(getActivity(), 5));
				lvHotCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						callBack.onClick(adapter.getItem(position));
					}
				});
			}
		}
		return convertView;

	}

	/**
	 * 广告列表加载完成的回调
	 * @param adVertLst
	 */
	private void oFinishLoadAdvert(List<Advert> adVertLst)
	{
		// A null or empty result is ignored, so a failed fetch keeps whatever banner was already
		// shown.
		if(adVertLst == null || adVertLst.size() == 0) return;
		this.adVertLst = adVertLst;

		titles = new String[adVertLst.size()]; // 图片标题
		imageViews = new ArrayList<ImageView>(adVertLst.size());
		dots = new ArrayList<View>(adVertLst.size());
		
		dotLayout.removeAllViews();
		layoutParams.setMargins(4, 0, 0, 0);
		
		int size = adVertLst.size();
		// Creates one page ImageView and one dot per advert; the adapter receives the page views
		// and is responsible for loading the images into them.
		for (int i=0; i<size; i++) {
			// 加载图片和imageview
			if (getActivity() != null) {
				ImageView imageItem = new ImageView(getActivity());
				imageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageItem);
				// 加入点视图
				ImageView dotItem = new ImageView(getActivity());
				dotItem.setBackgroundResource(R.drawable.dot_normal);
				dotItem.setLayoutParams(layoutParams);
				dotLayout.addView(dotItem);
				dots.add(dotItem);
			}

		}

		@SuppressWarnings("rawtypes")
		AdVertVPagerAdapter avtVpAdapter = new AdVertVPagerAdapter(getActivity(),
				adVertLst, imageViews, adCallBack);
		
		//根据图片的个数，来设定起始位置
		if(size == 1) dotLayout.setVisibility(View.GONE); //隐藏点
		else if(size == 2 && getActivity() != null)
		{
			//两张图时首尾各补一个ImageView
			ImageView imageItem = new ImageView(getActivity());
			imageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageItem);
			
			imageItem = new ImageView(getActivity());
			imageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(0, imageItem);
			avtVpAdapter.setHasAppend(true); //表示新增了空的ImageItem
		}

		viewPager.setAdapter(avtVpAdapter);
		if(avtVpAdapter.hasAppend()) // 这种情况，起始位置需跳过前面新增的图片
		{
			// Starts at a large multiple of the advert count so the pager sits well away from
			// index 0. With three adverts this is 3*100*2 = 600, and with two padded adverts it is
			// 2*100*1 + 1 = 201, skipping the leading blank view. One advert gives 0.
			viewPager.setCurrentItem(size*100*(size-1)+1);
		}
		else viewPager.setCurrentItem(size*100*(size-1));
	}

	/**
	 * Opens the shop list for a category id and name, using the same hide-and-add pattern as the
	 * other navigation methods so Back returns to this fragment.
	 */
	private void toShopLstFragment(String id, String name) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ShopLstFragment shopFg = new ShopLstFragment();
		BmfwMemData.getInstance().addFgTag("shoplist");
		Bundle bundle = new Bundle();
		bundle.putString("cate_id", id);
		bundle.putString("cate_name", name);
		shopFg.setParentFgTag("home");
		shopFg.setArguments(bundle);
		ft.add(R.id.container, shopFg, "shoplist");
		ft.addToBackStack("home");
		ft.hide(HomeFragment.this);
		ft.commit();
	
	}
	
	/**
	 * Opens the product web page for goodsId, with the title passed under Intent.EXTRA_TITLE
	 * rather than "title".
	 */
	private void toProdUrlPage(String goodsId, String title)
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		ProductUrlFragment produturl = new ProductUrlFragment();
		Bundle args = new Bundle();
		args.putString("goodsId", goodsId);
		args.putString(Intent.EXTRA_TITLE, title);
		
		produturl.setArguments(args);
		produturl.setParentFgTag("home");
		bt.hide(HomeFragment.this);
		bt.addToBackStack("home");
		BmfwMemData.getInstance().addFgTag("productUrl");
		bt.add(R.id.container, produturl,"productUrl").commit();

	}
	
	/**
	 * Opens a shop's home page by store id.
	 */
	private void toShopDetailPage(String storeId)
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		ShopDetailFragment shopDetailFg = new ShopDetailFragment();

		Bundle args = new Bundle();
		args.putString("storeId", storeId);
		shopDetailFg.setArguments(args);
		shopDetailFg.setParentFgTag("home");
		bt.hide(HomeFragment.this);
		bt.addToBackStack("home");
		BmfwMemData.getInstance().addFgTag("shopDetailFragment");
		bt.add(R.id.container, shopDetailFg,"shopDetailFragment").commit();
	}

	/**
	 * Opens goods detail for a product id; it builds the same fragment and transaction as
	 * adCallBack.toGoodinfo.
	 */
	private void toProdDetailPage(String productId, String title)
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		bundle.putString("title", title);
		GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
		info_Fragment.setArguments(bundle);
		info_Fragment.setParentFgTag("home");
		FragmentTransaction bt = fragmentManager.beginTransaction();
		bt.addToBackStack("home");
		bt.hide(HomeFragment.this);
		BmfwMemData.getInstance().addFgTag("goodsDetailFragment");
		bt.add(R.id.container, info_Fragment, "goodsDetailFragment").commit();
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back from the home page closes the whole hosting activity rather than popping a
				// fragment.
				getActivity().finish();
			}
		});

		// Tracks touches so auto-scroll pauses during a drag and records when the finger lifts.
		// Returning false leaves the event to the ViewPager, so swiping still works.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isOnTouch = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isOnTouch = false;
					lastReleaseTime = System.currentTimeMillis(); // 记录离开屏幕的时间
					break;
				}

				return false;
			}

		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) { // 　设置图片滚动指示记录
				// Keeps currentItem in step with manual swipes.
				currentItem = position;
				AdVertVPagerAdapter vpNewAdpater = (AdVertVPagerAdapter)viewPager.getAdapter();
				if(vpNewAdpater == null || !vpNewAdpater.hasAppend())
				{
					setImageBackground(position % vpNewAdpater.getImageViewsCount());
				}
				else {
					// Precedence makes this ((position % count) % 2) ^ 1. With four padded views,
					// position 201 gives 201 % 4 = 1, then 1 % 2 = 1, then 1 ^ 1 = 0, so dot 0 is
					// highlighted. Position 202 gives 2 % 2 = 0 ^ 1 = 1, highlighting dot 1.
					setImageBackground((position % vpNewAdpater.getImageViewsCount())%2^1);
				}
			}
		});

	}

	/**
	 * Highlights exactly one dot and shows the matching entry of titles. selectItems must be below
	 * titles.length.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < dots.size(); i++) {
			if (i == selectItems) {
				dots.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				dots.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
		tv_title.setText(titles[selectItems]);
	}
	
    @Override
    public void onStart() {
		// A new executor is created on every start because a shut-down executor cannot be
		// rescheduled. The first tick comes after 1 second, then one every 3 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
				1, 3, TimeUnit.SECONDS);
        super.onStart();
    }
    @Override
    public void onStop() {
    	// Stops the banner ticks while the fragment is not visible; onStart creates a fresh
    	// executor on return.
    	scheduledExecutorService.shutdown();
        super.onStop();
    }

	/**
	 * 执行轮播图切换任务
	 * 
	 */
	private class ScrollTask implements Runnable {

		/**
		 * Runs on the executor thread and only computes the next page. The page change itself is
		 * posted to the Handler, because ViewPager must be changed on the UI thread. A tick is
		 * skipped during a touch, within 3000 ms of the last release, or when the pager has one
		 * page or none.
		 */
		public void run() {
			synchronized (viewPager) {
				if(isOnTouch) return; //如果此时有触摸事件，则不处理
				//手指刚离开屏幕不久，暂不切换
				if(lastReleaseTime != 0 && ( System.currentTimeMillis()- lastReleaseTime)<=3000)
					return;
				if(viewPager.getAdapter()==null || viewPager.getAdapter().getCount() <=1)
					return;
				currentItem = (viewPager.getCurrentItem() + 1);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}

	}
	
	public interface CategoryClickCallback {
        void onClick(ExtCategorySubItem subItem);
    }
	
	class GetHomeCategoryThread extends Thread {
		public void run() {
			// Runs the network fetch off the UI thread. Whatever it returns, including null, is
			// posted under CATEGORY_KEY.
			List<ExtCategory> extCategoryLst = DataService.getIconCategory(getActivity(), getAreaId(), getUserId());
			Message.obtain(handler, CATEGORY_KEY, extCategoryLst).sendToTarget();
		}
	}

	class GetAdverLstThread extends Thread {
		public void run() {
			// Fetches adverts for the current area and posts the list, possibly null, under
			// ADVERT_KEY; oFinishLoadAdvert ignores null or empty lists.
			List<Advert> advertLst = DataService.getAdvertLst(getAreaId(), "0", "0", null, "3");
			Message.obtain(handler, ADVERT_KEY, advertLst).sendToTarget();
		}
	}

	
}
