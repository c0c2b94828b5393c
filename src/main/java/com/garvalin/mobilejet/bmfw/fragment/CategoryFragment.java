/*
 * Shows the shop category screen: an auto-scrolling advert pager with dot indicators on top and a
 * grid of top-level category trees below, both filled by AsyncTasks that call DataService. Tapping
 * a tree with no sub-categories opens a shop list directly; one with sub-categories opens an
 * OpenFolder panel whose sub-grid leads to the same shop list. Every navigation adds the new
 * fragment into frag_content, hides this fragment (or the one tagged "list"), pushes the "list"
 * back-stack entry and records the new tag in BmfwMemData. Auto-scroll runs on an executor started
 * in onResume and stopped in onStop. It posts to adHandler unless the pager is held or was
 * released under three seconds before, so isOnTouch and lastReleaseTime are shared by the touch
 * listener, the executor thread and the handler.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Category;
import com.garvalin.mobilejet.bmfw.adapter.AdVertVPagerAdapter;
import com.garvalin.mobilejet.bmfw.adapter.GridViewAdapter;
import com.garvalin.mobilejet.bmfw.adapter.PictureAdapter;
import com.garvalin.mobilejet.bmfw.bean.Advert;
import com.garvalin.mobilejet.bmfw.bean.AdvertCallBack;
import com.garvalin.mobilejet.bmfw.bean.CategoryTree;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.bmfw.widget.OpenFolder;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @function 分类.
 */
public class CategoryFragment extends BaseFragment {
	
	/**
	 * Log tag used by the lifecycle and loading messages.
	 */
	private String tag = "CategoryFragment";
	/*Top area*/
	private TextView tvTitle;
	private ImageButton btnSearch;
	
	private GridView itemSubGridView;
	/* Category list */
	private GridView gridview;

	// the two base objects
	/* Fragment bind Activity */
	private FragmentActivity activity;
	/** Root view of this fragment */
	private View fgView;

	// ad related
	/**
	 * ViewPager object, PagerAdapter adapter
	 */
	private ViewPager adViewPager;

	/**
	 * dot layout
	 */
	private LinearLayout dotLayout;

	/**
	 * Sign if user touches the screen
	 */
	private volatile boolean isOnTouch = false;

	/**
	 * ViewPager currently displayed position
	 */
	private int currentItem = 0;

	/**
	 * Download the image and initialize the image configuration
	 */
	DisplayImageOptions imageOptions;

	/**
	 * image loader, download the image and update the cache
	 */
	private ImageLoader imageLoader;

	/**
	 * Components collection of view
	 */
	private List<ImageView> adViews;
	/**
	 * Callback for clicks on advert items
	 */
	private AdvertCallBack adCallBack;

	/**
	 * ad dots collection
	 */
	private List<View> adDots;

	/**
	 * dot LinearLayout.LayoutParams general
	 */
	private LinearLayout.LayoutParams layoutParams;

	/**
	 * Ad auto-scrolling executor
	 */
	private ScheduledExecutorService adScheExecutSrv;

	/**
	 * Handler that moves the ad pager to currentItem
	 */
	private Handler adHandler = new Handler() {
		// Runs on the Looper of the thread that built the fragment, so the pager is moved there
		// and not on the executor thread; the touch flag is checked again because the user may
		// press the pager after AdScrollTask posted. Example: a pager on 600 moves to 601.
		public void handleMessage(Message msg) {
			if (!isOnTouch) {
				currentItem = adViewPager.getCurrentItem() + 1;
				adViewPager.setCurrentItem(currentItem);
			}
		}
	};

	/**
	 * Time the user last released the ad pager
	 */
	private long lastReleaseTime;

	/**
	 * Adapter GridView
	 */
	private PictureAdapter pictureAdapter;

	/**
	 * Folder widget that opens the second layer grid
	 */
	private OpenFolder mOpenFolder;

	/**
	 * The second layer grid of the opening view
	 */
	private View vOpenView;

	/**
	 * background page
	 */
	private View vBackgroudView;

	/**
	 * Value read back from mOpenFolder after the last open and handed to it again through setToX
	 * before the next open.
	 */
	private int lastToX;

