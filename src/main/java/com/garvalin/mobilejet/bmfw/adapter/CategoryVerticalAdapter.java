/*
 * Fills list rows with a category icon and name from ShopCategory items, optionally forcing the
 * icon to a fixed size. Image options are loaded once in the constructor, and each row's
 * ViewHolder is kept in its tag so recycled rows skip inflation, lookup and resizing.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractCategoryAdapter;
import com.garvalin.mobilejet.bmfw.bean.ShopCategory;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class CategoryVerticalAdapter extends AbstractCategoryAdapter {
	private DisplayImageOptions options;

	public CategoryVerticalAdapter(List<ShopCategory> categoryLst,
			Context context) {
		super(categoryLst, context);
		options = InitImageviewConfig.getImageOptions();
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_category, null);
			holder = new ViewHolder();
			holder.ivCategory = (ImageView) convertView
					.findViewById(R.id.iv_category);
			holder.tvCategoryName = (TextView) convertView
					.findViewById(R.id.tv_category_name);

			// The inherited width and height resize the icon only when both are positive, and only
			// when a row is first inflated; a recycled row keeps the size it got then, so later
			// changes to them reach new rows only.
			if (width > 0 && height > 0) {
				ViewGroup.LayoutParams lp = holder.ivCategory.getLayoutParams();
				lp.width = width;
				lp.height = height;
				holder.ivCategory.setLayoutParams(lp);
			}
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		ShopCategory category = (ShopCategory) this.getItem(position);

		// A relative icon path is prefixed with BMFW_HOST. A path that already contains "http:" or
		// "https:" is used as it is.
		String imgURL = category.icon;
		if (StringUtils.checkStrNotNull(imgURL)) {
			if (imgURL.indexOf("http:") == -1 && imgURL.indexOf("https:") == -1) {
				imgURL = HttpConn.BMFW_HOST + imgURL;
			}
			imageLoader.displayImage(imgURL, holder.ivCategory, options);
		} else {
			// With no icon, the default image is set only for an item whose cate_id is null. Other
			// items have the image view cleared.
			imageLoader.cancelDisplayTask(holder.ivCategory);
			if (category.cate_id == null) {
				holder.ivCategory.setImageResource(R.drawable.bg_default_app);
			} else {
				holder.ivCategory.setImageDrawable(null);
			}
		}
		// The name is set on every call, after the image branch, so a recycled row never keeps a
		// stale name.
		holder.tvCategoryName.setText(category.cate_name);

		return convertView;
	}

	private class ViewHolder {
		ImageView ivCategory;
		TextView tvCategoryName;
	}
}
