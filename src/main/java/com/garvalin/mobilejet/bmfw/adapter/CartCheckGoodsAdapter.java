/*
 * Read-only list adapter for the goods being checked out: each row shows a Goods item's name,
 * selling price, count and picture, and inflated rows are reused through a ViewHolder kept in the
 * row's tag.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CartCheckGoodsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Goods> goodsLst;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public CartCheckGoodsAdapter(Context context,List<Goods> goodsLst,ImageLoader imageLoader,DisplayImageOptions options) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.options = options;
		setGoodsLst(goodsLst);
	}
	
	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing.
	 */
	private void setGoodsLst(List<Goods> goodsLst) {
		if (goodsLst==null) {
			this.goodsLst = new ArrayList<Goods>(1);
		} else {
			this.goodsLst = goodsLst;
		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only newly inflated rows look up their child views; recycled rows already carry a
		// ViewHolder in their tag.
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.cart_check_goods_item, null);
			ViewHolder holder = new ViewHolder();
			holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivGoodsPic);
			holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
			holder.tvRealPrice = (TextView) convertView.findViewById(R.id.tvRealPrice);
			holder.tvGoodsMount = (TextView) convertView.findViewById(R.id.tvGoodsMount);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Goods goods = getItem(position);
		holder.tvGoodsName.setText(goods.goods_name);
		// The promotional price is shown only when is_promote is exactly "1" and promote_price is
		// present. Otherwise the regular price is used: is_promote "0" with promote_price "9.90"
		// still shows price.
		if (goods.is_promote!=null&& goods.is_promote.equals("1")&& goods.promote_price!=null) {
			holder.tvRealPrice.setText(goods.promote_price);
		} else {
			holder.tvRealPrice.setText(goods.price);
		}
		// Concatenating with an empty string turns the count into text; passing an int to setText
		// would be read as a resource id.
		holder.tvGoodsMount.setText(goods.count+"");
		
		String imgUrl = goods.image;
		// Images load only when StringUtils.checkStrNotNull accepts the path. Paths without
		// "http:" or "https:" get BMFW_HOST prefixed.
		if(StringUtils.checkStrNotNull(imgUrl)) {
			if(imgUrl.indexOf("http:") == -1 && imgUrl.indexOf("https:") == -1) {
				imgUrl = HttpConn.BMFW_HOST + imgUrl;
			}
			imageLoader.displayImage(imgUrl, holder.ivGoodsPic,options);
		}
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so getView can rebind them without repeating findViewById.
	 */
	class ViewHolder {
		ImageView ivGoodsPic;
		TextView tvGoodsName;
		TextView tvRealPrice;
		TextView tvGoodsMount;
	}
}