	/**
	 * Builds the folder's sub-grid and the OpenFolder before onCreateView, because the grid click
	 * handler relies on vOpenView, itemSubGridView and mOpenFolder; the window's decor view is the
	 * background view handed to openFolderView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		imageOptions = InitImageviewConfig.getImageOptions();

		// Inflated without a parent because it is passed to OpenFolder rather than placed in this
		// fragment's layout.
		vOpenView = getActivity().getLayoutInflater().inflate(
				R.layout.open_view, null);
		itemSubGridView = (GridView) vOpenView
				.findViewById(R.id.childSubGridView);
		vBackgroudView = getActivity().getWindow().getDecorView();
		mOpenFolder = new OpenFolder(getActivity());
		checkNetworkAvailable();
	}

	@Override
	public void onPause() {
		super.onPause();
		JETLog.i(tag, tag+" onPause");
	}

	@Override
	public void onResume() {
		// Any earlier executor is shut down first so only one scheduler posts scroll messages; a
		// shut-down executor cannot be restarted, so a new one is made on each resume.
		if (adScheExecutSrv != null) {
			adScheExecutSrv.shutdown();
		}
		adScheExecutSrv = Executors.newSingleThreadScheduledExecutor();
		// First tick one second after resume, then one every five seconds; AdScrollTask may skip
		// any tick.
		adScheExecutSrv.scheduleAtFixedRate(new AdScrollTask(), 1, 5,
				TimeUnit.SECONDS);
		super.onResume();
	}

	@Override
	public void onStop() {
		// Stops the ticks while the fragment is stopped; the next onResume creates a fresh
		// executor.
		adScheExecutSrv.shutdown();
		super.onStop();
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
		JETLog.i(tag, tag+" onAttach");
	}

	/**
	 * Initialize the Fragment layout, set up the listeners and start loading
	 * the adverts and the category list
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fgView = LayoutInflater.from(activity).inflate(R.layout.fragment_category_layout, container, false);
		tvTitle = (TextView) fgView.findViewById(R.id.tvTitle);
		btnSearch = (ImageButton) fgView.findViewById(R.id.search);
		btnSearch.setVisibility(View.VISIBLE);
		gridview = (GridView) fgView.findViewById(R.id.gridview);
		tvTitle.setText("类别");
		adViewPager = (ViewPager) fgView.findViewById(R.id.vPager);
		dotLayout = (LinearLayout) fgView.findViewById(R.id.dotLayout);
		// Values are in pixels, 12 by 12, and this one object is shared by every dot that
		// oFinishLoadAdvert creates.
		layoutParams = new LinearLayout.LayoutParams(12, 12);

		// Called when an advert is tapped; each branch hides the fragment tagged "list" and adds
		// its target over it under the "list" back-stack entry, so popping that entry removes the
		// target and shows the category screen again.
		adCallBack = new AdvertCallBack() {

			@Override
			public void toGoodinfo(Goods product) {

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

				GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
				Bundle bundle = new Bundle();
				// The detail page gets the goods id and name through its arguments.
				bundle.putString("productId", product.goods_id);
				bundle.putString("title", product.goods_name);
				info_Fragment.setArguments(bundle);
				info_Fragment.setParentFgTag("list");
				FragmentTransaction bt = fragmentManager.beginTransaction();
				bt.hide(fragmentManager.findFragmentByTag("list"));
				bt.addToBackStack("list");
				BmfwMemData.getInstance().addFgTag("goodsDetailFragment");
				bt.add(R.id.frag_content, info_Fragment, "goodsDetailFragment").commit();

			}

			@Override
			public void toGoodList(String cid, String title) {

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction bt = fragmentManager.beginTransaction();
				GoodsLstFragment list_product = new GoodsLstFragment();
				list_product.setParentFgTag("list");
				Bundle bundle = new Bundle();
				bundle.putString("categoryId", cid);
				bundle.putString("title", title);
				bundle.putString("btntitle", "返回");
				list_product.setArguments(bundle);
				bt.addToBackStack("list");
				BmfwMemData.getInstance().addFgTag("goodsLstFragment");
				bt.hide(fragmentManager.findFragmentByTag("list"));
				bt.add(R.id.frag_content, list_product, "goodsLstFragment").commit();
			}

			@Override
			public void toWebView(String title, String url) {

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction bt = fragmentManager.beginTransaction();
				AdvertisementFragment list_product = new AdvertisementFragment();
				list_product.setParentFgTag("list");
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("btntitle", "返回");
				bundle.putString("url", url);
				list_product.setArguments(bundle);
				bt.addToBackStack("list");
				bt.hide(fragmentManager.findFragmentByTag("list"));
				BmfwMemData.getInstance().addFgTag("Advertisement");
				bt.add(R.id.frag_content, list_product, "Advertisement").commit();
			}
		};
		addListener();
		// Both loads start on every onCreateView; only the category load shows a progress dialog.
		LoadAdvertTask advTask = new LoadAdvertTask();
		advTask.execute("");
		GetSuperMarketListTask getSuperMarketListTask = new GetSuperMarketListTask();
		getSuperMarketListTask.execute("");
		return fgView;
	}

	/**
	 * Finish loading the ad space, update the interface
	 * 
	 * @param adVertLst
	 */
	private void oFinishLoadAdvert(List<Advert> adVertLst) {
		// An empty or null list leaves the pager without an adapter and the dot row as it was.
		if (adVertLst == null || adVertLst.size() == 0) {
			return;
		}
		int size = adVertLst.size();
		adViews = new ArrayList<ImageView>(size);
		adDots = new ArrayList<View>(size);
		// Dots from an earlier load are cleared first, so adDots and the dot row each end with
		// exactly one dot per advert.
		dotLayout.removeAllViews();
		layoutParams.setMargins(4, 0, 0, 0);
		for (int i = 0; i < size; i++) {
			ImageView imageItem = new ImageView(activity);
			imageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			adViews.add(imageItem);
			// dots
			ImageView dotItem = new ImageView(activity);
			dotItem.setBackgroundResource(R.drawable.dot_normal);
			dotItem.setLayoutParams(layoutParams);
			dotLayout.addView(dotItem);
			adDots.add(dotItem);
		}
		AdVertVPagerAdapter avtVpAdapter = new AdVertVPagerAdapter(activity,
				adVertLst, adViews, adCallBack);
		// A single ad hides the dots; with two ads extra views are
		// added at both ends to support loop paging
		if (size == 1) {
			dotLayout.setVisibility(View.GONE);
		} else if (size == 2) {
			ImageView imageItem1 = new ImageView(activity);
			imageItem1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			adViews.add(imageItem1);
			ImageView imageItem2 = new ImageView(activity);
			imageItem2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// For two adverts adViews now holds four views, with the extra ones at index 0 and 3,
			// while adDots still holds two.
			adViews.add(0, imageItem2);

			avtVpAdapter.setHasAppend(true);
		}

		adViewPager.setAdapter(avtVpAdapter);
		// Start positions work out as: three adverts 3*100*2 = 600, two adverts 2*100*1 + 1 = 201,
		// one advert 1*100*0 = 0.
		if (avtVpAdapter.hasAppend()) {
			// skip the extra view added in front
			adViewPager.setCurrentItem(size * 100 * (size -1) + 1);
		} else {
			adViewPager.setCurrentItem(size * 100 * (size -1));
		}
	}

