/*
 * Base list adapter over Category items: it keeps the list and answers count, item and id (the
 * position itself), leaving row building to newView in subclasses, which may use the shared
 * inflater, image loader and the width and height set by setImageWidthHeight.
 */
package com.garvalin.mobilejet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvalin.mobilejet.bean.Category;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCategoryAdapter extends BaseAdapter {

	protected LayoutInflater inflater;

	protected int width;
	protected int height;
	private List<? extends Category> categoryLst;
	protected ImageLoader imageLoader;

	public AbstractCategoryAdapter(List<? extends Category> _categoryLst, Context context) {
		// With a null context the inflater stays null, so subclasses that inflate rows need a
		// context.
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}
		imageLoader = ImageLoader.getInstance();
		setCategoryLst(_categoryLst);

	}

	public void setCategoryLst(List<? extends Category> _categoryLst) {
		// A null list becomes an empty one so getCount returns 0; a non-null list is kept by
		// reference, not copied.
		if (_categoryLst == null) {
			categoryLst =new ArrayList<Category>(1);
		} else {
			categoryLst =_categoryLst;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categoryLst.size();
	}

	@Override
	public Category getItem(int position) {
		return categoryLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setImageWidthHeight(int width,int height){
			this.width =  width;
			this.height =  height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return newView(position, convertView, parent);
	}

	public abstract View newView(int position, View convertView, ViewGroup parent); 
	
	
}
