/*
 * Builds the folder effect from a snapshot: openFolderView draws the window's root into a bitmap,
 * cuts it at the clicked cell's bottom edge and lays both halves as image views on a layer over
 * the root, with the content filling the gap. close slides the halves back when animated and
 * removes the layer; reopening first removes any layer still present.
 */
package com.garvalin.mobilejet.bmfw.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvalin.mobilejet.utils.DensityUtil;

/**
 * 文件夹式展开：把窗口画面从被点格子的下边缘分成上下两半，下半截向下移开 toX(dp)，
 * 露出夹在中间的内容（子分类表格）；点上下任一半即合上。
 * 展开层直接加在窗口的 DecorView 上，合上时移除。
 */
public class OpenFolder {

	private static final int DURATION = 300;

	private Context context;
	private ViewGroup decorView;
	private FrameLayout folderLayout;
	private ImageView ivTop;
	private ImageView ivBottom;
	private boolean animated;
	/**
	 * Top half's rise and bottom half's drop in pixels; together they make toX in pixels.
	 */
	private int shiftUp;
	private int moveDown;

	private int toX;
	private boolean opened;

	public OpenFolder(Context context) {
		this.context = context;
	}

	public boolean isOpened() {
		return opened;
	}

	public int getToX() {
		return toX;
	}

	public void setToX(int toX) {
		this.toX = toX;
	}

	/**
	 * @param clickView  被点的格子，在它的下边缘展开
	 * @param background 窗口的 DecorView：先截它的画面，展开层也加在它上面
	 * @param content    展开后露出的内容
	 * @param toX        露出的高度(dp)
	 * @param anim       1 为动画展开/合上，其他值直接展开/合上
	 */
	public void openFolderView(View clickView, View background, View content, int toX, int anim) {
		removeFolder(folderLayout);
		this.toX = toX;
		decorView = (ViewGroup) background;
		animated = anim == 1;

		int width = background.getWidth();
		int height = background.getHeight();
		// An unmeasured root has no size to snapshot; return without building a new layer, the
		// earlier one having been removed above.
		if (width <= 0 || height <= 0) {
			return;
		}
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		background.draw(new Canvas(shot));

		int[] bgLoc = new int[2];
		int[] clickLoc = new int[2];
		background.getLocationInWindow(bgLoc);
		clickView.getLocationInWindow(clickLoc);
		int splitY = clickLoc[1] - bgLoc[1] + clickView.getHeight();
		// Clamped so each half is at least 1px tall, since a zero-height createBitmap call throws.
		splitY = Math.max(1, Math.min(splitY, height - 1));

		int distance = DensityUtil.dip2px(context, toX);
		// 露出部分超出屏幕底部时，上半截相应上移
		shiftUp = Math.max(0, Math.min(splitY, splitY + distance - height));
		// Example: height 1000, splitY 900, distance 300 gives shiftUp 200 and moveDown 100; with
		// splitY 500 the gap fits, shiftUp is 0 and moveDown 300.
		moveDown = distance - shiftUp;

		folderLayout = new FrameLayout(context);
		folderLayout.setBackgroundColor(0xFFEEEEEE);
		// Clickable so taps on the layer's background stop here.
		folderLayout.setClickable(true);
		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		};

		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, distance);
		contentLp.topMargin = splitY - shiftUp;
		folderLayout.addView(content, contentLp);

		// Top half spans -shiftUp to splitY - shiftUp and the bottom half starts at splitY +
		// moveDown, leaving exactly distance pixels for the content.
		ivTop = newHalf(Bitmap.createBitmap(shot, 0, 0, width, splitY), -shiftUp, splitY);
		ivTop.setOnClickListener(closeListener);
		ivBottom = newHalf(Bitmap.createBitmap(shot, 0, splitY, width, height - splitY),
				splitY + moveDown, height - splitY);
		ivBottom.setOnClickListener(closeListener);

		decorView.addView(folderLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		opened = true;

		if (animated) {
			ivTop.startAnimation(newMove(shiftUp, 0, null));
			ivBottom.startAnimation(newMove(-moveDown, 0, null));
		}
	}

	/**
	 * 合上文件夹，移除展开层。
	 */
	public void close() {
		if (!opened) {
			return;
		}
		opened = false;
		// Captured so the delayed removal hits this layer even if a later open replaces
		// folderLayout.
		final FrameLayout layout = folderLayout;
		if (animated) {
			ivTop.startAnimation(newMove(0, shiftUp, null));
			// Removal waits for the bottom slide to end; both slides share DURATION.
			ivBottom.startAnimation(newMove(0, -moveDown, new Runnable() {
				@Override
				public void run() {
					removeFolder(layout);
				}
			}));
		} else {
			removeFolder(layout);
		}
	}

	private ImageView newHalf(Bitmap part, int top, int height) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(part);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		lp.topMargin = top;
		folderLayout.addView(iv, lp);
		return iv;
	}

	private Animation newMove(int fromY, int toY, final Runnable onEnd) {
		TranslateAnimation move = new TranslateAnimation(0, 0, fromY, toY);
		move.setDuration(DURATION);
		// Holds the end offset so the closed halves stay put until the layer is removed.
		move.setFillAfter(true);
		if (onEnd != null) {
			move.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 不能在动画回调里直接改视图树
					decorView.post(onEnd);
				}
			});
		}
		return move;
	}

	private void removeFolder(FrameLayout layout) {
		if (layout == null) {
			return;
		}
		layout.removeAllViews();
		if (layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		// Only the current layer resets state, so a stale removal after reopening leaves the new
		// folder open.
		if (layout == folderLayout) {
			folderLayout = null;
			opened = false;
		}
	}
}
