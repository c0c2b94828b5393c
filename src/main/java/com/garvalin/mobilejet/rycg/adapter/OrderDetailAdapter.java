/*
 * Binds the goods of one loaded order to list rows, each showing the order number, name, count,
 * price, brand and a picture. The constructor takes the goods list from the order info, and
 * getView fills a recycled row through its ViewHolder. Each row has two buttons, review and buy
 * again. Both ask the callback to hide the current fragment, then add a new fragment to
 * drawer_content with the callback's transaction, after recording the new fragment tag in
 * GlobalParam.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.JsonParse;
import com.garvalin.mobilejet.rycg.fragment.GoodsDetailFragment;
import com.garvalin.mobilejet.rycg.fragment.OrderDetailFragment;
import com.garvalin.mobilejet.rycg.fragment.UserReviewFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private List<Product> goodsLst;
	private JsonParse.OrderInfo orderInfo;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Supplies hide() and the FragmentTransaction that both row buttons commit, so it must be
	 * non-null by the time any button is clicked.
	 */
	private OrderDetailFragment.OrderDetailCallBack callBack;
	
	/**
	 * Stays 0 when the constructor gets a null context, and getView then leaves the inflated
	 * background as it is.
	 */
	private int whiteColor;
	
	/**
	 * A null orderInfo (a failed load) gives an empty list.
	 */
	public OrderDetailAdapter(Context context, JsonParse.OrderInfo orderInfo,
			String orderStatus,ImageLoader imageLoader,OrderDetailFragment.OrderDetailCallBack callBack) {
		infalter = LayoutInflater.from(context);
		this.orderInfo = orderInfo;
		this.imageLoader = imageLoader;
		this.callBack = callBack;
		if(context != null){
			whiteColor = context.getResources().getColor(R.color.white);
		}
		setGoodsLst(orderInfo != null ? orderInfo.goodsLst : null);
		
		options = InitImageviewConfig.getImageOptions(R.drawable.default_img);
	}

	/**
	 * A null list is replaced by an empty one, so getCount and getItem never see null; a non-null
	 * list is kept as given rather than copied, so it is the same list held by the order info.
	 */
	private void setGoodsLst(List<Product> goodsLst) {
		if (goodsLst == null) {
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
		// A new row is inflated without a parent and gets its holder once; recycled rows reuse the
		// holder through the view tag.
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.layout_order_good_item, null);
			// 修改item的背景颜色
			if(whiteColor != 0){
				convertView.setBackgroundColor(whiteColor);
			}
			
			ViewHolder holder = new ViewHolder();
			holder.tvOrderSN = (TextView) convertView.findViewById(R.id.tv_order_sn);
			holder.goodlayout=(RelativeLayout)convertView.findViewById(R.id.good_layout);
			holder.btnRemoveGoods=(Button) convertView.findViewById(R.id.btn_remove_goods);
			holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
			holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tvGoodsCounts = (TextView) convertView.findViewById(R.id.tv_goods_count);
			holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.good_brand=(TextView)convertView.findViewById(R.id.good_brand); //品牌
			holder.buyagin = (Button)convertView.findViewById(R.id.buyagin);  //再次购买
			holder.btnReview =  (Button)convertView
					.findViewById(R.id.btn_review);  //评论
			
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final Product goods = getItem(position);
		// orderInfo cannot be null here, because a null order gives zero rows and getView is never
		// reached.
		holder.tvOrderSN.setText(orderInfo.order_sn);
		holder.tvGoodsName.setText(goods.getGoods_name());
		holder.tvGoodsCounts.setText("" + goods.getCount());
		holder.tvGoodsPrice.setText(""+goods.getShop_price());
		
		String brand_name = goods.getBrand_name();// 品牌
		if(null != brand_name && !"".equals(brand_name)){
			holder.good_brand.setText(brand_name);
		}else{
			holder.good_brand.setText("无");
		}
		
		
		// The remove button is always hidden in this screen, and its listener does nothing.
		holder.btnRemoveGoods.setVisibility(View.GONE);
		holder.btnRemoveGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		///评论后的逻辑处理
		holder.btnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  //评论界面
				// 隐藏本fg
				callBack.hide();
				// The transaction is fetched only after hide() so that both steps apply to the
				// same detail screen. The back stack entry name matches the parent tag below, so
				// pressing back returns to this order detail.
				FragmentTransaction bt =callBack.getFgTansaction(); //拿过来 然后提交  
				UserReviewFragment reviewFg = new UserReviewFragment();
				reviewFg.setParentFgTag("orderDetailFragment");
				reviewFg.setGoods(goods);
				bt.addToBackStack("orderDetailFragment");
				
				// The tag is recorded in GlobalParam before commit and uses the same string as the
				// fragment tag passed to add().
				GlobalParam.getInstace().addFgTag("userReviewFragment");
				bt.add(R.id.drawer_content, reviewFg, "userReviewFragment").commit();
			}
		});
		
		holder.buyagin.setOnClickListener(new View.OnClickListener() {  //再次购买
			@Override
			public void onClick(View v) {
				// 隐藏本fg
				callBack.hide();
				FragmentTransaction bt =callBack.getFgTansaction(); //拿过来 然后提交
				Bundle bundle = new Bundle();
				// The product id of the clicked row's goods is passed under the key "productId",
				// captured through the final local variable.
				bundle.putString("productId", goods.getGoods_id());
				GoodsDetailFragment info_Fragment = new GoodsDetailFragment();
				info_Fragment.setArguments(bundle);
				info_Fragment.setParentFgTag("orderDetailFragment");
				bt.addToBackStack("orderDetailFragment");
				
				GlobalParam.getInstace().addFgTag("goodsDetailFragment");
				bt.add(R.id.drawer_content, info_Fragment,
						"goodsDetailFragment")
						.commit();
			}
		});
		
		// A URL without "http:" or "https:" is treated as a path on RYCG_HOST; for example "/img/a.jpg"
		// becomes RYCG_HOST + "/img/a.jpg". A null or blank URL starts no load and shows the
		// default image.
		String imgUrl = getItem(position).getGoods_img();

		if (null != imgUrl && !"".equals(imgUrl.trim())) {
			if (imgUrl.indexOf("http:") == -1 && imgUrl.indexOf("https:") == -1) {
				imgUrl = HttpConn.RYCG_HOST + imgUrl;
			}
			// While loading, or if the load fails, the row shows whatever the default_img options
			// give.
			imageLoader.displayImage(imgUrl, holder.ivGoodsPic,options);
		} else {
			// Cancelling matters for recycled rows: without it, a load started for an earlier
			// position could still land in this row's picture.
			imageLoader.cancelDisplayTask(holder.ivGoodsPic);
			holder.ivGoodsPic.setImageResource(R.drawable.default_img);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvOrderSN, tvGoodsName, tvGoodsCounts, tvGoodsPrice,good_brand;
		ImageView ivGoodsPic;
		RelativeLayout goodlayout;
		Button buyagin,btnReview,btnRemoveGoods;
	}
}
