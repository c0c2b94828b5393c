/*
 * Base adapter for lists loaded page by page: appendData adds each fetched page, counts non-empty
 * pages and decides from the page size whether another page should be requested, while subclasses
 * build rows in newView and may report clicks on inner views through clickListener.
 */
package com.garvalin.mobilejet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListPagingAdapter<T> extends BaseAdapter {
	private List<T> dataLst;
	protected LayoutInflater inflater;
	protected Context mContext;
	private boolean hasNext = true;
	private int totalPage;
	private int onePageSize;
	protected IinnerViewClickListener<T> clickListener;
	
	public AbstractListPagingAdapter(List<T> _data, Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(context);
		setData(_data);;
	}
	public void setData(List<T> _data){
		if (_data == null) {
			dataLst = new ArrayList<T>(1);
		} else {
			this.dataLst = _data;
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Should be set before appendData: with the default 0, any non-null page, even an empty one,
	 * leaves hasNext true.
	 */
	public void setOnePageSize(int onePageSize){
		this.onePageSize = onePageSize;
	}
	public void appendData(List<T> data) {
		if (dataLst == null) {
			dataLst = new ArrayList<T>();
		}
		if(data != null){
			// With onePageSize 10, a page of 10 keeps hasNext true and a page of 7 sets it false.
			hasNext = data.size() >= onePageSize ? true : false ;
			if(data.size()>0){
				dataLst.addAll(data);
				totalPage ++;
			}
		}else{
			hasNext = false;
		}
		this.notifyDataSetChanged();
	}

	public boolean hasNext() {
		return hasNext;
	}

	public int getTotalPage() {
		return totalPage;
	}
	@Override
	public int getCount() {
		return dataLst.size();
	}

	/**
	 * Clears in place, so a list handed to setData is emptied too; no change notification is sent
	 * here.
	 */
	public void resetData() {
		hasNext = true;
		totalPage = 0;
		if (dataLst != null)
			dataLst.clear();
	}

	@Override
	public T getItem(int position) {
		return dataLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setInnerViewClickListener(IinnerViewClickListener tmpClickListener){
		clickListener = tmpClickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return newView(position, convertView, parent);
	}

	public abstract View newView(int position, View convertView, ViewGroup parent); 

	public interface IinnerViewClickListener<T>{
		void onInnerViewClick(T args);
	}
}
