/*
 * Pager adapter for a banner of IconLink entries shown in reusable ImageViews, cycling endlessly
 * when there are two or more. Each page gets its entry as the view's tag, an image loaded from
 * that entry, and a click handler that reads the tag and starts UserProtocol with the URL,
 * SxsgActivity or BmfwActivity. It uses the older View-container overloads and keeps no saved
 * state.
 */
package com.garvalin.mobilejet.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garvalin.mobilejet.activity.UserProtocol;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bmfw.activity.BmfwActivity;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ViewPagerAdNewAdapter extends PagerAdapter {

	private List<IconLink> adnews;

	private List<ImageView> imageViews;

	private boolean hasAppend;

	private Context context;

	DisplayImageOptions imageOptions;
	
	@Override
	public int getCount() {
		int result = 0;
		if (imageViews == null || imageViews != null && imageViews.size() == 0) {
			result = 0;
		} else if (imageViews.size() == 1) {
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
	public void destroyItem(View container, int position, Object object) {
		int childCount = ((ViewPager) container).getChildCount();
		// Below four attached children nothing is removed; the view removed is chosen by position
		// modulo the view count, not taken from the passed object.
		if (childCount >= 4) {
			((ViewPager) container).removeView(imageViews.get(position % imageViews.size()));
		}
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// With three views, position 5 maps to index 2 and reuses that ImageView.
		int addViewIndex = position % imageViews.size();
		final ImageView imageView = imageViews.get( addViewIndex);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		final IconLink adNew;
		// Evaluated as (addViewIndex % 2) ^ 1, so index 0 reads entry 1, index 1 reads entry 0 and
		// index 2 reads entry 1.
		if (hasAppend) {
			// 追加过图片时，按下标奇偶交替取前两条数据
			adNew = adnews.get(addViewIndex % 2 ^ 1);
		} else {
			adNew = adnews.get(addViewIndex);
		}
		// The click handler reads the entry back from this tag, so it follows whichever entry the
		// view was last given.
		imageView.setTag(adNew);
		// Adding at index 0 may throw when the reused view is still attached; the exception is
		// printed and the view left in place.
		try {
			((ViewPager) container).addView(imageView,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imageView.getTag() != null)
			ImageLoader.getInstance().displayImage(((IconLink) imageView.getTag()).getImage(), imageView, imageOptions);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IconLink tmpAdNew = (IconLink) v.getTag();
				int project = tmpAdNew.getProject();
				String target = tmpAdNew.getTarget();
				String title = tmpAdNew.getName();
				int type = tmpAdNew.getType();
				// Type 3 opens the target as a URL whatever the project. Otherwise project 1 or 4
				// opens SxsgActivity only for a positive type, project 2 always opens
				// BmfwActivity, and any other project starts nothing.
				if (type == 3) {// URL
					toWebView(title, target);
				} else {
					if (project == 1 || project == 4) {
						if (type > 0) {
							Intent intent = new Intent(context, SxsgActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("project", project);
							intent.putExtra("target", target);
							intent.putExtra("title", title);
							context.startActivity(intent);
						}
					} else if (project == 2) {
						Intent intent = new Intent(context, BmfwActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("target", target);
						intent.putExtra("project", project);
						intent.putExtra("title", title);
						context.startActivity(intent);
					}
				}

				JETLog.d("ViewPagerAdNewAdapter", "arg1=" + position+",project=" + project + ",target=" + target + ",type=" + type + ",title=" + title);
			}
		});
		return imageView;
	}

	public void toWebView(String title, String url) {
		Intent intent = new Intent(context, UserProtocol.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);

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
	public void finishUpdate(View container) {
	}

}