	/**
	 * Additional listener, add a click event for each component
	 */
	private void addListener() {

		adViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Written on the UI thread and read by AdScrollTask on the executor thread, which
				// is why isOnTouch is volatile.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					isOnTouch = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					isOnTouch = false;
					lastReleaseTime = System.currentTimeMillis();
				}
				// Returning false leaves the event to the pager, so swiping still works.
				return false;
			}
		});

		adViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				AdVertVPagerAdapter vpNewAdpater = (AdVertVPagerAdapter) adViewPager
						.getAdapter();
				if (vpNewAdpater != null && vpNewAdpater.hasAppend()) {
					// In the two-advert layout the parity picks the dot: (position % 2) ^ 1 gives
					// dot 0 for odd positions and dot 1 for even ones, so the start item 201
					// lights dot 0.
					position = position % vpNewAdpater.getImageViewsCount();
					setImageBackground(position % 2 ^ 1);
				} else {
					// Otherwise the dot index is the position modulo the adapter's view count; if
					// it reports three views, position 600 gives 600 % 3 = 0.
					setImageBackground(position
							% vpNewAdpater.getImageViewsCount());
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				SearchFragment searchFg = new SearchFragment();
				BmfwMemData.getInstance().addFgTag("searchFragment");
				searchFg.setParentFgTag("list");
				ft.add(R.id.frag_content, searchFg, "searchFragment");
				ft.addToBackStack("list");
				ft.hide(CategoryFragment.this);
				ft.commit();
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// pictureAdapter stays null until GetSuperMarketListTask finishes, and its list is
				// null when the load returned null.
				if (pictureAdapter != null && pictureAdapter.getPictures() != null) {
					List<CategoryTree> superMakterLsit = pictureAdapter
							.getPictures();
					final List<Category> categories = superMakterLsit.get(position)
							.getCategories();
					// A tree with no sub-categories goes straight to the shop list; otherwise any
					// open folder is closed and reopened under the tapped cell with the new
					// sub-grid.
					if (categories == null || categories.size() <= 0) {
						CategoryTree categoryTree = superMakterLsit
								.get(position);
						toShopLstFragment(categoryTree.getId(), categoryTree.getName());
					} else {

						if (mOpenFolder.isOpened()) {
							mOpenFolder.close();
						}
						itemSubGridView.setAdapter(new GridViewAdapter(categories,
								getActivity()));
						openFolderDown(view, categories.size());
					}
					// Replaced on every grid tap, so it reads the categories of the last tapped
					// tree; a sub-item tap opens that category's shop list and closes the folder.
					itemSubGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							Category category = categories.get(position);
							toShopLstFragment(category.getCate_id(), category.getCate_name());
							mOpenFolder.close();
						}
					});
				}
			}

		});


	}
	/**
	 * Set the current target on the background 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// Only the dot at selectItems gets the focused drawable; an index past the end leaves
		// every dot normal.
		for (int i = 0; i < adDots.size(); i++) {
			if (i == selectItems) {
				adDots.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				adDots.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}


	/**
	 * To shop list page
	 * 
	 * @param cate_id
	 * @param cate_name
	 */
	public void toShopLstFragment(String cate_id, String cate_name) {
		// Shared by trees without sub-categories and by sub-grid picks; the shop list gets the id
		// and name as cate_id and cate_name, and popping the "list" entry shows this fragment
		// again.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ShopLstFragment shopFg = new ShopLstFragment();
		BmfwMemData.getInstance().addFgTag("shoplist");
		Bundle bundle = new Bundle();
		bundle.putString("cate_id", cate_id);
		bundle.putString("cate_name", cate_name);
		shopFg.setParentFgTag("list");
		shopFg.setArguments(bundle);
		ft.add(R.id.frag_content, shopFg, "shoplist");
		BmfwMemData.getInstance().addFgTag("list").addFgTag("shoplist");
		ft.addToBackStack("list");
		ft.hide(CategoryFragment.this);
		ft.commit();
	}
	/**
	 * Scrolls the ad pager to the next image
	 * 
	 */
	private class AdScrollTask implements Runnable {

		public void run() {
			// Runs on the scheduler thread. It only posts to adHandler, which computes and applies
			// the next index.
			synchronized (adViewPager) {
				if (isOnTouch) { // user touches the screen, don't scroll
					return;
				}
				// lastReleaseTime stays 0 until the first release, so before any touch every tick
				// scrolls. Example: released at time t, a tick at t+2s is skipped and one at t+4s
				// posts.
				if (lastReleaseTime != 0) {
					long lastBreakTime = System.currentTimeMillis()
							- lastReleaseTime;
					if (lastBreakTime > 1000 * 3) { // released more than 3s ago,
						// scroll the pictures
					} else {
						return; // released within the last 3s, don't
					}			// scroll yet
				}
				
				adHandler.obtainMessage().sendToTarget();
			}
		}
	}

	private class GetSuperMarketListTask extends
	AsyncTask<String, String, List<CategoryTree>> {
		@Override
		protected void onPreExecute() {
			// The dialog stays up from before the request until onPostExecute dismisses it on the
			// UI thread.
			showProgressDialog();
			super.onPreExecute();
		};

		@Override
		protected void onPostExecute(List<CategoryTree> superMakterLsit) {
			dismissProgressDialog();
			// A null result is passed on as is; the grid click handler checks for it.
			pictureAdapter = new PictureAdapter(superMakterLsit,
					getActivity(), imageLoader);
			gridview.setAdapter(pictureAdapter);
		}

		@Override
		protected List<CategoryTree> doInBackground(String... params) {
			JETLog.i(tag, "begin to GET shop information");
			// Runs off the UI thread, so the DataService call does not block the screen.
			List<CategoryTree> superMakterLsit = DataService.getSuperMakterTree();
			return superMakterLsit;
		}
	}

	public void openFolderDown(View view, int size) {
		int toX;
		// The page count rounds up over groups of three: 7 sub-categories give 7 / 3 + 1 = 3, so
		// toX = 3 * 66 = 198, while 6 give 2 and 132.
		int page = size % 3 == 0 ? size / 3 : size / 3 + 1;
		toX = page * 66;
		// The previous value goes in before opening and the new one is read back after, chaining
		// consecutive opens through lastToX.
		mOpenFolder.setToX(lastToX);
		mOpenFolder.openFolderView(view, vBackgroudView, vOpenView, toX, 1);
		lastToX = mOpenFolder.getToX();
	}
	
	private class LoadAdvertTask extends AsyncTask<String, String, List<Advert>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Advert> result) {
			// Runs on the UI thread; a null or empty list makes oFinishLoadAdvert return without
			// changes.
			oFinishLoadAdvert(result);
		}

		@Override
		protected List<Advert> doInBackground(String... params) {
			List<Advert> advertLst = DataService.getAdvertLst(getAreaId(), "0", "3",
					"5","3");
			if (advertLst != null) {
				JETLog.d(tag, "advertLst size=" + advertLst.size());
			}
			return advertLst;
		}
	} 
	
}
