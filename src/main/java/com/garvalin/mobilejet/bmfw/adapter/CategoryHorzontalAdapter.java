/*
 * Fills grid cells with a category icon and name from a list of ShopCategory items. Display
 * options are fetched once in the constructor and reused for every load through the inherited
 * image loader. The ViewHolder stored as each cell's tag lets recycled cells skip inflation and
 * view lookups.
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

public class CategoryHorzontalAdapter extends AbstractCategoryAdapter {
	private DisplayImageOptions options;

	public CategoryHorzontalAdapter(List<ShopCategory> categoryLst,
			Context context) {
		super(categoryLst, context);
		// Fetched once here so each newView call reuses the same options instead of asking for
		// them per cell.
		options = InitImageviewConfig.getImageOptions();
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		// Inflation and ViewHolder setup run only for a fresh cell; a recycled cell reuses the
		// holder already in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gv_category, null);
			holder = new ViewHolder();
			holder.ivCategory = (ImageView) convertView
					.findViewById(R.id.iv_category);
			holder.tvCategoryName = (TextView) convertView
					.findViewById(R.id.tv_category_name);

			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		ShopCategory category = (ShopCategory) this.getItem(position);

		holder.tvCategoryName.setText(category.cate_name);

		// An empty icon clears the cell's image and any pending load. A
		// relative path gets BMFW_HOST in front, e.g. "/img/a.png" becomes BMFW_HOST +
		// "/img/a.png".
		String imgURL = category.icon;
		if (StringUtils.checkStrNotNull(imgURL)) {
			// This is a substring test, so a value containing "http:" or "https:" anywhere, not
			// only at the start, is left without the host prefix.
			if (imgURL.indexOf("http:") == -1 && imgURL.indexOf("https:") == -1) {
				imgURL = HttpConn.BMFW_HOST + imgURL;
			}
			imageLoader.displayImage(imgURL, holder.ivCategory, options);
		} else {
			imageLoader.displayImage(null, holder.ivCategory, options);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivCategory;
		TextView tvCategoryName;
	}
}
