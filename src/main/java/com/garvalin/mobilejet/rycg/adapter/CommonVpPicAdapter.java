/*
 * Backs a ViewPager with one ImageView per image URL: the constructor builds all the views up
 * front from the URL list, and instantiateItem attaches the view for a position and has the shared
 * ImageLoader load its image into it. A relative URL gets a host chosen by sceneApiType, while an
 * absolute one is used as is, and both get the same 450x450 resize query. Pages are matched by
 * identity, so the object returned for a position is the view itself.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommonVpPicAdapter extends PagerAdapter {
	private String tag = CommonVpPicAdapter.class.getSimpleName();
	private List<ImageView> imgLst;
	private List<String> strImgUrlLst;
	private Context context;
	private ImageLoader instance = ImageLoader.getInstance();
	private DisplayImageOptions vpPicOptions;
	/**
	 * Chooses the host for relative URLs: 2 uses RYCG_HOST, and 1 or any other value uses
	 * BMFW_HOST.
	 */
	private int sceneApiType = 0;

	public CommonVpPicAdapter(Context context, List<String> strImgUrlLst,
			DisplayImageOptions vpPicOptions, int sceneApiType) {
		this.context = context;
		this.vpPicOptions = vpPicOptions;
		this.sceneApiType = sceneApiType;
		setImgUrlLst(strImgUrlLst);
	}

	/**
	 * A null list becomes an empty list, so getCount returns 0. Otherwise the list is kept and one
	 * full-width FIT_XY ImageView is made per URL, so with a non-null context imgLst index i
	 * matches URL i.
	 */
	private void setImgUrlLst(List<String> strImgUrlLst) {
		if (strImgUrlLst != null) {
			this.strImgUrlLst = strImgUrlLst;
			int count = strImgUrlLst.size();

			imgLst = new ArrayList<ImageView>(count);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < count; i++) {
				if (context != null) {
					ImageView oneImageView = new ImageView(context);
					oneImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					oneImageView.setLayoutParams(params);
					imgLst.add(oneImageView);
				}
			}
		} else {
			this.strImgUrlLst = new ArrayList<String>(1);
		}
	}

	@Override
	public int getCount() {
		return strImgUrlLst == null ? 0 : strImgUrlLst.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imgLst.get(position);
		imageView.setTag(position);
		// Views come from imgLst and are not created per call. addView throws if the view still
		// has a parent; that exception is logged and the image load still runs.
		try {
			((ViewPager) container).addView(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String imgURL = strImgUrlLst.get(position);
		if (StringUtils.checkStrNotNull(imgURL)) {
			// A URL with no "http" anywhere in it counts as relative. For example, "/img/a.jpg"
			// with sceneApiType 2 loads RYCG_HOST + "/img/a.jpg?imageView/1/w/450/h/450".
			if (imgURL.indexOf("http") == -1) {
				if (sceneApiType == 1) {
					instance.displayImage(HttpConn.BMFW_HOST + imgURL
							+ "?imageView/1/w/450/h/450", imageView,
							vpPicOptions);
				} else if (sceneApiType == 2) {
					instance.displayImage(HttpConn.RYCG_HOST + imgURL
							+ "?imageView/1/w/450/h/450", imageView,
							vpPicOptions);
				} else {
					instance.displayImage(HttpConn.BMFW_HOST + imgURL
							+ "?imageView/1/w/450/h/450", imageView,
							vpPicOptions);
				}
			} else {
				instance.displayImage(imgURL + "?imageView/1/w/450/h/450",
						imageView, vpPicOptions);
			}

		}
		// isViewFromObject's identity check and destroyItem's removeView both expect the returned
		// object to be this view.
		return imageView;
	}
}
