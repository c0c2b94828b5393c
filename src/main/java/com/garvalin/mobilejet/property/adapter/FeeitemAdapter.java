/*
 * Adapter for fee query entries, each shown as a title and an image loaded by Universal Image
 * Loader. Rows are recycled through a ViewHolder stored in the view's tag, so the two views are
 * looked up only when a row is first inflated. The constructor keeps the given list, so the
 * adapter reflects later changes to it.
 */
package com.garvalin.mobilejet.property.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.property.bean.FeeQueryItem;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FeeitemAdapter extends BaseAdapter {

	private List<FeeQueryItem> feeQueryItems;
	private Context context;
	private int displayWidth;

	/**
	 * The shared ImageLoader singleton, used with the app's common display options from
	 * InitImageviewConfig.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = InitImageviewConfig.getImageOptions();

	public FeeitemAdapter(List<FeeQueryItem> feeQueryItems, Context context) {
		this.feeQueryItems = feeQueryItems;
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen width in pixels, read once when the adapter is created.
		displayWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return feeQueryItems.size();
	}

	@Override
	public Object getItem(int position) {
		return feeQueryItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fw_feequery_item, null);
			viewHolder = new ViewHolder();

			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.feequery_item_image);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.feequery_item_title);
			// The holder stored here is what the else branch reads back for recycled rows.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FeeQueryItem module = (FeeQueryItem) getItem(position);
		// Called on every bind, recycled rows included, so the loader always targets the current
		// entry's image for this view.
		imageLoader.displayImage(module.image, viewHolder.image, options);

		viewHolder.title.setText(module.text);

		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
	}

}
