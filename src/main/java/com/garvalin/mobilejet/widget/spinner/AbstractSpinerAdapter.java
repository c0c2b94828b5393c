/*
 * List adapter that shows each object's string form in the platform's one-line row. refreshData
 * swaps in the caller's list and notifies the list. Count, items and views then read that list
 * directly, and item ids are just positions.
 */
package com.garvalin.mobilejet.widget.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表的适配器：每项一行文字（toString()）。refreshData 保存的是传入列表本身，
 * 调用方改动该列表后 notifyDataSetChanged 即可刷新。
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/**
	 * Callback that SpinerPopWindow uses to report the chosen position.
	 */
	public interface IOnItemSelectListener {
		void onItemClick(int position);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects) {
		mObjects = objects;
		notifyDataSetChanged();
	}

	/** 清空所持列表（即传入的那个列表） */
	public void clear() {
		mObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's one-line row has a TextView as its root, which the cast below relies
			// on.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(mObjects.get(position)));
		return convertView;
	}
}
