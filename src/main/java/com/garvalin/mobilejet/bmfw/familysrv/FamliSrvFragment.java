/*
 * Renders a store's family-service home screen. onCreateView reads the launch extras, sizes a
 * banner and a category grid from the screen width, and wires the listeners. It then starts three
 * independent loads: the banner list on a plain thread that reports back through a Handler, and
 * the home data and the system notice through AsyncTasks. Each result is applied on the UI thread:
 * banners fill or hide the advert widget, home data fills the category grid and the recommendation
 * rows, and the notice shows or hides a bar. Taps push a child fragment into R.id.fl_familysrv,
 * hiding this one, adding the transaction to the back stack as "home" and recording the child's
 * tag in BmfwMemData.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Category;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bean.TitleIconItems;
import com.garvalin.mobilejet.bmfw.adapter.CategoryVerticalAdapter;
import com.garvalin.mobilejet.bmfw.adapter.GoodsRecommAdapter;
import com.garvalin.mobilejet.bmfw.bean.CategoryGoods;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.fragment.ProductUrlFragment;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.widget.AdvertWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Home fragment whose banner auto-scroll is tied to its visibility; it is hidden, not removed,
 * while child pages are shown.
 */
public class FamliSrvFragment  extends BaseFragment{
	
	private Button btnBack;
	private Button btnAdvisory;
	private TextView tv;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    //UIL 图片options
    private DisplayImageOptions  moreIconOptions;
    
