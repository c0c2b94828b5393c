package com.garvalin.mobilejet.bmfw.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class UIUtils {
	/**
	 * Sets the GridView height from the measured height of its first item per row.
	 * 
	 * @param gridView
	 * @param column
	 */
	public static final void setGridViewHeightBased(GridView gridView, int column,int verticalSpacing) {
		if (gridView != null) {
			ListAdapter listAdapter = gridView.getAdapter();
			if (listAdapter != null) {
				int totalHeight = 0;
				int row;
				// Ceiling division, for example 7 items in 3 columns gives 3 rows.
				if (listAdapter.getCount() % column == 0) {
					row = listAdapter.getCount() / column;
				} else {
					row = listAdapter.getCount() / column + 1;
				}
				for (int i = 0; i < row; i++) {
					View listItem = listAdapter.getView(0, null, gridView);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = gridView.getLayoutParams();

				// The spacing term is counted by row, one gap between each pair of rows, plus the padding.
				params.height = totalHeight + verticalSpacing * Math.max(row - 1, 0)
						+ gridView.getPaddingTop() + gridView.getPaddingBottom();
				gridView.setLayoutParams(params);
			}
		}
	}
}
