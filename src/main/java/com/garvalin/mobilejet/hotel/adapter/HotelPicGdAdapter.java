/*
 * Supplies hotel pictures to a grid, where each cell is an image view whose picture the given
 * ImageLoader loads from the pair's icon URL. Cell size is fixed when a cell is first inflated,
 * from the screen width in DisplayMetrics, the column count and a width-to-height ratio, and
 * recycled cells keep that size.
 */
package com.garvalin.mobilejet.hotel.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.bean.LabelUrlPair;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide hotel pictures for a grid view
 */

public class HotelPicGdAdapter extends BaseAdapter {
	private DisplayMetrics dm;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * A null list becomes empty; otherwise the caller's list is kept and read directly by getCount
	 * and getItem.
	 */
	private List<LabelUrlPair> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	/**
	 * Both start at 0, which selects the padding branch in getView.
	 */
	private int columnNums;
	private float scaleWh;

	public HotelPicGdAdapter(Context context, List<LabelUrlPair> data,
			ImageLoader imageLoader, DisplayImageOptions imageOptions) {
		if (context != null)
			inflater = LayoutInflater.from(context);
		this.context = context;
		this.imageLoader = imageLoader;
		this.imageOptions = imageOptions;
		if (context != null)
			dm = context.getResources().getDisplayMetrics();
		setData(data);
	}

	private void setData(List<LabelUrlPair> data) {
		if (data == null)
			this.data = new ArrayList<LabelUrlPair>();
		else
			this.data = data;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public LabelUrlPair getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_hotel_pic_gd_item,
					null);
			holder = new ViewHolder();
			holder.ivItem = (ImageView) convertView
					.findViewById(R.id.hotel_pic_gd_iv);
			// With a column count, each cell's width is the screen width less an 8dp gap on each
			// side of every column, split across the columns; for 3 columns on a 1080-pixel screen
			// at 3 pixels per dp this is (1080 - 96) / 3 = 328 pixels. Height is 80dp unless
			// scaleWh is positive, in which case it is width divided by scaleWh. With no column
			// count the image only gets an 8dp left padding.
			if (columnNums != 0) {
				int width = (dm.widthPixels - DensityUtil.dip2px(context,
						(columnNums + 1) * 8)) / columnNums;
				int height = DensityUtil.dip2px(context, 80);
				if (scaleWh > 0) {
					height = (int) (width / scaleWh);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, height);
				holder.ivItem.setLayoutParams(params);
			} else {
				holder.ivItem.setPadding(DensityUtil.dip2px(context, 8), 0, 0,
						0);
			}

			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		LabelUrlPair pair = getItem(position);
		// Icons without "http" in them are relative paths joined to HttpConn.BMFW_HOST, and a null
		// icon skips loading.
		if (pair.getIcon() != null) {
			if (pair.getIcon().indexOf("http") == -1) {
				imageLoader.displayImage(HttpConn.BMFW_HOST + pair.getIcon(),
						holder.ivItem, imageOptions);
			} else {
				imageLoader.displayImage(pair.getIcon(), holder.ivItem,
						imageOptions);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivItem;
	}
}
