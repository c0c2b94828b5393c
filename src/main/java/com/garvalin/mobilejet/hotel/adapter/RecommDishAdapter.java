/*
 * Lists recommended dishes with a picture, name and price, in one of two layouts chosen by scene.
 * Scene 1 uses the dish list item layout as inflated. Any other value uses the recommended dish
 * item, whose icon frame is sized to a third of the screen width. Pictures come from the global
 * ImageLoader instance with options built around a default hotel background, and setData replaces
 * the list and redraws.
 */
package com.garvalin.mobilejet.hotel.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.bean.RecommeDish;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecommDishAdapter extends BaseAdapter {
	private int scene; // 1 使用菜单列表布局
	private ImageLoader imageLoader;
	private DisplayImageOptions loadImageOptions;
	private DisplayMetrics dm;
	private Context context;
	private LayoutInflater inflater;
	private List<RecommeDish> recommDishLst;
	/**
	 * Chosen once in the constructor from scene, so every row uses the same layout.
	 */
	private int layoutResId;

	public RecommDishAdapter(Context context, List<RecommeDish> recommDishLst,
			int scene) {
		if (context != null)
			inflater = LayoutInflater.from(context);
		if (context != null)
			dm = context.getResources().getDisplayMetrics();
		this.context = context;
		this.scene = scene;
		if (scene == 1)
			layoutResId = R.layout.view_hotel_dish_list_item;
		else
			layoutResId = R.layout.view_hotel_recomm_dish_item;
		imageLoader = ImageLoader.getInstance();
		loadImageOptions = InitImageviewConfig
				.getImageOptions(R.drawable.hotel_default_bg);
		setData(recommDishLst);
	}

	/**
	 * A null list becomes empty; otherwise the caller's list is kept and read directly by getCount
	 * and getItem.
	 */
	public void setData(List<RecommeDish> recommDishLst) {
		if (recommDishLst == null) {
			this.recommDishLst = new ArrayList<RecommeDish>();
		} else {
			this.recommDishLst = recommDishLst;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recommDishLst.size();
	}

	@Override
	public RecommeDish getItem(int position) {

		return recommDishLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.ivRecommDish = (ImageView) convertView
					.findViewById(R.id.recomm_dish_item_iv);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.recomm_dish_item_price_tv);
			// The icon frame is looked up and sized only outside scene 1, so flRecommDishIcon
			// stays null in scene 1.
			if (scene != 1)
				holder.flRecommDishIcon = (FrameLayout) convertView
						.findViewById(R.id.recomm_dish_icon_fl);
			holder.tvRecommeDishName = (TextView) convertView
					.findViewById(R.id.recomm_dish_item_name_tv);
			if (scene != 1) {
				// 设置推荐菜item宽度
				int width = (dm.widthPixels - DensityUtil.dip2px(context, 32)) / 3;
				int height = width / 2;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				holder.flRecommDishIcon.setLayoutParams(params);
			}
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		RecommeDish info = getItem(position);
		if (info != null) {
			// The icon is passed to the loader as stored, with no host prefix.
			imageLoader.displayImage(info.getIcon(), holder.ivRecommDish,
					loadImageOptions);
			if (info.getName() != null)
				holder.tvRecommeDishName.setText(info.getName());
			if (info.getPrice() != null)
				holder.tvPrice.setText(info.getPrice());
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivRecommDish;
		TextView tvRecommeDishName;
		FrameLayout flRecommDishIcon;
		TextView tvPrice;
	}

}
