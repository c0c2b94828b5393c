/*
 * Renders each ExtCategorySubItem from the inherited list as a single title in a hot-category row,
 * using the inflater and getItem of the parent adapter. setItemWidth only stores a width value in
 * this class.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.bean.ExtCategorySubItem;

import java.util.List;

public class HotCategoryAdapter extends ExtCategorySubItemAdapter{
	
	private int width;
	
	public HotCategoryAdapter(Context context, List<ExtCategorySubItem> subItemLst) {
		super(context, subItemLst);
	}
			
	public void setItemWidth(int width){
		this.width=width;
	}
	
	/**
	 * The holder is attached on inflate so reused rows skip the lookup; the title is set only when
	 * the item's name is non-null, otherwise the text view keeps what it had.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			ViewHolder vh=new ViewHolder();
			convertView=inflater.inflate(R.layout.ctn_hot_category_item, null);
			vh.tvTitle=(TextView) convertView.findViewById(R.id.tv_hot_title);
			
			convertView.setTag(vh);
		}
		final ViewHolder vh=(ViewHolder) convertView.getTag();
	
		if(getItem(position).getName()!=null){
			vh.tvTitle.setText(getItem(position).getName());
		}
		
		
		return convertView;
	}
	
	class ViewHolder{
		TextView  tvTitle;
	}
	

}
