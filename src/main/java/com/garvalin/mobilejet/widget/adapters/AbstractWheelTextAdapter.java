/*
 * Base for wheel adapters that show one text per row. Subclasses supply the count and the text,
 * and getItem builds or reuses a row and fills its TextView. Rows come either from a layout
 * resource or, for TEXT_VIEW_ITEM_RESOURCE, from a TextView made in code and styled by
 * configureTextView. In a layout row, the text view is found by id, or is the row itself when the
 * id is NO_RESOURCE.
 */
package com.garvalin.mobilejet.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器：按行布局显示 getItemText 的文字；行布局为 TEXT_VIEW_ITEM_RESOURCE 时用代码建的 TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 行视图用代码新建的 TextView */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** 没有资源：行视图本身即 TextView */
	protected static final int NO_RESOURCE = 0;

	private int textColor = 0xFF101010;
	/**
	 * Size in sp; it applies only to rows built in code.
	 */
	private int textSize = 24;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** 单位 sp */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index out of range returns null instead of a view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				convertView = new TextView(context);
			} else {
				convertView = inflater.inflate(itemResourceId, parent, false);
			}
		}
		// The row itself, or the view with itemTextResourceId inside it, must be a TextView.
		TextView textView = (TextView) (itemTextResourceId == NO_RESOURCE ? convertView
				: convertView.findViewById(itemTextResourceId));
		CharSequence text = getItemText(index);
		textView.setText(text == null ? "" : text);
		// Styling is applied on every call, so reused rows pick up later color or size changes.
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			configureTextView(textView);
		}
		return convertView;
	}

	/** 代码新建的 TextView 的样式 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// 行视图不挂到窗口上绘制，不能用 setSingleLine（横向滚动的文字不会被移入可见区）
		view.setLines(1);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
	}
}
