/*
 * Adapter for the repair category dialog list. It shows each category's name, colours the row
 * whose index equals the shared Constant.rPos orange and colours the rest black. RepairsActivity
 * sets rPos when a category is chosen, so the highlight follows the last pick. The list passed in
 * is stored as given and must not be null when the dialog is shown.
 */
package com.garvalin.mobilejet.property.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.property.bean.RepairCategory;
import com.garvalin.mobilejet.property.util.Constant;

import java.util.List;

public class RepairCategoryAdapter extends BaseAdapter {
	private List<RepairCategory> repairCategories;
	private Context context;

	public RepairCategoryAdapter(List<RepairCategory> repairCategories,
			Context context) {
		this.repairCategories = repairCategories;
		this.context = context;
	}

	@Override
	public int getCount() {
		return repairCategories.size();
	}

	@Override
	public RepairCategory getItem(int position) {
		return repairCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.property_activity_repair_category_item, null);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		// Looked up on every call, for new and recycled rows alike, and stored in the holder.
		holder.textview = (TextView) contentView
				.findViewById(R.id.dialog_items);
		holder.textview.setText(repairCategories.get(position).name);

		// highlight the currently selected category
		if (Constant.rPos == position) {
			// Both branches set a colour, because a recycled row keeps the colour from its
			// previous position.
			holder.textview.setTextColor(context.getResources().getColor(
					R.color.orange));
		} else {
			holder.textview.setTextColor(Color.BLACK);
		}

		return contentView;
	}

	class ViewHolder {
		TextView textview;
	}

}
