/*
 * A LinearLayout built only with XML attributes that, after its normal drawing, paints a line
 * along its right and bottom edges in the lin_color resource; measuring is left unchanged.
 */
package com.garvalin.mobilejet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garvalin.mobilejet.R;

public class GridViewItem extends LinearLayout {
	private String namespace = "http://www.vendor.example";

	public GridViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * LinearLayout skips onDraw unless it has a background or setWillNotDraw(false) has been
	 * called, so these lines appear only in that case.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.lin_color));
		//绘制右边垂直线和底部线
		canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, mPaint);
		// Both lines use width-1 and height-1, which are the last pixel column and row inside the
		// view.
		canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, mPaint);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
