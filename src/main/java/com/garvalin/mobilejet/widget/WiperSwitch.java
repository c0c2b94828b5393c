/*
 * Custom-drawn switch: a rounded track that is green when checked and grey otherwise, a white
 * round thumb on the checked side, and an on/off label in the remaining space. The new state is
 * decided on release. A tap flips it, and a drag past a small threshold sets it by which half the
 * finger ends in.
 */
package com.garvalin.mobilejet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvalin.mobilejet.R;

/**
 * 开关：点按切换，或把滑块拖到一侧松手。只有用户操作才通知监听者，setChecked 不通知。
 */
public class WiperSwitch extends View {

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private boolean checked;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private float downX;
	private boolean moved;
	private float density;

	public WiperSwitch(Context context) {
		this(context, null);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default size is 64 by 30dp, adjusted by resolveSize to fit the parent's limits.
		setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(checked ? 0xFF3FA33F : 0xFF7D7D7D);
		canvas.drawRoundRect(rect, r, r, paint);
		// 滑块在开的一侧，文字在另一侧
		paint.setColor(0xFFFFFFFF);
		// The thumb centre is one radius in from the chosen end, so the circle fits inside the
		// track's rounded cap.
		float thumbX = checked ? w - r : r;
		canvas.drawCircle(thumbX, r, r - 2 * density, paint);
		paint.setTextSize(h * 0.5f);
		String text = getResources().getString(checked ? R.string.wiper_switch_on : R.string.wiper_switch_off);
		// The label is centred in the space beside the thumb. With w=128, h=60 and r=30, checked
		// text sits at x=34 and unchecked text at x=94.
		float textX = checked ? (w - 2 * r) / 2 : 2 * r + (w - 2 * r) / 2;
		// Subtracting half of ascent plus descent centres the glyphs vertically on r.
		canvas.drawText(text, textX, r - (paint.ascent() + paint.descent()) / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// An 8dp threshold separates a tap from a drag.
			if (Math.abs(event.getX() - downX) > 8 * density) {
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// After a drag, releasing at x=70 on a 128 px switch gives checked, whatever the
			// previous state was.
			boolean newState = moved ? event.getX() > getWidth() / 2 : !checked;
			if (newState != checked) {
				checked = newState;
				invalidate();
				if (listener != null) {
					listener.OnChanged(this, checked);
				}
			}
			break;
		}
		// Returning true while enabled makes the later MOVE and UP events arrive here.
		return true;
	}
}
