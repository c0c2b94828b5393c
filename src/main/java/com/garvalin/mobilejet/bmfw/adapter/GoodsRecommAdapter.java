/*
 * Shows a list of recommended Goods, each row with a picture, name and price. The list is held by
 * reference, with null replaced by an empty list, and setGoodsLst notifies observers whenever it
 * is swapped. Picture size can be fixed through setImageWidthHeight, which must be called before
 * rows are inflated to take effect. Pictures load through the library's singleton ImageLoader with
 * options from InitImageviewConfig.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品推荐列表适配器
 */
public class GoodsRecommAdapter extends BaseAdapter{
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	/**
	 * Never null after construction; the caller's list is stored as is, so changes to it show up
	 * after the next notifyDataSetChanged.
	 */
	private List<Goods> goodsLst;
	/**
	 * Both default to 0, which leaves the image view at the size given by the layout.
	 */
	private int width;
	private int height;

	public GoodsRecommAdapter(List<Goods> goodsLst,Activity context) {
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options=InitImageviewConfig.getImageOptions();
		setGoodsLst(goodsLst);
	}

	/**
	 * Also called from the constructor, where the notify call reaches no observer yet; later calls
	 * refresh any attached list at once.
	 */
	public void setGoodsLst(List<Goods> goodsLst){
		if(goodsLst==null){
			this.goodsLst=new ArrayList<Goods>(1);
		}else{
			this.goodsLst=goodsLst;
		}
		notifyDataSetChanged();		
	}
	
	/**
	 * 给新创建的imageView提供宽高
	 */
	public void setImageWidthHeight(int width,int height){
		// The values are read only when a row is inflated, so rows already created keep their old
		// size.
		this.width=width;
		this.height=height;
	}
	

	@Override
	public int getCount() {
		return goodsLst.size();
	}

	@Override
	public Goods getItem(int position) {
		return goodsLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adpter_brand_goods, null);

			ViewHolder holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv__title);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);

			// FIT_XY stretches the picture to the view's bounds, which is why a fixed width and
			// height shape how each picture looks.
			holder.image.setScaleType(ScaleType.FIT_XY);
			// Both values must be positive; e.g. width 200 with height 0 leaves the layout params
			// unchanged.
			if(width>0&&height>0){
				LayoutParams layoutParams = holder.image.getLayoutParams();
				layoutParams.width = width;
				layoutParams.height = height;
				holder.image.setLayoutParams(layoutParams);
			}
			
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final Goods goods=getItem(position);
		
		String imgUrl = goods.image;
		// Blank image paths skip loading. A path without "http:" or "https:" is prefixed with
		// BMFW_HOST, as in the other adapters.
		if (StringUtils.checkStrNotNull(imgUrl)) {
			if(imgUrl.indexOf("http:")==-1&&imgUrl.indexOf("https:")==-1){
				imgUrl=HttpConn.BMFW_HOST+imgUrl;
			}
			imageLoader.displayImage(imgUrl, holder.image,options);
		}

		// A null name or price leaves that TextView's current text in place.
		if (goods.goods_name != null) {
			holder.tvTitle.setText(goods.goods_name);
		}
		if (goods.price != null) {
			holder.tvPrice.setText(goods.price);
		}

		return convertView;
	}


	/**
	 * Caches the row's child views and is stored as the row's tag.
	 */
	class ViewHolder {
		ImageView image;
		TextView tvTitle;
		TextView tvPrice;
	}

}
