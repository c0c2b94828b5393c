/*
 * Pages a list of prepared ImageViews, one per IconLink advert, loading each advert's image and
 * wiring a click that opens a fragment chosen by the advert's type. The page count comes from
 * adverts, so imageViews must hold at least that many views in the same order. Each navigation
 * method hides the fragment tagged "home", adds a new fragment to R.id.fg_container under a fixed
 * tag and pushes the transaction onto the back stack under "home". It also records "home" and the
 * new tag in GlobalParam. Saving and restoring state does nothing.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.fragment.AdvertisementFragment;
import com.garvalin.mobilejet.rycg.fragment.GoodsDetailFragment;
import com.garvalin.mobilejet.rycg.fragment.ProductListFragment;
import com.garvalin.mobilejet.rycg.fragment.SecondListFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ViewPagerAdAdapter extends PagerAdapter {

	private List<ImageView> imageViews;
	private List<IconLink> adverts;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private FragmentActivity context;
	DisplayImageOptions imageOptions;

	public ViewPagerAdAdapter(List<ImageView> imageView, List<IconLink> adverts,
			FragmentActivity activity) {
		this.imageViews = imageView;
		this.adverts = adverts;
		this.context = activity;
		// The shared loader is initialised before the ad display options are requested from it.
		InitImageviewConfig.init(this.context, imageLoader);
		imageOptions = InitImageviewConfig.getAdImageOptions(imageLoader);

	}

	/**
	 * The view is removed from the pager but stays in imageViews, so instantiateItem can add it
	 * again later.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the ImageView itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public int getCount() {
		return adverts.size();
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		((ViewPager) container).addView(imageViews.get(position));
		// This is the same view that was just added to the pager.
		ImageView imageView = imageViews.get(position);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// With no image string the view is added without loading anything. A path without "http"
		// is prefixed with RYCG_HOST.
		if (StringUtils.checkStrNotNull(adverts.get(position).image)) {
			if (adverts.get(position).image.indexOf("http") == -1) {
				imageLoader.displayImage(HttpConn.RYCG_HOST
						+ this.adverts.get(position).image, imageView,
						imageOptions);
			} else {
				imageLoader.displayImage(this.adverts.get(position).image,
						imageView, imageOptions);
			}
		}
		// The listener is set again each time the page is created, and the position is captured
		// for the lookup at click time.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IconLink advert = adverts.get(position);
				// An advert without a target ignores clicks, and so does any type other than 5, 6,
				// 2 or 3. Targets are trimmed for types 5 and 6 only.
				if (!StringUtils.checkStrNotNull(advert.target))
					return;
				if (advert.type == 5) {// 商品详情
					toGoodinfo(advert.target.trim());
				} else if (advert.type == 6) {// 商品列表
					toGoodList(advert.target.trim(), advert.name);
				} else if (advert.type == 2) {// 分类列表
					toCategoryList(advert.target, advert.name);
				} else if (advert.type == 3) {// web
					toWebView(advert.target,
							advert.name);
				}

			}
		});

		return imageView;
	}

	/**
	 * Opens the goods detail for the id passed under "productId". A fragment tagged "home" is
	 * expected to be present so it can be hidden.
	 */
	public void toGoodinfo(String goodsId) {
		FragmentManager fm = context.getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("productId", goodsId);
		GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
		info_Fragment.setArguments(bundle);
		info_Fragment.setParentFgTag("home");
		FragmentTransaction bt = fm.beginTransaction();
		bt.hide(fm.findFragmentByTag("home"));
		bt.addToBackStack("home");
		GlobalParam.getInstace().addFgTag("home");
		GlobalParam.getInstace().addFgTag("goodsDetailFragment");
		bt.add(R.id.fg_container, info_Fragment, "goodsDetailFragment").commit();
	}

	/**
	 * Passes the id and title to SecondListFragment under "categoryId" and "title".
	 */
	public void toCategoryList(String cid, String title) {
		FragmentManager fm = context.getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();

		SecondListFragment list = new SecondListFragment();
		list.setParentFgTag("home");
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", cid);
		bundle.putString("title", title);
		list.setArguments(bundle);
		bt.addToBackStack("home");
		GlobalParam.getInstace().addFgTag("home");
		bt.hide(fm.findFragmentByTag("home"));
		GlobalParam.getInstace().addFgTag("list_new");
		bt.add(R.id.fg_container, list, "list_new").commit();

	}

	/**
	 * Same as the category path but opens ProductListFragment and also sends an empty "btntitle".
	 */
	public void toGoodList(String cid, String title) {
		FragmentManager fm = context.getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();

		ProductListFragment list_product = new ProductListFragment();
		list_product.setParentFgTag("home");
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", cid);
		bundle.putString("title", title);
		bundle.putString("btntitle", "");
		list_product.setArguments(bundle);
		bt.addToBackStack("home");
		GlobalParam.getInstace().addFgTag("home");
		bt.hide(fm.findFragmentByTag("home"));
		GlobalParam.getInstace().addFgTag("product_list");
		bt.add(R.id.fg_container, list_product, "product_list").commit();

	}

	/**
	 * Sends the URL, title, an empty "btntitle" and the current user id to AdvertisementFragment.
	 */
	public void toWebView(String url, String title) {
		FragmentManager fm = context.getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();

		AdvertisementFragment list_product = new AdvertisementFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("btntitle", "");
		bundle.putString("user_id", getUid());
		bundle.putString("url", url);
		list_product.setArguments(bundle);
		bt.addToBackStack("home");
		GlobalParam.getInstace().addFgTag("home");
		bt.hide(fm.findFragmentByTag("home"));
		GlobalParam.getInstace().addFgTag("Advertisement");
		bt.add(R.id.fg_container, list_product, "Advertisement").commit();

	}

	/**
	 * Requires the activity's application to be a JETApplication, or the cast throws.
	 */
	private String getUid() {
		return ((JETApplication) context.getApplication()).getUserId_2();
	}
}
