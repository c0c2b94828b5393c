/*
 * Holds an image and a title view for one recycled row.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder
 *
 *
 */
class ViewHolder {
	public ImageView image;
	public TextView title;
}
