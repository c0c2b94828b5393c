/*
 * Grid adapter for module tiles, each with an image and a label. Tiles are sized from the screen
 * width so that three fit across a row. Newly inflated tiles get a square cell of one third of the
 * width and a square icon of one seventh. Recycled tiles keep the sizes set when they were first
 * inflated. Images are fetched by Universal Image Loader with the app's shared options.
 */
package com.garvalin.mobilejet.property.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.property.bean.Modules;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

	/**
	 * This empty list is replaced by the constructor argument.
	 */
	private List<Modules> modules = new ArrayList<Modules>();
	private Context mContext;
	private int displayWidth;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = InitImageviewConfig.getImageOptions();

	public GridAdapter(Context mContext, List<Modules> modules) {
		super();
		this.modules = modules;
		this.mContext = mContext;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Width in pixels at construction; a later rotation does not update it.
		displayWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fw_modules_item, null);

			// Example: on a screen 1080 pixels wide, each cell is 360 by 360 and the icon is 154
			// by 154, since 1080/7 is cut down by integer division.
			int padding = displayWidth / 3;
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					padding, padding);
			LinearLayout.LayoutParams pad = new LinearLayout.LayoutParams(displayWidth / 7,
					displayWidth / 7);
			// AbsListView.LayoutParams is the type a grid expects for its direct children.
			convertView.setLayoutParams(param);

			viewHolder = new ViewHolder();

			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.modules_image);
			// LinearLayout params assume the icon's parent in the item layout is a LinearLayout.
			viewHolder.image.setLayoutParams(pad);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.modules_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Modules module = (Modules) getItem(position);

		imageLoader.displayImage(module.image, viewHolder.image, options);

		viewHolder.text.setText(module.text);

		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView text;
	}

}
