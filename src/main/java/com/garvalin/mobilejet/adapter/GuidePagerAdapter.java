/*
 * Pager adapter over a fixed list of views, one page per view, added and removed by position; a
 * null list gives zero pages.
 */
package com.garvalin.mobilejet.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter{

	private List<View> views;
	
	public GuidePagerAdapter(List<View> views){
		setViews(views);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position rather than by the passed object, which matches because each
		// position has its own view.
		View view = views.get(position);
		((ViewPager) container).removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// -1 for both sides is MATCH_PARENT, so each page fills the pager.
		ViewGroup.LayoutParams  paramsChild = new ViewGroup.LayoutParams(-1, -1);
		((ViewPager) container).addView(view, paramsChild);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}
	
	private void setViews(List<View> _views) {
		if (_views == null) {
			views = new ArrayList<View>(1);
		} else {
			views = _views;
		}
	}
	

}
