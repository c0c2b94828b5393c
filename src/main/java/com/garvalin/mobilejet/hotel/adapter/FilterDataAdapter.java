/*
 * Shows a list of filter choices with one label per row. setData swaps the list and refreshes the
 * view. dataType is an integer the caller stores with setFilterDataType and reads back with
 * getFilterDataType; nothing in the adapter itself reads it.
 */
package com.garvalin.mobilejet.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.bean.FilterData;

import java.util.ArrayList;
import java.util.List;

public class FilterDataAdapter extends BaseAdapter {

    private List<FilterData> filterDataLst;
    private LayoutInflater inflater;

    private int dataType;

    public FilterDataAdapter(Context context, List<FilterData> filterDataLst) {
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }

        setData(filterDataLst);
    }

    public void setFilterDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getFilterDataType() {
        return this.dataType;
    }

    @Override
    public int getCount() {
        return filterDataLst.size();
    }

    public void setData(List<FilterData> filterDataLst) {
        if (filterDataLst == null) {
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            this.filterDataLst = new ArrayList<FilterData>();
        } else {
            this.filterDataLst = filterDataLst;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public FilterData getItem(int position) {
        return filterDataLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_filter_data_lst, null);
            ViewHolder holder = new ViewHolder();
            holder.tvFilterLabel = (TextView) convertView.findViewById(R.id.tv_filter_label);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The label is set only when both the item and its label are non-null; otherwise the
        // TextView is left as it was.
        if (getItem(position) != null && getItem(position).getLabel() != null) {
            holder.tvFilterLabel.setText(getItem(position).getLabel());
        }
        return convertView;
    }

    private class ViewHolder {

        TextView tvFilterLabel;
    }
}
