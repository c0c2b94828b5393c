/*
 * ViewPager that can fade registered pages by their distance from the current scroll position. The
 * fadeEnabled XML attribute turns fading on and defaults to off. Pages are registered by position
 * through setObjectForPosition, and each scroll step updates their alpha.
 */
package com.garvalin.mobilejet.widget.jazzyviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.garvalin.mobilejet.R;

import java.util.HashMap;

/**
 * ViewPager 的标准翻页效果；fadeEnabled 为 true 时，登记过的页面随离开中心的距离淡出。
 */
public class JazzyViewPager extends ViewPager {

	private boolean mFadeEnabled;
	/**
	 * Keyed by page position, so a later registration for the same position replaces the earlier
	 * one.
	 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		mFadeEnabled = ta.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		ta.recycle();
	}

	/** 登记某一位置的页面视图，翻页效果作用于登记过的页面 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// Zero width would make the division below meaningless.
		if (!mFadeEnabled || getWidth() == 0) {
			return;
		}
		for (Object obj : mObjs.values()) {
			View page = (View) obj;
			// Pages not currently attached to this pager are skipped.
			if (page.getParent() == this) {
				// Distance is measured in page widths: width 1000, page left 1000 and scrollX 400
				// give 0.6, so alpha is 0.4.
				float distance = Math.abs(page.getLeft() - getScrollX()) / (float) getWidth();
				page.setAlpha(Math.max(0f, 1f - distance));
			}
		}
	}
}
