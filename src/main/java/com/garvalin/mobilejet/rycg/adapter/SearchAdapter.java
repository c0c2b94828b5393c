/*
 * Shows a list of Search entries as rows of names, with a second layout that also shows a numbered
 * badge. The flag given at construction picks the layout for every row. In badge mode the badge
 * shows the entry's id, with one background for ids up to focusMaxIndex and another above it. The
 * two-argument constructor turns badges off and uses -1 as the limit.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Search;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌分类等adapter
 */
public class SearchAdapter extends BaseAdapter {
	
	private List<Search> list;
	private Context context ;
	
	/**
	 * Fixed at construction, so every recycled view was inflated with the same layout and its
	 * holder has the fields this mode reads.
	 */
	private boolean indexShowFlag = false;
	private int focusMaxIndex = -1;

	public SearchAdapter(List<Search> list,Context context) {
		this(list, false, -1,context);
	}
	
	/**
	 * 品牌分类intexshow标志
	 * @param list
	 * @param indexShowFlag
	 * @param focusMaxIndex
	 * @param context
	 */
	public SearchAdapter(List<Search> list,boolean indexShowFlag,int focusMaxIndex,Context context) {
		this.context = context;
		this.indexShowFlag = indexShowFlag;
		this.focusMaxIndex = focusMaxIndex;
		setDatas(list);
	}
	
	/**
	 * A null list becomes an empty one, so getCount never sees null; the change is signalled
	 * straight away.
	 */
	public void setDatas(List<Search> datas){
		if(datas == null){
			list = new ArrayList<Search>();
		}else{
			list = datas;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}
 
	@Override
	public Search getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		//品牌另外的布局
		if(indexShowFlag){
			if(contentView ==null){
				contentView = LayoutInflater.from(context).inflate(R.layout.layout_list_item_search, null);
				ViewHolder holder = new ViewHolder();
				holder.tvIndext = (TextView)contentView.findViewById(R.id.tv_search_index_item);
				holder.tvName = (TextView)contentView.findViewById(R.id.tv_search_item);
				holder.tvName.setTextColor(0xff333333);
				contentView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)contentView.getTag();
			Search sch = getItem(position);
			
			// With focusMaxIndex 3, ids 1 to 3 get round_rank and id 4 gets round_rank_down; with
			// -1, every id of 0 or more gets round_rank_down.
			if(sch.getId()<=focusMaxIndex){
				holder.tvIndext.setBackgroundResource(R.drawable.round_rank);
			}else{
				holder.tvIndext.setBackgroundResource(R.drawable.round_rank_down);
			}
			
			// The id is concatenated into a string so setText shows the number instead of treating
			// it as a resource id.
			holder.tvIndext.setText(""+sch.getId());
			holder.tvName.setText(sch.getName());
		}else{
			if(contentView ==null){
				contentView = LayoutInflater.from(context).inflate(R.layout.layout_list_item_noindex_search, null);
				ViewHolder holder = new ViewHolder();
				holder.tvName = (TextView)contentView.findViewById(R.id.tv_search_item);
				holder.tvName.setTextColor(0xff333333);
				contentView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)contentView.getTag();
			Search sch = getItem(position);
			
			holder.tvName.setText(sch.getName());
		}
		return contentView;
	}

	class ViewHolder {
		
		/**
		 * Set only for views inflated in badge mode; in plain mode it stays null and is never
		 * read.
		 */
		TextView tvIndext;
		
		TextView tvName;
		
	}  

}
