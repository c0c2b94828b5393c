/*
 * Draws a vertical picker as a plain View: it asks a WheelViewAdapter for row views, lays them out
 * itself and paints them around the centred current item between two lines. Drag moves go through
 * doScroll, which changes currentItem once the offset passes half a row; a fling or a release
 * hands over to a Scroller, and computeScroll feeds its positions back into doScroll until justify
 * snaps the offset to zero. Changing listeners hear each change of current item; scrolling
 * listeners hear one start and one finish per gesture.
 */
package com.garvalin.mobilejet.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.garvalin.mobilejet.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动，停下后对齐到最近一项；中间两条线之间为当前项。
 */
public class WheelView extends View {

	/**
	 * Duration in ms of the snap-back animation that justify starts.
	 */
	private static final int SCROLL_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;

	// 行高/行宽，0 表示需重新测量
	private int itemHeight;
	/**
	 * Set only together with itemHeight in getItemHeight, so it is valid only after that has run.
	 */
	private int itemWidth;
	// 当前可见各行的视图，键为相对当前项的偏移
	private SparseArray<View> itemViews = new SparseArray<View>();
	/**
	 * When true, onDraw rebuilds itemViews from the adapter before drawing; set on a change of
	 * current item, adapter, cyclic mode or size.
	 */
	private boolean itemsDirty = true;
	// 仅作为 inflate 行布局时的 parent
	private FrameLayout itemsParent;
	private Paint linePaint;

	/**
	 * Pixel shift of the rows from rest; doScroll keeps it within half a row either way, and it is
	 * 0 once a snap has finished.
	 */
	private int scrollingOffset;
	/**
	 * True from the first drag move or fling until finishScrolling, so scroll listeners get one
	 * start and one finish.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True while the Scroller runs a snap from justify rather than a fling; computeScroll uses it
	 * to decide how to end, and doScroll does not stop a snap at an end.
	 */
	private boolean justifying;
	/**
	 * Last Scroller position fed to doScroll; reset to 0 whenever a fling or snap starts from 0.
	 */
	private int lastScrollY;
	private int lastTouchY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new FrameLayout(context);
		scroller = new Scroller(context);
		linePaint = new Paint();
		linePaint.setColor(0xFF999999);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				// Starts at 0 with bounds spanning nearly the whole int range, so only velocity
				// limits the fling; computeScroll turns its positions into deltas.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				startScrolling();
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Zeroing the height makes getItemHeight measure the new adapter's rows on the next
		// layout.
		itemHeight = 0;
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		itemsDirty = true;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 下标越界时：循环滚轮取模，否则不变 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Java's % keeps the dividend's sign, hence the added count: with count 10, index -1
			// gives 9 and index 23 gives 3.
			index = (index % count + count) % count;
		}
		// Drops any drag offset so the chosen item rests centred.
		scrollingOffset = 0;
		if (index != currentItem) {
			changeCurrentItem(index);
		} else {
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		itemsDirty = true;
		invalidate();
		// Listeners run after currentItem is updated, so getCurrentItem inside them returns the
		// new index.
		notifyChangingListeners(old, index);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			int h = 0, w = 0;
			int count = itemsCount();
			for (int i = 0; i < count; i++) {
				// Every item is inflated once just to measure it; the tallest and widest rows set
				// the size of all rows.
				View v = viewAdapter.getItem(i, null, itemsParent);
				v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				h = Math.max(h, v.getMeasuredHeight());
				w = Math.max(w, v.getMeasuredWidth());
			}
			// Fallback for no items or zero-height rows: at density 2.0 this gives 80 px.
			itemHeight = h > 0 ? h : (int) (40 * getResources().getDisplayMetrics().density);
			itemWidth = w;
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for visibleItems rows, e.g. 5 rows of 80 px = 400 px, which resolveSize may change
		// to fit the parent's spec.
		int h = getItemHeight() * visibleItems;
		setMeasuredDimension(resolveSize(itemWidth, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemsDirty = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int ih = getItemHeight();
		int w = getWidth();
		// One row beyond half the visible count on each side, so a row partly scrolled in is
		// already built: 5 visible items give k from -3 to 3.
		int half = visibleItems / 2 + 1;
		if (itemsDirty) {
			itemViews.clear();
			for (int k = -half; k <= half; k++) {
				int index = currentItem + k;
				if (isCyclic) {
					index = (index % count + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				View v = viewAdapter.getItem(index, null, itemsParent);
				v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
				v.layout(0, 0, w, ih);
				itemViews.put(k, v);
			}
			itemsDirty = false;
		}
		// Top of the current row, centring it; row k is drawn k rows below it, shifted by the
		// scroll offset.
		int top = (getHeight() - ih) / 2;
		for (int k = -half; k <= half; k++) {
			View v = itemViews.get(k);
			if (v != null) {
				canvas.save();
				canvas.translate(0, top + k * ih + scrollingOffset);
				v.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, top, w, top, linePaint);
		canvas.drawLine(0, top + ih, w, top + ih, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = (int) event.getY();
			// Touching stops a fling or snap in progress, so the finger takes over from the
			// current offset.
			scroller.forceFinished(true);
			justifying = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			if (y != lastTouchY) {
				startScrolling();
				// A finger moving down gives a positive delta, which moves content down and
				// selects an earlier item.
				doScroll(y - lastTouchY);
				lastTouchY = y;
			}
			break;
		}
		int action = event.getAction();
		// The detector sees every event; if it does not treat the event as a fling, an up or
		// cancel snaps to the nearest row.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/** 内容下移 delta 像素；越过半行即换到相邻项 */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int ih = getItemHeight();
		scrollingOffset += delta;
		// With ih 80, an offset of 41 rounds to 1 step: the item above becomes current and the
		// offset becomes -39.
		int steps = Math.round((float) scrollingOffset / ih);
		int pos = currentItem - steps;
		boolean atEnd = false;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// Clamps to the first item: with current 1, ih 80 and offset 200, steps drops from 3
			// to 1, leaving 120, which the next clamp cuts to 40.
			steps = currentItem;
			pos = 0;
			atEnd = true;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
			atEnd = true;
		}
		scrollingOffset -= steps * ih;
		// At an end this allows pulling only half a row past the last item.
		scrollingOffset = Math.max(-ih / 2, Math.min(ih / 2, scrollingOffset));
		if (atEnd && !justifying) {
			// 非循环滚轮到头即停止甩动
			scroller.forceFinished(true);
		}
		if (pos != currentItem) {
			changeCurrentItem(pos);
		} else {
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Returns false once the animation has ended, so nothing runs until the next fling or
		// snap.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		// Scroller positions count from 0 at the start; the change since the last frame is the
		// delta.
		int delta = y - lastScrollY;
		lastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		if (!scroller.isFinished()) {
			postInvalidate();
		} else if (justifying) {
			finishScrolling();
		} else {
			justify();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			justifying = true;
			// Animates by minus the offset: an offset of -39 moves 39 px back to rest.
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		justifying = false;
		// Listeners hear a finish only after a start, so a tap without movement notifies none.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
