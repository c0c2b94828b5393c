/*
 * Shows a paged list of shops with a picture, name, address, a marker image for the "normal" store
 * type and a consult button that shows a toast. Pages are added through appendData, which tracks
 * the number of loaded pages and whether another page may follow, in the same way as the review
 * list. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.bean.ShopInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopsAdapter extends BaseAdapter {

	private List<ShopInfo> shopLst;
	private Context context;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Starts false; each non-null page passed to appendData sets it again.
	 */
	private boolean hasNext;
	private int onePageSize;
	private int totalPage;

	public ShopsAdapter(Context context,List<ShopInfo> shopLst,ImageLoader imageLoader, DisplayImageOptions options,int onePageSize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.options = options;
		this.onePageSize = onePageSize; 
		// Creates the list even when shopLst is null, so getCount works on an empty adapter.
		this.appendData(shopLst);
	}

	/**
	 * 添加数据
	 * @param goodsLst	待添加数据
	 */
	public void appendData(List<ShopInfo> goodsLst) {
		if(this.shopLst == null) {
			this.shopLst = new ArrayList<ShopInfo>();
		}
		//判断此次添加数据是否已加载完全
		if(goodsLst != null) {
			//判断是否还有下一页
			this.hasNext = goodsLst.size() >= this.onePageSize;
			if(goodsLst.size() > 0) {
				this.shopLst.addAll(goodsLst);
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

	@Override
	public int getCount() {
		return this.shopLst.size();
	}

	@Override
	public ShopInfo getItem(int position) {
		return shopLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.shop_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.goodsPic = (ImageView)convertView.findViewById(R.id.shop_list_img);
			holder.goodsName = (TextView)convertView.findViewById(R.id.shop_list_tv_name);
			holder.address = (TextView)convertView.findViewById(R.id.shop_address_tv);
			holder.consult = (Button)convertView.findViewById(R.id.shop_likename_btn);
			holder.collect = (Button)convertView.findViewById(R.id.shop_collection_btn);
			holder.shopimage=(ImageView)convertView.findViewById(R.id.shop_list_image);
			convertView.setTag(holder);

		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		ShopInfo shop = getItem(position);
		// The check matches only the exact lowercase "normal"; any other type, or null, hides the
		// marker.
		if(shop.getStore_type()!=null&&"normal".equals(shop.getStore_type())){
			holder.shopimage.setVisibility(View.VISIBLE);
		}else{
			holder.shopimage.setVisibility(View.GONE);
		}
		holder.goodsName.setText(shop.getStore_name());//店铺名字
		holder.address.setText(shop.getAddress());//位置
		// A new listener is set on every bind and replaces the one from the row's earlier use.
		holder.consult.setOnClickListener(new View.OnClickListener() {//质询
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "质询", 300).show();
				
			}
		});
		String imgUrl = shop.getImage_url();
		// The url is passed as given, including null, with no host prefix added.
		imageLoader.displayImage(imgUrl, holder.goodsPic, options);
		return convertView;
	}

	class ViewHolder {
		ImageView goodsPic;
		TextView goodsName;
		TextView address;
		ImageView shopimage;
		Button consult;
		Button collect;

	}
}
