/*
 * Binds ShopCategory items to text-only list rows, one category name per row, using the list,
 * inflater and item lookup inherited from AbstractCategoryAdapter.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractCategoryAdapter;
import com.garvalin.mobilejet.bmfw.bean.ShopCategory;

import java.util.List;

public class CategoryAdapter extends AbstractCategoryAdapter {

	public CategoryAdapter(List<ShopCategory> categoryLst, Context context) {
		super(categoryLst, context);
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		// A recycled row already carries its ViewHolder in the tag, so inflation and findViewById
		// run only for a fresh row; the tag is then read back in both cases.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_category,
					null);
			holder = new ViewHolder();
			holder.tvCategoryName = (TextView) convertView
					.findViewById(R.id.tv_category_name);

			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		ShopCategory category = (ShopCategory) this.getItem(position);

		holder.tvCategoryName.setText(category.cate_name);

		return convertView;
	}

	class ViewHolder {
		TextView tvCategoryName;
	}
}