    /**
     * Store id from the "target" extra; it is passed to the home-data request and to every
     * goods-list and category page opened from here.
     */
    private String storeId;
    /**
     * Project number from the launch intent, default 2; sent as a string with the notice request.
     */
    private int project;
    private ScrollView scrollView;
	private AdvertWidget advWidget;
	/**
	 * Banner size in pixels, computed once in setAdvertGdvWH and passed to the advert widget when
	 * banners arrive.
	 */
	private int advWidth;
	private int advHeight;
	/**
	 * Pixel width shared by each recommendation grid column and each recommended goods image.
	 */
	private int columnWidth;
	private GridView gdvCategory;
	private int cateIconWidth;
	private CategoryVerticalAdapter categoryAdapter;
	private LinearLayout llRecomm;
	private Handler advtNtfHandler;
	private List<IconLink> advertDatas;
	/**
	 * Banner slot requested from the server; -1 when the intent lacks "bannerPosition".
	 */
	private int bannerPosition;
	/**
	 * Set from the home data; stays null until that data arrives, and while it is null the call
	 * button does nothing.
	 */
	private String storeTel;
	private LinearLayout llNotice;
	private TextView tvNotice;
	private RelativeLayout rlToMyOrders;
	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public FamliSrvFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.famlisrv_home_layout, container,false);
		btnBack = (Button) view.findViewById(R.id.btn_left);
		btnBack.setVisibility(View.VISIBLE);
		tv = (TextView) view.findViewById(R.id.tv_title_text);
		btnAdvisory = (Button) view.findViewById(R.id.btn_right);
		btnAdvisory.setVisibility(View.VISIBLE);
		
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		advWidget = (AdvertWidget) view.findViewById(R.id.advWidget);
		llNotice = (LinearLayout) view.findViewById(R.id.llNotice);
		tvNotice = (TextView) view.findViewById(R.id.tvNotice);
		gdvCategory = (GridView) view.findViewById(R.id.gdvCategory);
		llRecomm = (LinearLayout) view.findViewById(R.id.llRecomm);
		
		rlToMyOrders = (RelativeLayout) view.findViewById(R.id.rlToMyOrders);
		
		// The order matters. preInit must fill storeId, project and bannerPosition before the
		// loads start. setAdvertGdvWH must create categoryAdapter and columnWidth before home data
		// is applied. addListener must create the Handler and the recommendation listeners before
		// any result comes back.
		preInit();
		setAdvertGdvWH();
		addListener();
		(new GetAdverLstThread()).start();
		new 	LoadHomeDataTask().execute("");
		loadNotice();
		return view;
		
	}
	
	private void setAdvertGdvWH()
	{
		DisplayMetrics dm = this.attachActivity.getResources().getDisplayMetrics();
		advWidth = dm.widthPixels;
		// Keeps a 320:90 banner ratio with integer division, e.g. a width of 1080 gives
		// 1080*90/320 = 303.
		advHeight= advWidth*90/320;
		ViewGroup.LayoutParams advParams = advWidget.getLayoutParams();
		advParams.width = advWidth;
		advParams.height = advHeight;
		advWidget.setLayoutParams(advParams);
		// Splits the width minus a 34dp margin into three columns; if dip2px returns 102 for 34dp,
		// a width of 1080 gives (1080-102)/3 = 326.
		columnWidth = (advWidth -DensityUtil.dip2px(this.attachActivity, 34))/3;
		// The category grid uses the full width divided by three, not columnWidth, e.g. 360 for
		// 1080.
		gdvCategory.setColumnWidth(advWidth/3);
		cateIconWidth = DensityUtil.dip2px(this.attachActivity, 44);
		// The adapter starts with no data; onFinishLoadHomeData supplies the categories later.
		categoryAdapter = new CategoryVerticalAdapter(null,this.attachActivity);
		categoryAdapter.setImageWidthHeight(cateIconWidth,cateIconWidth);
		gdvCategory.setAdapter(categoryAdapter);
		
	}
	
	private void oFinishLoadAdvert()
	{
		// A null or empty banner list hides the widget, so no blank space remains.
		if(advertDatas != null && advertDatas.size() != 0 )
		{
			advWidget.setVisibility(View.VISIBLE);
			advWidget.setAdvertDatas(advertDatas, advWidth, advHeight);
		}
		else
		{
			advWidget.setVisibility(View.GONE);
		}
	}
	private void loadNotice()
	{
		LoadNoticeTask loadNoticeTask = new LoadNoticeTask();
		loadNoticeTask.execute("");
		
	}
	
	/**
	 * The URL and the title travel in the arguments under the Intent.EXTRA_HTML_TEXT and
	 * EXTRA_TITLE keys. Pressing back pops this transaction, which removes the child and shows
	 * this fragment again.
	 */
	private void toWebViewURLPage(String url,String title)
	{
     	FragmentManager fm = getActivity().getSupportFragmentManager(); 
     	FragmentTransaction bt = fm.beginTransaction();
     	ProductUrlFragment produturl = new ProductUrlFragment();
     	Bundle args = new Bundle();

     	args.putString(Intent.EXTRA_HTML_TEXT, url);
     	args.putString(Intent.EXTRA_TITLE, title);
     	produturl.setArguments(args );
     	produturl.setParentFgTag("home");
     	bt.hide(this);
     	bt.addToBackStack("home");
     	BmfwMemData.getInstance().addFgTag("productUrl");
      	bt.add(R.id.fl_familysrv,produturl,"productUrl").commit();
	}
	
	private void toProdDetailPage(String productId,String goodsName)
	{
		// A null product id opens nothing; the title argument is set only when a name is given.
		if (productId != null  )
		{
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			final Bundle bundle = new Bundle();
			bundle.putString("productId",productId );
			if(goodsName != null )
			{
				bundle.putString("title", goodsName);
			}
			
			FamliSrvGoodsDetailFragment info_Fragment =new FamliSrvGoodsDetailFragment();
			info_Fragment.setArguments(bundle);
			info_Fragment.setParentFgTag("home");
			FragmentTransaction bt = fragmentManager.beginTransaction();
			bt.addToBackStack("home");
			bt.hide(this);
			BmfwMemData.getInstance().addFgTag("goodsDetailFragment");
			bt.add(R.id.fl_familysrv,info_Fragment,"goodsDetailFragment").commit();
		}
	}
	
	private void toShopCategoryFragment(String cateId, String title)
	{
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction bt = fragmentManager.beginTransaction();
        FamliSrvShopCategoryFragment shopCategoryFg = new FamliSrvShopCategoryFragment();
        // 触发地在首页
        shopCategoryFg.setParentFgTag("home");
        Bundle bundle = new Bundle();
        // categoryId and title are added only when non-blank, so the "more" entry opens the
        // category page without a category. storeId is always added, even when null.
        if(StringUtils.checkStrNotNull(cateId))
        {
        	bundle.putString("categoryId", cateId);
        }
        bundle.putString("storeId", storeId);
        if(StringUtils.checkStrNotNull(title))
        {
        	bundle.putString("title", title);
        }
        shopCategoryFg.setArguments(bundle);
        bt.addToBackStack("home");
        BmfwMemData.getInstance().addFgTag("shopCategoryFragment");
        bt.hide(this);
        bt.add(R.id.fl_familysrv,shopCategoryFg,"shopCategoryFragment").commit();
	}
	
	private void toGoodList(String cid,String title)
	{
		// A null category id is ignored. A null title is still stored, and the recommendation
		// "more" link passes "0" as the id.
		if(cid !=null )
		{
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction bt = fragmentManager.beginTransaction();
			FamliSrvGoodsLstFragment list_product = new FamliSrvGoodsLstFragment();
			list_product.setParentFgTag("home");
			final Bundle bundle = new Bundle();
			bundle.putString("categoryId",cid );
			bundle.putString("title", title);
			bundle.putString("storeId", storeId);
			list_product.setArguments(bundle);
			bt.addToBackStack("home");
			BmfwMemData.getInstance().addFgTag("goodsLstFragment");
			bt.hide(this);
			bt.add(R.id.fl_familysrv,list_product,"goodsLstFragment").commit();
		}
	}
	
	private void toMyPreOrders()
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fragmentManager.beginTransaction();
		FamliSrvOrdersFragment list_product = new FamliSrvOrdersFragment();
		list_product.setParentFgTag("home");
		bt.addToBackStack("home");
		BmfwMemData.getInstance().addFgTag("myorders");
		bt.hide(this);
		bt.add(R.id.fl_familysrv,list_product,"myorders").commit();
	}

	@Override
	protected void advertOnClick(IconLink ik) {
		if(ik != null )
		{
			// The banner type selects the page and target is read per type: 2 is a category id, 3
			// is a web URL, 5 is a product id and 6 is a goods-list category id. Any other type
			// does nothing.
			switch(ik.type )
			{
			case 2:
				toShopCategoryFragment(ik.target,ik.name);
				break;
			case 3:
	     		String url = ik.target;
	     		toWebViewURLPage(url,ik.name);
				break;
			case 5:
				toProdDetailPage(ik.target,ik.name);
				break;
			case 6:
				toGoodList(ik.target,ik.name);
				break;
			}
		}

	}

	private void preInit()
	{
		Intent argsIntent =this.attachActivity.getIntent();
		// Defaults apply when extras are absent: project 2, bannerPosition -1, and a null storeId.
		project = argsIntent.getIntExtra("project", 2);
		storeId = argsIntent.getStringExtra("target");
		bannerPosition = argsIntent.getIntExtra("bannerPosition", -1);
		String extrTitle = argsIntent.getStringExtra("title");
        inflater = LayoutInflater.from(this.attachActivity);
        imageLoader = ImageLoader.getInstance();
        moreIconOptions = InitImageviewConfig.getImageOptions();

		// When no title is passed, the title falls back to the familysrv_frame_title string
		// resource.
		if(!StringUtils.checkStrNotNull(extrTitle) )
		{
			if(this.attachActivity.getResources() != null  )
			{
				extrTitle = this.attachActivity.getResources().getString(R.string.familysrv_frame_title);
			}
		}
		
		if( extrTitle != null )
		{
			tv.setText(extrTitle);
		}
		
	}

	

	private void addListener()
	{
		// Created on the UI thread here, so handleMessage runs there and can touch views. The
		// message content is ignored; the banner list itself is read from the advertDatas field.
		advtNtfHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				
				oFinishLoadAdvert();
			}
			
		};
		
		btnBack.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
			
		});
		btnAdvisory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialStoreTel();
			}
		});
			
		advWidget.setOnItemClickListener(new AdvertWidget.AdvertOnClickListener() 
		{

			@Override
			public void onClick(IconLink iconLink) {
				advertOnClick(iconLink);
			}
			
		});
		
		gdvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				Category category = categoryAdapter.getItem(position);
				if(category !=null )
				{
					
				 // A category with a non-blank id opens its goods list. A blank id marks the
				 // "more" cell and opens the full category page instead.
				 if(category.cate_id != null && !"".equals(category.cate_id.trim()) ) //转到商品列表
				 {
					 toGoodList(category.cate_id,category.cate_name);
				 }
				 else  //转到分类
				 {
					toShopCategoryFragment(null,"更多");
				 }
				}
			}

		});
		
		recommItemListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The adapter is read from the clicked grid, so one listener serves every
				// recommendation row.
				GoodsRecommAdapter recommAdapter = (GoodsRecommAdapter) parent.getAdapter();
				Goods item = recommAdapter.getItem(position);
				toProdDetailPage(item.goods_id,item.goods_name);
			}
		};
		
		recommMoreListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 //转到推荐列表
				 toGoodList("0","推荐套餐");
			}
		};
		
		rlToMyOrders.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the orders page only when checkHasLogin() returns true; otherwise the tap
				// does nothing here.
				if(checkHasLogin())
				{
					toMyPreOrders();
				}
				
			}
		});
		
	}
	/**
	 * Assigned in addListener and shared by all rows that fillRecommGoods builds, so both must be
	 * set before home data is applied.
	 */
	private View.OnClickListener recommMoreListener;
	private AdapterView.OnItemClickListener recommItemListener;

	private void fillRecommGoods( List<TitleIconItems<Goods>> bundles)
	{
			// Clearing first lets a second fill replace the rows instead of adding duplicates.
			llRecomm.removeAllViews();
			if(bundles != null && bundles.size() > 0 )
			{
				llRecomm.setVisibility(View.VISIBLE);
				int bundleSize = bundles.size();
				for(int i =0; i < bundleSize; i++)
				{
					TitleIconItems<Goods> titleIconItem = bundles.get(i);
					List<Goods> goodsLst = titleIconItem.items;
					// Bundles with null or empty item lists get no row.
					if(goodsLst == null )
					{
						continue;
					}
					int goodsSize = goodsLst.size();
					if(goodsSize == 0 )
					{
						continue;
					}
					LinearLayout item = (LinearLayout) inflater.inflate(R.layout.famlisrv_rec_homepage,llRecomm,false);
					llRecomm.addView(item);
					ImageView ivRecomm = (ImageView) item.findViewById(R.id.ivRecomm);
					TextView tvRecommTitle = (TextView) item.findViewById(R.id.tvRecommTitle);
					TextView tvGoodsMore = (TextView) item.findViewById(R.id.tvGoodsMore);
					GridView gdvRecomData = (GridView) item.findViewById(R.id.gdvRecomData);
					gdvRecomData.setColumnWidth(columnWidth);
					if(StringUtils.checkStrNotNull(titleIconItem.icon))
					{
						imageLoader.displayImage(titleIconItem.icon,ivRecomm,moreIconOptions);
					}
					if(titleIconItem.title != null )
					{
						tvRecommTitle.setText(titleIconItem.title);
					}
					tvGoodsMore.setVisibility(View.VISIBLE);
					//只取前3条,小于3条情况小于3条数目
					GoodsRecommAdapter recommGoodsAdapter;
					// Each row shows at most three goods: a bundle of 5 shows the first 3 through
					// a subList view of the list, and a bundle of 2 shows both.
					if(goodsSize >= 3)
					{
						 recommGoodsAdapter = new GoodsRecommAdapter(goodsLst.subList(0, 3),this.attachActivity);
					}
					else
					{
						recommGoodsAdapter = new GoodsRecommAdapter(goodsLst,this.attachActivity);
					}
					recommGoodsAdapter.setImageWidthHeight(columnWidth,columnWidth);
					gdvRecomData.setAdapter(recommGoodsAdapter);
					//设置监听
					gdvRecomData.setOnItemClickListener(recommItemListener);
					tvGoodsMore.setOnClickListener(recommMoreListener);
				}
			}
			else
			{
				llRecomm.setVisibility(View.GONE);
			}
	}
	
	private void onFinishLoadHomeData(CategoryGoods result)
	{
		// On a failed load only the recommendation area is hidden; the category grid keeps its
		// current state.
		if(result == null )
		{
			llRecomm.setVisibility(View.GONE);
		}
		else
		{
				// storeTel is replaced even when the new value is null, which turns off dialing.
				storeTel = result.storeTel;
				saveStoreTel(result.storeTel); //默认店铺电话保存
				// An empty or null category list leaves the adapter unchanged.
				if(result.categoryList != null && result.categoryList.size() > 0)
				{
					categoryAdapter.setCategoryLst(result.categoryList);
				}
				fillRecommGoods(result.bundles);
		}
	}
	
	

	private void dialStoreTel()
	{
		if(storeTel != null)
		{
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+storeTel));
		    	startActivity(intent);
		}
	}
	
	//保存storeTel到sp文件中
	private void saveStoreTel(String storeTel)
	{
		// Only numbers made entirely of digits are saved, so a value such as "021-1234" is not
		// stored. commit() writes synchronously on the calling thread.
		if(attachActivity != null && storeTel != null && TextUtils.isDigitsOnly(storeTel))
		{
			SharedPreferences appPrefer = PreferenceManager.getDefaultSharedPreferences(attachActivity.getApplicationContext());
			appPrefer.edit().putString("famlisrvStoreTel", storeTel).commit();
		}
	}
	private void onFinishLoadNotice(String notice)
	{
			// A null or blank notice hides the notice bar.
			if(StringUtils.checkStrNotNull(notice) )
			{
				llNotice.setVisibility(View.VISIBLE);
				tvNotice.setText(notice);
			}
			else
			{
				llNotice.setVisibility(View.GONE);
			}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the banner after onStop halted it, and scrolls the page back to the top.
		advWidget.startAutoScroll();
		if(scrollView != null )
		{
			scrollView.scrollTo(0,0);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each navigation method calls hide(this), which arrives here with hidden=true and stops
		// the banner. Popping the back stack shows the fragment again, which restarts scrolling
		// and resets the scroll position.
		if(hidden)
		{
			advWidget.stopScroll();
		}
		else
		{
			advWidget.startAutoScroll();
			if(scrollView != null )
			{
				scrollView.scrollTo(0,0);
			}
		}
		JETLog.d("FamilySrvFragment", "hidden=" + hidden);
	}
	
	@Override
	public void onStop() {
		// Scrolling stops before super.onStop so the banner does not keep running while the
		// fragment is off screen.
		advWidget.stopScroll();
		super.onStop();
	}

	class GetAdverLstThread extends Thread
	{

		@Override
		public void run() {
			// Runs off the UI thread, writes the shared field and then posts what=1 so the Handler
			// applies the field on the UI thread. bannerPosition goes out as text, e.g. -1 becomes
			// "-1".
			advertDatas = DataService.getBanners(Integer.toString(bannerPosition), attachActivity);
			Message.obtain(advtNtfHandler, 1).sendToTarget();
		}
		
	}
	/**
	 * use to load homepage data and analyze
	 */
	private final class LoadHomeDataTask extends
		AsyncTask<String, Void, CategoryGoods> {
		
		@Override
		protected void onPreExecute() {
			// The progress dialog covers only the home-data load; the banner and notice loads show
			// none.
			showProgressDialog();
	}
	
	@Override
	protected CategoryGoods doInBackground(String... params) {
		// This is the DataService from the bmfw.service package, not the imported
		// com.garvalin.mobilejet.service one used for banners and notices.
		CategoryGoods categoryGoods = com.garvalin.mobilejet.bmfw.service.DataService.getFamliSrvHomeData(storeId,attachActivity);
		return categoryGoods;
		
	}
	
	@Override
	protected void onPostExecute(CategoryGoods result) {
		// The data is applied before the dialog is dismissed, so the screen is already filled when
		// it closes.
		onFinishLoadHomeData(result);
		dismissProgressDialog();
	}
	}
	
	private final class LoadNoticeTask extends 
	AsyncTask<String, Void, String> {
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		// project is sent as text, e.g. the default 2 becomes "2". The result, possibly null, goes
		// straight to onFinishLoadNotice.
		return DataService.getSystemNotice(Integer.toString(project),attachActivity);
		
	  }
	
	@Override
	protected void onPostExecute(String result) {
		onFinishLoadNotice(result);
	}

	}

	
	
}
