/*
 * Fills a list with the products on a cart check screen, one row per Product showing its name,
 * shop price, cart quantity and picture. A null list passed in is replaced by an empty one, so
 * getCount and getItem need no null checks. Rows are recycled with the holder pattern. A row is
 * inflated only when the list offers no view to reuse, and its child views are looked up once and
 * kept in the row's tag.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车中的商品列表
 * 
 */
public class CartCheckGoodsAdapter extends BaseAdapter {
	private List<Product> goodsLst;
	private Context context;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private LayoutInflater inflater;

	public CartCheckGoodsAdapter(Context context, List<Product> goodsLst) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		setGoodsLst(goodsLst);
		// The shared loader is configured with this context before the image options are read from
		// it.
		InitImageviewConfig.init(this.context, imageLoader);
		options = InitImageviewConfig.getImageOptions();

	}

	private void setGoodsLst(List<Product> goodsLst) {
		if (goodsLst == null) {
			// A capacity of one is enough because this list only stands in for a missing one and
			// stays empty.
			this.goodsLst = new ArrayList<Product>(1);
		} else {
			this.goodsLst = goodsLst;
		}
	}

	@Override
	public int getCount() {
		return goodsLst.size();
	}

	@Override
	public Product getItem(int position) {
		return goodsLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cart_check_goods_item, null);
			ViewHolder holder = new ViewHolder();
			holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivGoodsPic);
			holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
			holder.tvRealPrice = (TextView) convertView.findViewById(R.id.tvRealPrice);
			holder.tvGoodsMount = (TextView) convertView.findViewById(R.id.tvGoodsMount);

			// The holder in the tag lets later calls on a recycled row skip findViewById.
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		Product goods = getItem(position);
		
		holder.tvGoodsName.setText(goods.getGoods_name());
		holder.tvRealPrice.setText(goods.getShop_price());

		String goods_number = goods.getStock();
		// A missing or blank stock string counts as "1" before it is parsed. The row shows the
		// product's cart count, not this stock value.
		if (goods_number == null || "".equals(goods_number.trim())) {
			goods_number = "1";
		}
		@SuppressWarnings("unused")
		int goodsNumber = Integer.parseInt(goods_number);
		// Concatenating with "" turns the count into text for the view.
		holder.tvGoodsMount.setText("" + goods.getCount());

		String imgUrl = goods.getGoods_img();
		// A picture path without "http" is prefixed with RYCG_HOST. A null path skips both the
		// prefix and the load below.
		if (goods.getGoods_img() != null && goods.getGoods_img().indexOf("http") == -1) {
			imgUrl = HttpConn.RYCG_HOST + goods.getGoods_img();
		}
		// Only a non-blank URL is loaded, and it is trimmed first, so surrounding spaces in the
		// stored path never reach the loader.
		if (imgUrl != null && !"".equals(imgUrl.trim())) {
			imageLoader.displayImage(imgUrl.trim(), holder.ivGoodsPic, options);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivGoodsPic;
		TextView tvGoodsName;
		TextView tvRealPrice;
		TextView tvGoodsMount;

	}

}
