/*
 * Shows a swipeable row of advertisement images in a ViewPager, with one page per IconLink. The
 * caller supplies the ImageView list and the data list in matching order. getCount follows the
 * data list, so the view list needs at least as many entries. Each page view is created by the
 * caller and reused: instantiateItem adds it, loads its picture and wires its click, and
 * destroyItem removes it again.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdvertAdapter extends PagerAdapter {
	private List<IconLink> advert;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<ImageView> imageViews;
	DisplayImageOptions imageOptions;
	private FragmentActivity context;
	
	public AdvertAdapter(List<ImageView> imageViews, List<IconLink> datalst, FragmentActivity context) {
		this.imageViews = imageViews;
		this.advert = datalst;
		this.context = context;
		InitImageviewConfig.init(context, imageLoader);
		imageOptions = InitImageviewConfig.getAdImageOptions(imageLoader);
	}

	@Override
	public int getCount() {
		return advert.size();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(imageViews.get(arg1));
		ImageView img = imageViews.get(arg1);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		DisplayMetrics dm = UIUtils.getDisplayMetrics(context);
		// The height is three sevenths of the screen width, using integer math: a 1080-pixel-wide
		// screen gives 1080*3/7 = 462.
		img.getLayoutParams().height = dm.widthPixels*3/7;
		IconLink advert = this.advert.get(arg1);
		// The tag carries the IconLink so the click listener can read it back from the view it
		// receives.
		img.setTag(advert);
		String imgURL = advert.getImage();
		if (StringUtils.checkStrNotNull(imgURL)) {
			// Any URL containing "http" is used as is. Anything else is treated as a path on
			// RYCG_HOST, so "/ad/1.jpg" becomes RYCG_HOST + "/ad/1.jpg".
			if (imgURL.indexOf("http") == -1) {
				imgURL = HttpConn.RYCG_HOST + imgURL;
			}
			imageLoader.displayImage(imgURL, img, imageOptions);
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context cast at click time requires the adapter to have been built with an
				// SxsgActivity.
				IconLink advert = (IconLink) v.getTag();
				((SxsgActivity)context).baseLinkOnClick(advert, "home");
			}
		});
		return img;
		
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);

	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so restoreState has nothing to read.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
