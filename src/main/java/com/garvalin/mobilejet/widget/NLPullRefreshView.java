/*
 * Vertical container that hides a refresh bar above its content by giving the bar a negative top
 * margin equal to its height. When the second child is scrolled to its top, a downward drag is
 * intercepted and moves that margin by half the finger distance. Releasing with the margin above
 * zero starts a refresh and calls the listener. The bar then stays open, and touches go to the
 * base handler, until finishRefresh animates it away. One Scroller drives both animations, and
 * computeScroll writes its current value into the header's margin.
 */
package com.garvalin.mobilejet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新容器（竖向 LinearLayout）：顶部藏着一条刷新栏，布局里的内容（ScrollView、列表等）
 * 滚到顶时再下拉即拉出刷新栏，越过栏高松手开始刷新，刷新完由调用方 finishRefresh 收起。
 */
public class NLPullRefreshView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(NLPullRefreshView view);
	}

	private RefreshListener mListener;
	private View mHeader;
	private TextView mHint;
	private ProgressBar mProgress;
	/**
	 * Bar height, 60dp in pixels, which is also the size of the hidden margin; at density 2 this
	 * is 120 px, so the bar starts at margin -120.
	 */
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mLastY;
	private boolean mRefreshing;
	private Scroller mScroller;

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(View.GONE);
		header.addView(mProgress);
		mHint = new TextView(context);
		mHint.setText("下拉刷新");
		mHint.setPadding(mHeaderHeight / 6, 0, 0, 0);
		header.addView(mHint);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// The header is added in the constructor, before any children from the layout file, so it
		// is child 0 and the content is child 1.
		lp.topMargin = -mHeaderHeight;
		addView(header, lp);
		mHeader = header;
	}

	public void setRefreshListener(RefreshListener listener) {
		mListener = listener;
	}

	/** 刷新完毕，收起刷新栏 */
	public void finishRefresh() {
		mRefreshing = false;
		mHint.setText("下拉刷新");
		mProgress.setVisibility(View.GONE);
		animateTopMargin(-mHeaderHeight);
	}

	private int getTopMargin() {
		return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
	}

	private void setTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = topMargin;
		mHeader.setLayoutParams(lp);
	}

	private void animateTopMargin(int to) {
		int from = getTopMargin();
		// Moves the margin from its current value to the target over 300 ms, and computeScroll
		// applies each step.
		mScroller.startScroll(0, from, 0, to - from, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setTopMargin(mScroller.getCurrY());
			postInvalidate();
		}
	}

	/** 内容是否已在顶端 */
	private boolean contentAtTop() {
		View content = getChildAt(1);
		if (content == null) {
			return true;
		}
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// A list is at its top when the first adapter position is showing and that row's top
			// is not above the top padding; an empty list counts as at top.
			return list.getFirstVisiblePosition() == 0
					&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Other views, such as a ScrollView, are at their top when their scroll offset is zero.
		return content.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepts only after the finger moves down more than the touch slop and the content
			// cannot scroll further up. Resetting mLastY makes the pull start from this point, not
			// from the DOWN point.
			if (!mRefreshing && ev.getRawY() - mLastY > mTouchSlop && contentAtTop()) {
				mLastY = ev.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half of the finger movement is applied, and the margin is kept at or above
			// -mHeaderHeight; for example, margin -120 with a 40 px move gives -100.
			int margin = Math.max(-mHeaderHeight, getTopMargin() + (int) ((ev.getRawY() - mLastY) / 2));
			mLastY = ev.getRawY();
			setTopMargin(margin);
			// A margin above 0 means the whole bar is showing, so releasing now starts a refresh.
			mHint.setText(margin > 0 ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so an interrupted drag still either refreshes or snaps
			// back.
			if (getTopMargin() > 0) {
				mRefreshing = true;
				mHint.setText("正在刷新...");
				mProgress.setVisibility(View.VISIBLE);
				// Settles at margin 0, which keeps the bar fully shown while the refresh runs.
				animateTopMargin(0);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else {
				animateTopMargin(-mHeaderHeight);
			}
			break;
		}
		// Consumes every event so the rest of the drag keeps arriving here.
		return true;
	}
}
