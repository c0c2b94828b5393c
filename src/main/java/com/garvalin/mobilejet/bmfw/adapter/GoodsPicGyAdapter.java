/*
 * Feeds a gallery-style view with image path strings, one thumbnail per array entry. The array is
 * held as given, with null replaced by an empty array, and setData swaps it and notifies
 * observers. Image loading goes through the ImageLoader and options injected by the caller, and
 * cancelLoader stops that loader.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.net.HttpConn;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsPicGyAdapter extends BaseAdapter {

	/**
	 * Never null after construction, so getCount and getItem need no null check; the caller's
	 * array is stored by reference, not copied.
	 */
	private String[] goodsImages;

	private LayoutInflater infalter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public GoodsPicGyAdapter(Context context, String[] goodsImages,
			final ImageLoader imageLoader, DisplayImageOptions options) {
		this.imageLoader = imageLoader;
		this.options = options;
		this.infalter = LayoutInflater.from(context);
		setGoodsImgs(goodsImages);
	}

	private void setGoodsImgs(String[] goodsImages) {
		if (goodsImages != null) {
			this.goodsImages = goodsImages;
		} else {
			this.goodsImages = new String[0];
		}
	}

	public void setData(String[] goodsImages) {
		setGoodsImgs(goodsImages);
		notifyDataSetChanged();
	}

	/**
	 * Stops the loader passed to the constructor; if the caller shares that loader elsewhere,
	 * those loads stop too.
	 */
	public void cancelLoader() {
		if (imageLoader != null) {
			imageLoader.stop();
		}
	}

	@Override
	public int getCount() {
		return goodsImages.length;
	}

	@Override
	public String getItem(int position) {
		return goodsImages[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when setData replaces the array.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		if (view == null) {
			view = infalter.inflate(R.layout.ctn_goods_info_gallery_item, null);
			holder = new ViewHolder();
			holder.ivThumbnail = (ImageView) view
					.findViewById(R.id.iv_thumbnail);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Indexes the array directly, so position must lie within 0 to getCount() - 1.
		String imgUrl = getItem(position);
		// Null or blank entries load nothing. A path without "http:" or "https:" gets BMFW_HOST prepended.
		if(imgUrl!=null&&!"".equals(imgUrl.trim())){
			if(imgUrl.indexOf("http:")==-1&&imgUrl.indexOf("https:")==-1){
				imgUrl=HttpConn.BMFW_HOST+imgUrl;
			}
			imageLoader.displayImage(imgUrl, holder.ivThumbnail, options);
		}
		return view;
	}


	private class ViewHolder {
		ImageView ivThumbnail;
	}
}
