/*
 * Binds a list of products to item views showing the thumbnail, name, brand, price, specification,
 * a sold-out mark and a promotion mark with a struck-through original price. A click on the cart
 * icon either adds the product through GlobalParam.addCart, or shows a dialog, depending on the
 * user type. addCart reports back to addHandler. On result code "304" it plays the fly-to-cart
 * animation through the AnimCallBack and asks GlobalParam to reload the cart. The row snapshot
 * saved at click time in currPdImgAddCart, and the bitmap stored in the picture's tag when it
 * loads, are what the animation draws from.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.LoginActivity;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.activity.AnimCallBack;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private Context context;

	private List<Product> list;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;
	
	private AnimCallBack callback;
	
	/**
	 * Set on each permitted cart click and read by addCartAnim when the reply arrives; a second
	 * click before the reply replaces it, so the animation uses the latest clicked row.
	 */
	private ProdImgAddCart currPdImgAddCart;

	/**
	 * The list must be non-null before the adapter is shown, because getCount reads its size
	 * directly.
	 */
	public ProductAdapter(Context context, List list, ImageLoader imageLoader,AnimCallBack callback) {
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
		this.callback = callback;
		options = InitImageviewConfig.getImageOptions();
	}
	
	/**
	 * A snapshot of one row's cart icon, picture and product, stored as the cart icon's tag so a
	 * click knows which product and which views it belongs to.
	 */
	class ProdImgAddCart{
		ImageView carIcon;
		RecyclingImageView good_pic;
		Product product;
	}
	
	/**
	 * Replaces the list reference rather than copying it, then redraws.
	 */
	public void setData(List<Product> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Product getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		
		ImageView carIcon;
		RecyclingImageView good_pic;
		TextView good_name;
		TextView good_sprice;
		TextView good_brand;
		TextView good_mprice;
		
		ImageView saleover;
		
		ImageView promote;
		
		TextView good_guige;
		
		Drawable carIconDefault;
		int saleoverDefault;
		int promoteDefault;
		int mpriceDefault;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context.getApplicationContext(), R.layout.layout_good_item, null);
			holder = new ViewHolder();
			holder.good_pic = (RecyclingImageView) convertView.findViewById(R.id.good_pic);
			holder.good_name = (TextView) convertView.findViewById(R.id.good_name);
			holder.good_brand = (TextView) convertView.findViewById(R.id.good_brand);
			
			holder.good_mprice = (TextView) convertView.findViewById(R.id.good_mprice);
			holder.good_sprice = (TextView) convertView.findViewById(R.id.good_sprice);
			
			holder.carIcon = (ImageView) convertView.findViewById(R.id.car);
			
			holder.saleover = (ImageView)convertView.findViewById(R.id.saleover);  //售完
			
			holder.promote = (ImageView) convertView.findViewById(R.id.promote);// 促销
			
			holder.good_guige = (TextView)convertView.findViewById(R.id.good_guige);
			
			
			// Captures the layout's own icon and visibilities once, so a recycled row can be put
			// back when a later product is in stock or not on promotion.
			holder.carIconDefault = holder.carIcon.getDrawable();
			holder.saleoverDefault = holder.saleover.getVisibility();
			holder.promoteDefault = holder.promote.getVisibility();
			holder.mpriceDefault = holder.good_mprice.getVisibility();
			
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		
		Product product = getItem(position);
		// Resets the product's count to "1" on every bind, before the product can be handed to
		// addCart.
		product.setCount("1");
		
		holder.good_name.setText(product.getGoods_name());
		
		holder.good_brand.setText(product.getBrand_name());
		
		holder.good_sprice.setText("￥"+product.getShop_price());
		
		holder.good_guige.setText(product.getGood_guig());
		
		int stock = 0;
		// A null or non-numeric stock leaves stock at 0 and is shown as sold out; for example ""
		// gives 0 and the sold-out mark, while "5" restores the defaults.
		try{
			stock = Integer.parseInt(product.getStock());    //库存
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		if(stock <=0){  //库存为0 显示没有货
			holder.carIcon.setImageResource(R.drawable.addcar);
			holder.saleover.setVisibility(View.VISIBLE);   //库存为0 添加到购物车图标变灰 | //显示售完
		}else{
			holder.carIcon.setImageDrawable(holder.carIconDefault);
			holder.saleover.setVisibility(holder.saleoverDefault);
		}
		
		String is_promote = product.getIs_promote();   //是否促销  
		// Only the exact string "1" counts as a promotion. Any other value, including null, puts
		// the promote mark and the original price back to their layout visibility.
		if("1".equals(is_promote)){   //是促销  显示促销  原价
			holder.promote.setVisibility(View.VISIBLE);
			holder.good_mprice.setVisibility(View.VISIBLE);
			
			holder.good_sprice.setText("促销价:￥"+product.getShop_price());
			holder.good_mprice.setText("原价:￥"+product.getMarket_price());   
			//给原价加删除线
			holder.good_mprice.getPaint().setFlags(holder.good_mprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}else{
			holder.promote.setVisibility(holder.promoteDefault);
			holder.good_mprice.setVisibility(holder.mpriceDefault);
		}
		
		// A fresh snapshot on each bind keeps the tag pointing at the product now in this recycled
		// row.
		ProdImgAddCart pdimgcart = new ProdImgAddCart();
		pdimgcart.carIcon = holder.carIcon;
		pdimgcart.product = product;
		pdimgcart.good_pic = holder.good_pic;		
		holder.carIcon.setTag(pdimgcart);
		holder.carIcon.setOnClickListener(new View.OnClickListener() {   //购物车
			
			@Override
			public void onClick(View v) {
				GlobalParam globalParam = GlobalParam.getInstace();
				String userid = globalParam.getUserId(context);
				int userType = GlobalParam.getUserType(userid); //  获得用户信息 
				// User type 1 can add to cart. Type 2 gets the GlobalParam note with no login
				// button. Any other type gets a login prompt whose button opens LoginActivity with
				// the extra "jump".
				if(1==userType){
					currPdImgAddCart = (ProdImgAddCart)v.getTag();
					GlobalParam.addCart(currPdImgAddCart.product,v,addHandler,context); //保存到修改服务器数据
				}else{
					
					final String userNameLimitInfo;
					if(2 == userType){
						userNameLimitInfo= globalParam.getIsExpercenNotes();//体验客户
					}else{
						userNameLimitInfo= "亲，请先登录！";
					}
			        AlertDialog.Builder builder = new AlertDialog.Builder(context);
			        builder.setTitle("小e提醒您");
			        builder.setMessage(userNameLimitInfo);
			        if(2 != userType){
			        	builder.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context,LoginActivity.class);
								intent.putExtra("jump", "jump");
								context.startActivity(intent);
							}
						});
			        }
			        builder.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			         builder.show();
				}
			}
		});
		
		String imgUrl = product.getGoods_img();
		if (null != imgUrl && !"".equals(imgUrl.trim())) {
			// The test is made on goods_img, but the URL loaded prefers original_img when it is
			// non-null. A URL with no "http" in it is prefixed with RYCG_HOST. For example,
			// goods_img "/a.jpg" with a null original_img loads RYCG_HOST +
			// "/a.jpg?imageView/1/w/140/h/140"; the suffix is appended as-is on both paths.
			if (product.getGoods_img().indexOf("http") == -1) {
				imageLoader.displayImage(HttpConn.RYCG_HOST+(product.getOriginal_img() != null ? product.getOriginal_img() : imgUrl)+"?imageView/1/w/140/h/140", holder.good_pic,options, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {}
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
					public void onLoadingCancelled(String imageUri, View view) {}
					
					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// Keeps the loaded bitmap in the view's tag so addCartAnim can draw it
						// without reading the drawing cache.
						view.setTag(loadedImage);
					}
				});
			} else {
				String imgurl = product.getOriginal_img();
				if(imgurl == null){
					imgurl	= product.getGoods_img();
				}
				imageLoader.displayImage(imgurl+"?imageView/1/w/140/h/140", holder.good_pic,options, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {}
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
					public void onLoadingCancelled(String imageUri, View view) {}
					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						view.setTag(loadedImage);
					}
				});
			}
		} else {
			// A null or blank URL is still handed to the loader, as null, for this picture view.
			imageLoader.displayImage(null, holder.good_pic, options);
		}

		return convertView;
	}
	
	/**
	 * Receives the addCart Result in msg.obj. Code "304" starts the animation and a cart reload;
	 * any other code shows the server message if there is one.
	 */
	private Handler addHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = (Result) msg.obj;
			if("304".equals(result.getCode())){
				addCartAnim();
				GlobalParam.getInstace().notifyReloadCartData(context);
			}else if (result.msg != null) {
				Toast.makeText(context, result.msg, 300).show();
			}
		}
	};

	/**
	 * The start point takes the picture's x and the cart icon's y in window coordinates. For
	 * example, a picture at (20, 400) and an icon at (300, 520) start the animation at (20, 520).
	 * The image comes from the bitmap in the picture's tag, then the drawing cache, then
	 * default_img.
	 */
	private void addCartAnim() {
		ProdImgAddCart p = currPdImgAddCart;
		if(p!=null){
			int[] start_location = new int[2];				
			int[] start_location1 = new int[2];
			
			p.good_pic.getLocationInWindow(start_location1);
			p.carIcon.getLocationInWindow(start_location);
			
			start_location1[1]=start_location[1];
			
			Bitmap image = null;
			Object obj = p.good_pic.getTag();
			if(obj!=null && obj instanceof Bitmap){
				image = (Bitmap)p.good_pic.getTag();
			}else{
				image = p.good_pic.getDrawingCache();
			}
			if(image!= null){
				BitmapDrawable bitmapDrawable = new BitmapDrawable(image);
				callback.startAnim(bitmapDrawable, start_location1);
			}else{
				Drawable drawable = context.getResources().getDrawable(R.drawable.default_img);
				callback.startAnim(drawable, start_location1);
			}
		}
	}
	
	/**
	 * Redraws only when a list has been set.
	 */
	public void resetAdapter(){
		if(list != null){
			notifyDataSetChanged();
		}
	}
}
