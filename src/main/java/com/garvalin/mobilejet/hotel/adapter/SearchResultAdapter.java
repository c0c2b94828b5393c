/*
 * Shows hotel search results as rows holding each result's name; setResult swaps in a new list,
 * treating null as empty, and redraws.
 */
package com.garvalin.mobilejet.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.bean.HotelSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	private List<HotelSearchResult> result = null;
	private LayoutInflater inflater = null;

	public SearchResultAdapter(Context context, List<HotelSearchResult> result) {
		if (context != null)
			inflater = LayoutInflater.from(context);
		setDatas(result);
	}

	/**
	 * Does not notify the view; setResult adds the redraw for updates after construction.
	 */
	private void setDatas(List<HotelSearchResult> result) {
		if (result == null) {
			this.result = new ArrayList<HotelSearchResult>();
		} else {
			this.result = result;
		}
	}

	public void setResult(List<HotelSearchResult> result) {
		setDatas(result);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public HotelSearchResult getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none can be recycled, and the holder caches its name view.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.view_hotel_search_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.hotel_search_item_tv);
			convertView.setTag(holder);
		}
		HotelSearchResult result = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A null entry is skipped and its text is not set.
		if (result != null) {
			holder.tvName.setText(result.getName());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
	}
}
