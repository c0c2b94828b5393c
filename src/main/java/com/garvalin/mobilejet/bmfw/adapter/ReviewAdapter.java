/*
 * Holds a growing list of reviews loaded page by page, showing the user name, content, goods name
 * and date in each row. appendData adds one page, increases the loaded-page count and sets hasNext
 * from the page size, so a caller can tell how many pages are loaded and whether more may follow.
 * clearData empties the list and page count before a fresh load.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ReviewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表(goods detail page和user-center共用)
 * 
 *
 */
public class ReviewAdapter extends BaseAdapter {
	
	private List<ReviewBean> reviewLst;
	private LayoutInflater inflater;
	
	/**
	 * Stays true until a page shorter than onePageSize arrives.
	 */
	private boolean hasNext;
	/**
	 * The full page size; a page with at least this many items counts as "more may follow".
	 */
	private int onePageSize;
	private int totalPage;
	
	

	/**
	 * 
	 * @param context	上下文
	 * @param reviewLst	评论List
	 * @param onePageSize	分页大小
	 */
	public ReviewAdapter(Context context, List<ReviewBean> reviewLst, int onePageSize) {
		inflater = LayoutInflater.from(context);
		hasNext = true;
		totalPage = 0;
		this.onePageSize = onePageSize;
		this.appendData(reviewLst);
	}
	
	/**
	 * 添加数据
	 * @param reviewLst	待添加数据
	 */
	public void appendData(List<ReviewBean> reviewLst) {
		if(this.reviewLst == null) {
			this.reviewLst = new ArrayList<ReviewBean>();
		}
		//判断此次添加数据是否已加载完全
		if(reviewLst != null) {
			//判断是否还有下一页
			this.hasNext = reviewLst.size() >= this.onePageSize;
			
			if(reviewLst.size() > 0) {
				this.reviewLst.addAll(reviewLst);
				totalPage ++;
				this.notifyDataSetChanged();
			}
		}
	}
	
	public boolean hasNext() {
		return hasNext;
	}
	
	/**
	 * 获取目前已加载的总页数
	 * @return	index
	 */
	public int getTotalPage() {
		return this.totalPage;
	}
	
	/**
	 * 清空数据
	 */
	public void clearData() {
		// Only the rows and the page count are reset; hasNext keeps its last value, and no change
		// notification is sent here.
		if(this.reviewLst != null) {
			this.reviewLst.clear();
			this.totalPage = 0;
		}
	}

	@Override
	public int getCount() {
		// Never null, because the constructor always runs appendData, which creates the list.
		return reviewLst.size();
	}

	@Override
	public ReviewBean getItem(int position) {
		return reviewLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.review_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tvUserName = (TextView)convertView.findViewById(R.id.review_item_userName);
			holder.tvContent = (TextView)convertView.findViewById(R.id.review_item_review);
			holder.tvGoodsName = (TextView)convertView.findViewById(R.id.review_item_goodsName);
			holder.tvDate = (TextView)convertView.findViewById(R.id.review_item_date);
			//保存 holder
			convertView.setTag(holder);
		}
		
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		ReviewBean review = this.getItem(position);
		
		holder.tvUserName.setText(review.getUserName());
		holder.tvContent.setText(review.getReviewContent());
		holder.tvGoodsName.setText(review.getGoodsName());
		holder.tvDate.setText(review.getDate());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView tvUserName;
		TextView tvContent;
		TextView tvGoodsName;
		TextView tvDate;
	}

}
