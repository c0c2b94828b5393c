/*
 * Pager adapter that shows image URLs in reusable ImageViews, cycling endlessly when there are two
 * or more. Each position maps to a view and a URL by modulo, and relative URLs get a host chosen
 * by sceneApiType.
 */
package com.garvalin.mobilejet.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommonVpPicAdapter extends PagerAdapter {

	private List<ImageView> imgLst;
	private List<String> strImgUrlLst;
	private boolean hasAppend;
	private ImageLoader instance;
	private DisplayImageOptions vpPicOptions;

	private String tag;
	private int sceneApiType; // 2 指 RYCG_HOST，其余值指 BMFW_HOST

	@Override
	public int getCount() {
		int result = 0;
		if (strImgUrlLst == null || strImgUrlLst != null && strImgUrlLst.size() == 0) {
			result = 0;
		} else if (strImgUrlLst.size() == 1) {
			result = 1;
		} else {
			result = Integer.MAX_VALUE; // 多张图片时无限循环
		}
		return result;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int childCount =((ViewPager) container).getChildCount();
		// The tag holds the position set in instantiateItem and is read only for the log line.
		int deleteViewPosition = (Integer) ((View) object).getTag();
		JETLog.d(tag, "destroyItem,position=" + position + ",deleteViewPosition=" + deleteViewPosition + ",object=" + object);
		// Views are detached only when four or more are attached; below that they stay in the
		// pager.
		if (childCount >= 4) {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three views, position 7 maps to index 1; the same ImageView serves every position
		// with that remainder.
		int addViewIndex = position % imgLst.size();
		ImageView imageView = imgLst.get(addViewIndex);
		imageView.setTag(position);
		// A reused view may still be attached from an earlier position, in which case addView
		// throws; the exception is printed and the view stays where it is.
		try {
			((ViewPager) container).addView(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String imgURL;
		// % binds tighter than ^, so index 0 reads URL 1, index 1 reads URL 0 and index 2 reads
		// URL 1 again.
		if (hasAppend) {
			 // 追加过图片时，按下标奇偶交替取前两个地址
			imgURL = strImgUrlLst.get(addViewIndex%2^1);
		} else {
			imgURL = strImgUrlLst.get(addViewIndex);
		}
		if (imgURL.indexOf("http") == -1) {
			// 相对地址时按场景拼接主机
			if (sceneApiType == 1) {
				instance.displayImage(HttpConn.BMFW_HOST + imgURL, imageView, vpPicOptions);
			} else if (sceneApiType == 2) {
				instance.displayImage(HttpConn.RYCG_HOST + imgURL, imageView, vpPicOptions);
			} else {
				instance.displayImage(HttpConn.BMFW_HOST + imgURL, imageView, vpPicOptions);
			}

		} else {
			instance.displayImage(imgURL, imageView, vpPicOptions);
		}
		return imageView;
	}

}
