/*
 * Holds a list of ExtCategorySubItem objects for an adapter view and prepares a shared image
 * loader, display options and an inflater, all kept in protected fields for subclasses.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvalin.mobilejet.bmfw.bean.ExtCategorySubItem;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExtCategorySubItemAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected Context context;
	protected List<ExtCategorySubItem> subItemLst;
	protected DisplayImageOptions options;
	protected LayoutInflater inflater;

	public ExtCategorySubItemAdapter(Context context,
			List<ExtCategorySubItem> subItemLst) {
		super();
		this.context = context;
		InitImageviewConfig.init(context, imageLoader);
		options = InitImageviewConfig.getImageOptions();
		inflater = LayoutInflater.from(context);
		setExtCategorySubItem(subItemLst);
	}

	private void setExtCategorySubItem(List<ExtCategorySubItem> subItemLst) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null
		// list is kept itself, not copied, so the caller's later changes to it show through.
		if (subItemLst != null) {
			this.subItemLst = subItemLst;
		} else {
			this.subItemLst = new ArrayList<ExtCategorySubItem>(1);
		}
	}

	@Override
	public int getCount() {
		return subItemLst.size();
	}

	@Override
	public ExtCategorySubItem getItem(int position) {
		return subItemLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
