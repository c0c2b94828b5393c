/*
 * List view with a pull-down header and a pull-up footer, both built in code. The header's inner
 * container grows in height from 0 as the user drags, and the footer's bottom margin grows when
 * pulling at the end. On release, a header taller than its full height starts a refresh, and a
 * footer margin past the load threshold starts loading. The owner ends each with stopRefresh or
 * stopLoadMore. One Scroller animates either value, and mScrollHeader selects which one
 * computeScroll writes.
 */
package com.garvalin.mobilejet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点底栏）加载更多的 ListView。表头占第 0 行，数据从第 1 行起。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLL_DURATION = 400;
	/**
	 * Drag damping: 90 px of finger movement changes the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture baseline has been set yet.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private boolean mScrollHeader;
	private float density;

	// 下拉表头：mHeaderContent 的高度随下拉变化，内容固定贴底
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private boolean mPullRefreshing;

	// 底栏：上拉时底边距变大
	private TextView mFooterHint;
	/**
	 * Footer margin that a release must exceed to start loading, 50dp in pixels.
	 */
	private int mPullLoadDelta;
	private boolean mPullLoadEnable;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		mScroller = new Scroller(context);
		mHeaderHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);

		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		row.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding((int) (10 * density), 0, 0, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		texts.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderTime);
		row.addView(texts);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.BOTTOM);
		// The row has a fixed full height inside a bottom-gravity container, so as the container
		// grows, the bottom of the row appears first.
		mHeaderContent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		LinearLayout header = new LinearLayout(context);
		// The container starts at height 0, so the header is invisible until pulled.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// As the first header, it takes list position 0, which the drag checks test.
		addHeaderView(header);

		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density)));
		addFooterView(footer);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否显示底栏、允许加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Disabling also clears any leftover pull margin.
		if (!enable) {
			setFooterBottom(0);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			mHeaderProgress.setVisibility(View.GONE);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// Only the text changes here; the footer margin was already animated back on release.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	private void startLoadMore() {
		// The guard stops a second onLoadMore while one is pending, whether it came from a click
		// or a pull.
		if (mPullLoadEnable && !mPullLoading) {
			mPullLoading = true;
			mFooterHint.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private int getHeaderVisible() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisible(int height) {
		// Clamped at 0; changing the layout param and requesting layout is what shows the new
		// height.
		mHeaderContent.getLayoutParams().height = Math.max(0, height);
		mHeaderContent.requestLayout();
	}

	private int getFooterBottom() {
		return ((LinearLayout.LayoutParams) mFooterHint.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottom(int bottom) {
		((LinearLayout.LayoutParams) mFooterHint.getLayoutParams()).bottomMargin = Math.max(0, bottom);
		mFooterHint.requestLayout();
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisible();
		// 刷新中停在表头全高处，否则收起
		int target = mPullRefreshing ? Math.min(height, mHeaderHeight) : 0;
		if (height != target) {
			mScrollHeader = true;
			mScroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
			invalidate();
		}
	}

	private void resetFooterBottom() {
		int bottom = getFooterBottom();
		if (bottom > 0) {
			mScrollHeader = false;
			mScroller.startScroll(0, bottom, 0, -bottom, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets a baseline when the first event seen is a MOVE without a DOWN before it.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header dragging applies only while position 0 shows and the header is already open
			// or the finger moves down; moving back up shrinks it.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisible() > 0 || deltaY > 0)) {
				setHeaderVisible(getHeaderVisible() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					mHeaderHint.setText(getHeaderVisible() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				}
				// Keeps the list pinned to the top so the rows do not scroll while the header is
				// resized.
				setSelection(0);
			} else if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottom() > 0 || deltaY < 0)) {
				// Upward movement gives a negative delta, so negating it grows the footer margin.
				setFooterBottom(getFooterBottom() + (int) (-deltaY / OFFSET_RADIO));
				if (!mPullLoading) {
					mFooterHint.setText(getFooterBottom() > mPullLoadDelta ? "松开载入更多" : "查看更多");
				}
			}
			break;
		default:
			// Every other action, including UP and CANCEL, ends the gesture and settles the header
			// or footer.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderVisible() > 0) {
				// A refresh starts only once per pull; releases during a refresh just reset the
				// header height.
				if (!mPullRefreshing && getHeaderVisible() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					mHeaderProgress.setVisibility(View.VISIBLE);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getFooterBottom() > 0) {
				if (getFooterBottom() > mPullLoadDelta) {
					startLoadMore();
				} else if (!mPullLoading) {
					mFooterHint.setText("查看更多");
				}
				resetFooterBottom();
			}
			break;
		}
		// The base ListView still gets every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollHeader) {
				setHeaderVisible(mScroller.getCurrY());
			} else {
				setFooterBottom(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
