/*
 * Shows each goods item of one order as a row with the order number, picture, name, count and
 * price, plus two buttons. The add-to-cart button checks and updates the shared cart in
 * BmfwMemData and broadcasts an action when the add succeeds. The review button hides the order
 * detail screen through the callback, then adds a UserReviewFragment on the transaction that the
 * callback supplies. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.bean.OrderInfo;
import com.garvalin.mobilejet.bmfw.fragment.OrderDetailFragment;
import com.garvalin.mobilejet.bmfw.fragment.UserReviewFragment;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详细信息列表适配器
 * 
 *
 */
public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater infalter;
	
	/**
	 * Shared by every row: its order_sn is shown on each item, so all rows show the same order
	 * number.
	 */
	private OrderInfo orderInfo;
	/**
	 * Never null after construction: a missing order or goods list becomes an empty list, so
	 * getCount returns 0 and no rows are built.
	 */
	private List<Goods> goodsLst;
	private String orderStatus;
	
	private ImageLoader imageLoader;//加载图片
	private DisplayImageOptions options;            //图片加载属性
	
	/**
	 * Supplies hide() and the FragmentTransaction used when the review button is pressed.
	 */
	private OrderDetailFragment.OrderDetailCallBack callBack;

	/**
	 * 
	 * @param context		环境上下文
	 * @param orderInfo		订单信息
	 * @param orderStatus	订单状态[待付款|待发货...]
	 * @param imageLoader	图片加载器
	 * @param options		图片加载属性
	 * @param callBack  回调，用于隐藏本界面并获取FragmentTransaction
	 */
	public OrderDetailAdapter(Context context, OrderInfo orderInfo, String orderStatus, ImageLoader imageLoader, 
			DisplayImageOptions options, OrderDetailFragment.OrderDetailCallBack callBack) {
		this.context = context;
		this.infalter = LayoutInflater.from(context);
		this.orderInfo = orderInfo;
		this.orderStatus = orderStatus;
		this.imageLoader = imageLoader;
		this.options = options;
		this.callBack = callBack;
		if(orderInfo != null) {
			setGoodsLst(orderInfo.goodsLst);
		}else {
			setGoodsLst(null);
		}
	}
	
	private void setGoodsLst(List<Goods> goodsLst) {
		if(goodsLst == null) {
			this.goodsLst = new ArrayList<Goods>(1);
		}else {
			// The order's list is kept by reference, not copied, so changes made to it appear here
			// after notifyDataSetChanged.
			this.goodsLst = goodsLst;
		}
	}
	
	
	@Override
	public int getCount() {
		return this.goodsLst.size();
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
		if(convertView == null) {
			// Holder views are looked up only when a row is first inflated and are reused when the
			// row is recycled.
			convertView = infalter.inflate(R.layout.order_detail_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tvOrderSN = (TextView)convertView.findViewById(R.id.order_detail_item_tv_order_sn);
			holder.ivGoodsPic = (ImageView)convertView.findViewById(R.id.order_detail_item_img_goods);
			holder.tvGoodsName = (TextView)convertView.findViewById(R.id.order_detail_item_tv_goods_name);
			holder.tvGoodsCounts = (TextView)convertView.findViewById(R.id.order_detail_item_tv_counts);
			holder.tvGoodsPrice = (TextView)convertView.findViewById(R.id.order_detail_item_tv_price);
			holder.btnAddShopCart = (Button)convertView.findViewById(R.id.order_detail_item_btn_shopcart);
			holder.btnReview = (Button)convertView.findViewById(R.id.order_detail_item_btn_review);
			convertView.setTag(holder);
		}
		
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		Goods goods = getItem(position);
		
		holder.tvOrderSN.setText(orderInfo.order_sn);
		holder.tvGoodsName.setText(goods.goods_name);
		holder.tvGoodsCounts.setText(goods.count + "");
		holder.tvGoodsPrice.setText(goods.price + "");
		
		// The tag carries the row's current position, which the click handlers read back, because
		// a recycled row's buttons get a new tag and listener on each bind.
		holder.btnAddShopCart.setTag(position);
		holder.btnReview.setTag(position);
		
		//点击将当前商品加入购物车
		holder.btnAddShopCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer)v.getTag();
				Goods tmpGoods = getItem(index);
				// If the goods id is already in the cart, a toast is shown and nothing is added;
				// the broadcast is sent only when addShopCart reports success.
				if(BmfwMemData.getInstance().shopCart.hasGoods(tmpGoods.goods_id)) {
					Toast.makeText(context, "购物车中已存在此商品", Toast.LENGTH_SHORT).show();
				}else {
					if(BmfwMemData.getInstance().shopCart.addShopCart(tmpGoods)) {//添加成功、更新预订单标题
						context.sendBroadcast(new Intent("com.garvalin.intent.action.UPDATE_PREORDER_COUNTS"));
					}
				}
			}
		});
		//点击重写评论
		holder.btnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer)v.getTag();
				Goods tmpGoods = getItem(index);
				// The detail view is hidden before the review fragment is added, so the review
				// screen takes its place in the same container.
				callBack.hide();//隐藏本界面
				/**
				 * 添加重写评论界面
				 */
				FragmentTransaction bt = callBack.getFgTansaction();
				
				UserReviewFragment reviewFg = new UserReviewFragment();
				reviewFg.setParentFgTag("orderDetailFragment");
				reviewFg.setGoods(tmpGoods);
				
				// Putting the transaction on the back stack lets Back return to the order detail
				// screen; this name matches the parent tag given to the review fragment.
				bt.addToBackStack("orderDetailFragment");
				//记录评论界面的tag
				BmfwMemData.getInstance().addFgTag("userReviewFragment");
				
				// The tag used here matches the one recorded in BmfwMemData just before the
				// commit.
				bt.add(R.id.main_mid_layout,reviewFg,"userReviewFragment").commit();
				
			}
		});
		
		
		
		//加载图片
		String imgUrl = goods.image;
		if(StringUtils.checkStrNotNull(imgUrl)) {
			// A path without "http:" or "https:" gets the host prepended, e.g. "/img/a.jpg" becomes
			// HttpConn.BMFW_HOST + "/img/a.jpg". A value containing "http:" or "https:" is used as is.
			if(imgUrl.indexOf("http:") == -1 && imgUrl.indexOf("https:") == -1) {
				imgUrl = HttpConn.BMFW_HOST + imgUrl;
			} 
			imageLoader.displayImage(imgUrl, holder.ivGoodsPic, options);
		}else{
			// Resets the picture through the loader, so a recycled row does not keep the image of
			// the goods it showed before.
			imageLoader.displayImage(null, holder.ivGoodsPic, options);
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views so that findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		TextView tvOrderSN;
		ImageView ivGoodsPic;
		TextView tvGoodsName;
		TextView tvGoodsCounts;
		TextView tvGoodsPrice;
		Button btnAddShopCart;
		Button btnReview;
	}
}
