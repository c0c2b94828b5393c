/*
 * Overlay with a start button in the bottom-left corner. Clicking the button fans the items out
 * along a quarter circle, and clicking again pulls them back. Items sit hidden under the button at
 * the same corner and move only through translation animations. mExpanded is shared state: expand
 * and collapse set it first, and a collapse's end callback hides an item only if no expand has
 * started since. Clicking an item collapses the menu, then reports the item and its index.
 */
package com.garvalin.mobilejet.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Path 式展开菜单：左下角一个开始按钮，点它各项沿四分之一圆弧（从正上到正右）弹出，再点收回；
 * 点某一项先收回再回调。布局里宜铺满内容区并置于其上层。
 */
public class PathView extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private static final int DURATION = 300;

	private ImageButton mStartMenu;
	private View[] mItems = new View[0];
	private boolean mExpanded;
	private OnItemClickListener mListener;
	private int mItemSize;

	public PathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemSize = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setStartMenu(ImageButton startMenu) {
		if (mStartMenu != null) {
			removeView(mStartMenu);
		}
		mStartMenu = startMenu;
		// Button and items are all 48dp squares anchored to the bottom-left corner.
		addView(startMenu, new LayoutParams(mItemSize, mItemSize, Gravity.LEFT | Gravity.BOTTOM));
		startMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExpanded) {
					collapse();
				} else {
					expand();
				}
			}
		});
	}

	/** resIds 依次（循环）作各项的背景 */
	public void setItems(View[] items, int[] resIds, Context context) {
		for (View item : mItems) {
			removeView(item);
		}
		mItems = items;
		mExpanded = false;
		for (int i = 0; i < items.length; i++) {
			final View item = items[i];
			final int position = i;
			// Backgrounds cycle through resIds, so with 3 items and 2 ids, item 2 gets resIds[0].
			// An empty array leaves the backgrounds unchanged.
			if (resIds.length > 0) {
				item.setBackgroundResource(resIds[i % resIds.length]);
			}
			item.setVisibility(View.GONE);
			// 放在开始按钮之下
			addView(item, 0, new LayoutParams(mItemSize, mItemSize, Gravity.LEFT | Gravity.BOTTOM));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					collapse();
					if (mListener != null) {
						mListener.onItemClick(item, position);
					}
				}
			});
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	private void expand() {
		mExpanded = true;
		int n = mItems.length;
		// 半径保证相邻两项不重叠
		double radius = Math.max(2 * mItemSize, 1.2 * mItemSize * Math.max(1, n - 1) / (Math.PI / 2));
		for (int i = 0; i < n; i++) {
			// Angles spread evenly from 0, straight up, to pi/2, straight right; a single item
			// sits at 45 degrees.
			double angle = n == 1 ? Math.PI / 4 : Math.PI / 2 * i / (n - 1);
			View item = mItems[i];
			item.setVisibility(View.VISIBLE);
			// The listener is cleared because ViewPropertyAnimator keeps it for later animations.
			// The sine gives the rightward x offset, and the negative cosine moves the item up.
			item.animate().setListener(null).translationX((float) (radius * Math.sin(angle)))
					.translationY((float) (-radius * Math.cos(angle))).setDuration(DURATION);
		}
		if (mStartMenu != null) {
			// The button turns 45 degrees while open and back to 0 on collapse.
			mStartMenu.animate().rotation(45).setDuration(DURATION);
		}
	}

	private void collapse() {
		mExpanded = false;
		for (final View item : mItems) {
			item.animate().translationX(0).translationY(0).setDuration(DURATION)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Checked at the end because an expand may have started during the
							// collapse animation.
							if (!mExpanded) {
								item.setVisibility(View.GONE);
							}
						}
					});
		}
		if (mStartMenu != null) {
			mStartMenu.animate().rotation(0).setDuration(DURATION);
		}
	}
}
