/*
 * Subclasses build each page in newView from a data index; this class turns pager positions into
 * that index and adds or removes the page views in the container.
 */
package com.garvalin.mobilejet.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 循环翻页的 ViewPager 适配器：两项以上时页数取 Integer.MAX_VALUE，第 n 页显示 mData 的第 n % size 项，
 * 每页由子类的 newView 新建。
 */
public abstract class AbstractViewPagerAdapter<T> extends PagerAdapter {

	protected Context mContext;
	protected List<T> mData;

	public AbstractViewPagerAdapter(List<T> datas, Context context) {
		mData = datas;
		mContext = context;
	}

	/** position 为数据下标（0..size-1） */
	public abstract View newView(int position);

	@Override
	public int getCount() {
		// With 0 or 1 items the real size is used, so a lone page does not loop.
		return mData.size() > 1 ? Integer.MAX_VALUE : mData.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: position 7 with 3 items shows item 1; no view is cached here, so each call
		// builds a new one.
		View view = newView(position % mData.size());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
