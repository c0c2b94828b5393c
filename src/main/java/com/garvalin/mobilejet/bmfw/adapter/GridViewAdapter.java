/*
 * Fills a grid with subcategory cells, each showing one category's name, reusing a recycled cell
 * when the grid offers one.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractCategoryAdapter;
import com.garvalin.mobilejet.bean.Category;

import java.util.List;

/**
 * 分类“文件夹”里的子分类表格，每格显示子分类名称。
 */
public class GridViewAdapter extends AbstractCategoryAdapter {

	public GridViewAdapter(List<Category> categoryLst, Context context) {
		super(categoryLst, context);
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled cell is given; passing false leaves the attaching to the
		// grid itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bmfw_item_sub_category, parent, false);
		}
		// Looked up on every call, since no view holder is cached.
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_category_name);
		tvName.setText(getItem(position).getCate_name());
		return convertView;
	}
}
