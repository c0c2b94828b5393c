/*
 * Adapts the generic wheel to a WheelAdapter of plain items: setAdapter wraps it in a text adapter
 * whose row text is the item followed by the label, with an optional pixel text size. The label
 * and size are read each time a row view is built, not captured when setAdapter runs. Change
 * events go first to the base class's listeners, then to this class's own list.
 */
package com.garvalin.mobilejet.widget.time;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.garvalin.mobilejet.widget.adapters.AbstractWheelTextAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 以 WheelAdapter 的文字为数据的滚轮（日期时间选择用），每项后接 label。
 */
public class WheelView extends com.garvalin.mobilejet.widget.wheel.WheelView {

	private String label = "";
	// 文字大小，单位 px；0 用默认
	private int textSize;
	/**
	 * Separate from the base class's list; because addChangingListener is overridden, listeners
	 * added through this class land here only.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final WheelAdapter adapter) {
		setViewAdapter(new AbstractWheelTextAdapter(getContext(), AbstractWheelTextAdapter.TEXT_VIEW_ITEM_RESOURCE, 0 /* NO_RESOURCE */) {
			@Override
			public int getItemsCount() {
				return adapter.getItemsCount();
			}

			@Override
			protected CharSequence getItemText(int index) {
				// Java string concatenation is used, so a null item or a null label shows as the
				// text "null"; the default empty label leaves the item unchanged.
				return adapter.getItem(index) + label;
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
				// Zero or a negative value keeps the size the parent configureTextView set; the
				// value is in px, so callers convert from sp or dp themselves.
				if (textSize > 0) {
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			}
		});
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void notifyChangingListeners(int oldValue, int newValue) {
		// The base call notifies the base list, which only fills through
		// super.addChangingListener; this class's listeners are told afterwards.
		super.notifyChangingListeners(oldValue, newValue);
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
