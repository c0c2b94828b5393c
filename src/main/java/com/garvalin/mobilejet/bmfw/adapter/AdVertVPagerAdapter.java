/*
 * Feeds an image banner to a ViewPager by cycling a fixed list of ImageViews so the pager appears
 * endless. Each view is bound to an Advert, whose code becomes the image URL and whose link
 * decides what a tap does. instantiateItem picks the view by position modulo the view count,
 * attaches it, loads the picture and stores the advert in the view's tag, which the click listener
 * reads back. Goods links are fetched on a new thread and passed to the handler; category and
 * other links go straight to the callback.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garvalin.mobilejet.bmfw.bean.Advert;
import com.garvalin.mobilejet.bmfw.bean.AdvertCallBack;
import com.garvalin.mobilejet.bmfw.bean.GoodsInfo;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.bmfw.utils.UrlTool;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdVertVPagerAdapter extends PagerAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	

	private List<Advert> adVertLst;//广告内容集合

	private List<ImageView> adViews;//广告控件集合
	
	private AdvertCallBack adCallBack;//点击广告的回调接口

	/**
	 * When true, view indexes map onto the first two adverts in swapped order. When false, view i
	 * shows advert i, so the advert list needs at least as many entries as there are views.
	 */
	private boolean hasAppend;
	DisplayImageOptions imageOptions;
	public AdVertVPagerAdapter(FragmentActivity context,List<Advert> adVertLst, List<ImageView> adViews,AdvertCallBack adCallBack) {
		this.adViews = adViews;
		this.adCallBack = adCallBack;
		setAdVertLst(adVertLst);
		InitImageviewConfig.init(context, imageLoader);
		imageOptions = InitImageviewConfig.getAdvertImageOptions(imageLoader);
	}

	private void setAdVertLst(List<Advert> adVertLst) {
		if (adVertLst == null) {
			this.adVertLst = new ArrayList<Advert>();
		} else {
			this.adVertLst = adVertLst;
		}
	}
	
	public boolean hasAppend() {
		return hasAppend;
	}

	public void setHasAppend(boolean hasAppend) {
		this.hasAppend = hasAppend;
	}

	
	/**
	 * 广告图片控件的数量
	 */
	public int getImageViewsCount() {
		return adViews == null ? 0 : adViews.size();
	}
	
	@Override
	public int getCount() {
		// No views gives 0 pages and one view gives one page. With two or more views the pager
		// gets Integer.MAX_VALUE pages, and each position is folded back by modulo: with 3 views,
		// position 7 shows view 1.
		return adViews==null||adViews.size()==0?0:adViews.size()==1?1:Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		
		int addViewIndex = position % adViews.size(); 
		
		ImageView item = adViews.get(addViewIndex);
		
		item.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// A view can still be attached when its position comes round again, because destroyItem
		// only detaches views while the pager holds four or more children. ViewGroup.addView
		// throws for a view that already has a parent, and the catch lets instantiation continue.
		try {
			((ViewPager) container).addView(item);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Advert bandAdv = null;
		if (hasAppend) {
			// Parsed as (addViewIndex % 2) ^ 1: view 0 gets advert 1, view 1 gets advert 0, view 2
			// gets advert 1 again. As below, only codes without "http" get the host.
			bandAdv = adVertLst.get(addViewIndex%2^1);
			imageLoader.displayImage((bandAdv.getAdCode().indexOf("http")==-1 ? HttpConn.BMFW_HOST : "")+bandAdv.getAdCode(), item,imageOptions);
		} else {
			bandAdv = adVertLst.get(addViewIndex);
			 if (bandAdv.getAdCode()!=null) {
				 if (bandAdv.getAdCode().indexOf("http")==-1) {
					 imageLoader.displayImage(HttpConn.BMFW_HOST+bandAdv.getAdCode(), item,imageOptions);
				 } else {
					 imageLoader.displayImage(bandAdv.getAdCode(), item,imageOptions);
				 }

			}
			
		}
		
		item.setTag(bandAdv);

		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Advert adv = (Advert) v.getTag();
				if (null == adv) {
					return;
				} else {
					String ad_link = adv.getAdLink();
					if (ad_link!=null&&(ad_link.contains("goods") || ad_link.contains("category"))) {
						if (ad_link.contains("goods")) {
							// The goods id is the text after '=' in the first piece returned by
							// UrlTool.subtext; a first piece of id=42 gives 42.
							String goodsinfo[] = UrlTool.subtext(ad_link);
							String goodsids[] = goodsinfo[0].split("=");
							final String id = goodsids[1];
							// DataService.getGoodsInfo runs off the UI thread, and its result
							// returns through the handler, which was created on the thread that
							// built the adapter.
							new Thread(new Runnable() {
								public void run() {
									GoodsInfo  goodsInfo = DataService.getGoodsInfo(id);
									Message msg = handler.obtainMessage();
									msg.obj = goodsInfo;
									handler.sendMessage(msg);
								}
							}).start();
						} else if (ad_link.contains("category")) {
							String cate[] = UrlTool.subtext(ad_link);
							String cateids[] = cate[0].split("=");
							String cid = cateids[1];
							adCallBack.toGoodList(cid,adv.getAdName());
						}
					} else {
						adCallBack.toWebView(adv.getAdName(), ad_link);
					}
				}
			}
		});
		
		return item;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Views are detached and their bitmap cleared only while the pager holds four or more
		// children; with fewer, pages stay attached and are reused by instantiateItem.
		if (((ViewPager) container).getChildCount() >= 4) {
			ImageView  view = adViews.get(position % adViews.size());
			((ViewPager) container).removeView(view);
			view.setImageBitmap(null);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			GoodsInfo  goodsInfo = (GoodsInfo) msg.obj;
			adCallBack.toGoodinfo(goodsInfo);
		}
	};
}
