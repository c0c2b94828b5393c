/*
 * Binds Goods items into list rows for a paging list adapter and loads each item's picture through
 * the shared ImageLoader instance. newView inflates a row once, caches its child views in a
 * ViewHolder tag, and rebinds name, brand, prices, picture and cart-icon click on every call. A
 * cart-icon click hands the row's Goods to the inherited clickListener when one is set. pause()
 * and resume() forward to the loader so a caller can halt and restart image loading, for example
 * while the list scrolls.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractListPagingAdapter;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsAdapter extends AbstractListPagingAdapter<Goods>{

	/**
	 * Set once in the constructor: the loader is the library's singleton and the display options
	 * come from InitImageviewConfig, so every row shares them.
	 */
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public GoodsAdapter(List<Goods> goodsLst, Context context) {
		super(goodsLst, context);
		imageLoader = ImageLoader.getInstance();
		options = InitImageviewConfig.getImageOptions();
	}

	/**
	 * Acts on the singleton loader, so loading stops for every view that loader serves, not only
	 * this list, until resume() is called.
	 */
	public void pause() {
		if (imageLoader != null)
			imageLoader.pause();
	}

	public void resume() {
		if (imageLoader != null)
			imageLoader.resume();
	}

	/**
	 * getTag() below only works because the holder is stored on a view when it is inflated; a
	 * reused convertView skips that block and keeps its cached children.
	 */
	@Override
	public View newView(int posiiton, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ctn_goods_item_list, null);
				ViewHolder holder=new ViewHolder();
				holder.goodsPic=(ImageView) convertView.findViewById(R.id.iv_goods_pic);
				holder.goodsName=(TextView) convertView.findViewById(R.id.tv_goods_name);
				holder.llGoodsBrand=(LinearLayout) convertView.findViewById(R.id.ll_goods_brand);
				holder.goodsBrand=(TextView) convertView.findViewById(R.id.tv_goods_brand);
				holder.marketPrice=(TextView) convertView.findViewById(R.id.goods_market_price);
				// The strike-through flag is OR'ed into the existing paint flags so they are kept;
				// it is set only on inflate because the flag stays on the paint when the row is
				// reused.
				holder.marketPrice.getPaint().setFlags(holder.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.realPrice=(TextView) convertView.findViewById(R.id.goods_real_price);
				holder.ivShopCart=(ImageView) convertView.findViewById(R.id.iv_shop_cart);
				convertView.setTag(holder);
			}
			ViewHolder holder =(ViewHolder) convertView.getTag();
			final Goods goods=getItem(posiiton);
			// Tag and listener are set on every bind because a reused row still holds the previous
			// item's; the listener closes over this call's final goods.
			holder.ivShopCart.setTag(goods);
			holder.ivShopCart.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(clickListener!=null)
						clickListener.onInnerViewClick(goods);
				}
			});
			holder.goodsName.setText(goods.goods_name);
			// Visibility is set in both branches because a reused row keeps whatever state the
			// last bound item left; a brand of only spaces counts as empty.
			if(goods.brand!=null&&!"".equals(goods.brand.trim())){
				holder.llGoodsBrand.setVisibility(View.VISIBLE);
				holder.goodsBrand.setText(goods.brand);
			}else{
				holder.llGoodsBrand.setVisibility(View.GONE);
			}
			holder.marketPrice.setText("\uffe5 "+goods.market_price);
			// The promotional price is shown only when is_promote is exactly "1" and promote_price
			// is non-null, e.g. price "99", promote_price "79", is_promote "1" shows 79, while
			// is_promote "0" shows 99.
			if(goods.is_promote!=null&&goods.is_promote.equals("1")&&goods.promote_price!=null){
				holder.realPrice.setText("\uffe5 "+goods.promote_price);
			}else{
				holder.realPrice.setText("\uffe5 "+goods.price);
			}
			holder.goodsPic.setVisibility(View.VISIBLE);						
			String imgUrl=goods.image;
			if (StringUtils.checkStrNotNull(imgUrl)) {
				// Any path without "http:" or "https:" is treated as relative to BMFW_HOST, e.g. "/img/a.jpg"
				// becomes BMFW_HOST + "/img/a.jpg".
				if(imgUrl.indexOf("http:")==-1&&imgUrl.indexOf("https:")==-1){
					imgUrl=HttpConn.BMFW_HOST+imgUrl;
				}
				imageLoader.displayImage(imgUrl, holder.goodsPic,options);
			}else{
				// A null URI is still passed so the loader treats this view as empty under these
				// options rather than leaving the picture from the row's previous item.
				imageLoader.displayImage(null, holder.goodsPic,options);
			}
			return convertView;
	}
	
	
	/**
	 * Holds the row's child views so each bind avoids repeated findViewById lookups.
	 */
	class ViewHolder{
		ImageView goodsPic;
		TextView goodsName;
		LinearLayout llGoodsBrand;
		TextView goodsBrand;
		TextView marketPrice;
		TextView realPrice;
		ImageView ivShopCart;
	}

}
