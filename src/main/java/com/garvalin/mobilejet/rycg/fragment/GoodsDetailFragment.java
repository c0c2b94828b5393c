/*
 * Shows one product's detail screen: an image pager, prices, stock-dependent buy and add-to-cart
 * buttons, a quantity stepper, collect and share buttons, and a cart badge. onCreateView either
 * takes a serialized Product from the arguments or starts LoadDetailTask with a product id, and
 * both paths end in onLoadFinished, which fills the views through initBasicContent and the image
 * pager setup. Every listener acts on the shared currentGoods, whose count field holds the chosen
 * quantity that GlobalParam.addCart later sends. Cart results return through addHandler. Cart
 * badge updates arrive through a receiver registered in onCreate and unregistered in onDestroy.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.JsonParse;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.rycg.adapter.CommonVpPicAdapter;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on attachActivity, the login checks, the progress dialog helpers and getUserId from
 * BaseFragment, none of which are defined in this class.
 */
public class GoodsDetailFragment extends BaseFragment {
	/**
	 * Cart shortcut whose visibility follows the global cart total: it is hidden when the total is
	 * 0 or less and shown otherwise.
	 */
	private View cartShortCut;
	private ImageView ivDecrease, ivIncrease, ivaddcar;
	private ViewPager viewpager;
	private TextView tvGoodsName, tvRealPrice,
			tvGoodsNumber, tvMarkPrice,tvTitle,tvgoods_comment,
			format,brand,tvCurrPage1,tvTotalPage1,
			tvCurrPage2,tvTotalPage2,tvCartProdNum;
	private Button btnBack,btnCollect,btnShare;
	private LinearLayout btnToBuy, btnShopCar,numberlayout;
	private FrameLayout mFl1thPage,mFl2thPage,detail_img;
	private TextView addcartext, tobuytext;
	private GetProdNumReceiver mReceiver;
	/**
	 * One-based index of the image page on screen, so pager position 0 is displayed as 1.
	 */
	private int currPage;

	private Resources res;
	/**
	 * Product on screen. onLoadFinished replaces it only when the loaded product has a non-empty
	 * goods id. Its count field is the quantity the stepper sets and the cart calls use.
	 */
	private Product currentGoods;
	private LoadDetailTask loadTask;
	private RelativeLayout rlGoodsDesc,reviews;
	private TextView on_repertory_text;
	
	
	/**
	 * The receiver is registered on the host activity rather than the view, so cart count
	 * broadcasts sent from anywhere refresh this badge. It must be paired with the unregister call
	 * in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 注册购物车数量更新广播 */
		mReceiver = new GetProdNumReceiver();
		IntentFilter filter = new IntentFilter("com.garvalin.intent.action.UPDATE_CART_COUNTS");
		attachActivity.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品详情Fragment");
		if(hasLogin()) {
			int cartNums = GlobalParam.getInstace().getCartAllProdsTotalNumber();
			tvCartProdNum.setText(Integer.toString(cartNums));
			if(cartNums <= 0){
				cartShortCut.setVisibility(View.INVISIBLE);
			} else{
				cartShortCut.setVisibility(View.VISIBLE);
			}
		}		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品详情Fragment");
	}
	
	@Override
	public void onDestroy() {
		// Both guards are needed because unregisterReceiver throws IllegalArgumentException for a
		// receiver that was never registered.
		if(attachActivity != null && mReceiver != null) {
			attachActivity.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		res = getResources();
		View view = inflater.inflate(R.layout.goods_detail, container, false);
		detail_img=(FrameLayout) view.findViewById(R.id.detail_img);
		// Width and height both take the same value from getPixnelwidth, so the image frame is
		// square; a value of 720 gives a 720 by 720 area.
		LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(JETApplication.getPixnelwidth(getActivity()),JETApplication.getPixnelwidth(getActivity()));
		detail_img.setLayoutParams(layoutParams);
		viewpager = (ViewPager) view.findViewById(R.id.myViewPager);

		tvCurrPage1 = (TextView) view.findViewById(R.id.tvCurrPage1);
		numberlayout = (LinearLayout) view.findViewById(R.id.numberlayout);
		tvTotalPage1 = (TextView) view.findViewById(R.id.tvTotalPage1);
		mFl2thPage = (FrameLayout) view.findViewById(R.id.fl2thPage);
		mFl1thPage = (FrameLayout) view.findViewById(R.id.fl11thPage);

		tvCurrPage2 = (TextView) view.findViewById(R.id.tvCurrPage2);
		tvTotalPage2 = (TextView) view.findViewById(R.id.tvTotalPage2);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvgoods_comment=(TextView) view.findViewById(R.id.tvgoods_comment);
		tvTitle.setText(res.getString(R.string.goods_desc));
		btnBack = (Button) view.findViewById(R.id.btnLeft);
		brand = (TextView) view.findViewById(R.id.textbrand);
		format = (TextView) view.findViewById(R.id.guige_text);
		reviews = (RelativeLayout) view.findViewById(R.id.reviews);
		rlGoodsDesc = (RelativeLayout) view.findViewById(R.id.goods_desc);
		btnBack.setVisibility(View.VISIBLE);
		tvGoodsName = (TextView) view.findViewById(R.id.tvGoodsName); // 商品名称
		// goods info
		ivaddcar = (ImageView) view.findViewById(R.id.btn_addcar_img);
		addcartext = (TextView) view.findViewById(R.id.btn_addcar_text);
		tobuytext = (TextView) view.findViewById(R.id.btn_buy_text);
		ivIncrease = (ImageView) view.findViewById(R.id.ivIncrease);
		ivDecrease = (ImageView) view.findViewById(R.id.ivDecrease);
		tvGoodsNumber = (TextView) view.findViewById(R.id.tvNumber); // 购物数
		tvMarkPrice = (TextView) view.findViewById(R.id.tvMarketPrice); // 市场价
		tvRealPrice = (TextView) view.findViewById(R.id.tvRealPrice); // 实际价
		btnToBuy = (LinearLayout) view.findViewById(R.id.btnToBuy); // 立即购买
		on_repertory_text = (TextView) view.findViewById(R.id.on_repertory_text);
		btnCollect = (Button) view.findViewById(R.id.btnCollect); //收藏
		btnCollect.setBackgroundResource(R.drawable.browse_goods_collection);
		btnShare = (Button) view.findViewById(R.id.btnShare); //分享
		btnShare.setBackgroundResource(R.drawable.ico_share);
		
		
		cartShortCut = view.findViewById(R.id.rl_action_bar_shoppingcar);
		tvCartProdNum = (TextView) view.findViewById(R.id.tv_quantity6);
		btnShopCar = (LinearLayout) view.findViewById(R.id.btnShopCart); // 加入购物车

		// Arguments must be present. If "productDetail" holds a Product it is shown at once;
		// otherwise "productId" is fetched in the background and currentGoods stays null until the
		// task finishes.
		Bundle bundle = getArguments();
		currentGoods = (Product) bundle.getSerializable("productDetail");
		if(currentGoods != null) {
			onLoadFinished(currentGoods);
		} else {
			loadTask = new LoadDetailTask();
			String goodsId = bundle.getString("productId");
			loadTask.execute(goodsId);
		}
		
		//update collection flag
		if(currentGoods != null && currentGoods.getGoods_id() != null) {
			if(GlobalParam.getInstace().myCollect != null && GlobalParam.getInstace().myCollect.hasGoods(currentGoods.getGoods_id())) {
				btnCollect.setBackgroundResource(R.drawable.browse_goods_collection_fill);
			}			
		}
		
		// Listeners are attached only after every view has been looked up, because the handlers
		// write into those fields.
		addListener();
		return view;
	}

	
/*
 * 初始化商品基本信息
 */

	@SuppressLint("ResourceAsColor")
	private void initBasicContent(Product goods) {
		int count = 0;
		try {
			count = Integer.parseInt(goods.getStock());
		} catch (Exception e) {
		}
		if (count < 1) {// 商品的库存量,小于1,则库存为空
			ivaddcar.setImageResource(R.drawable.car_icon_type1);
			addcartext.setTextColor(res.getColor(R.color.shape_bg));
			tobuytext.setTextColor(res.getColor(R.color.shape_bg));
			btnShopCar.setBackgroundResource(R.drawable.shape_grey_bg);
			// The add-to-cart click listener reads this Boolean tag to decide between adding and
			// showing the out-of-stock toast.
			btnShopCar.setTag(Boolean.valueOf(false));
			btnToBuy.setBackgroundResource(R.drawable.shape_grey_bg);
			btnToBuy.setVisibility(View.INVISIBLE);
			on_repertory_text.setVisibility(View.VISIBLE);
		} else {
			btnShopCar.setTag(Boolean.valueOf(true));
			ivaddcar.setImageResource(R.drawable.car_icon_white);
			btnToBuy.setVisibility(View.VISIBLE);
		}

		// Only a promotion flag of exactly "1" shows the market price. OR-ing
		// STRIKE_THRU_TEXT_FLAG keeps the paint's existing flags, such as anti-aliasing.
		if("1".equals(goods.getIs_promote())) {
			tvMarkPrice.setVisibility(View.VISIBLE);
			tvMarkPrice.getPaint().setFlags(tvMarkPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tvMarkPrice.setText("￥" + goods.getMarket_price());
			tvRealPrice.setText("￥" + goods.getShop_price());
		} else {
			tvRealPrice.setText("￥" + goods.getShop_price()); // 实际价格
		}
		if (goods.getBrand_name()==null) {
			brand.setText("无");
		}else{
			brand.setText(goods.getBrand_name());
		}
		
		if (goods.getGood_guig()!=null&&!"".equals(goods.getGood_guig())) {
          format.setText(goods.getGood_guig());
		}else{
			format.setText("无");
		}

		// Each fill resets the quantity to 1 on screen and on the product. This writes to
		// currentGoods, which onLoadFinished has already set to goods before this call, so both
		// names refer to the same object.
		tvGoodsNumber.setText("1"); // 购物数量默认：1
		currentGoods.setCount("1"); //设置默认添加的购物商品数量：1
		tvGoodsName.setText(goods.getGoods_name());
		
		if(goods.isCollected()) {
			btnCollect.setBackgroundResource(R.drawable.browse_goods_collection_fill);
		} else {
			btnCollect.setBackgroundResource(R.drawable.browse_goods_collection);
		}
	}

	/*
	 * 加入购物车，结果由 addHandler 处理
	 * 
	 * @return true-已提交 false:未提交
	 */

	private boolean addShopCart(int what, View v) {
		boolean success = false;
		if (checkHasLogin()) {
			if(currentGoods != null) {
				GlobalParam.addCart(what, currentGoods, v, addHandler, getActivity());
				success = true;
			} else {
				Toast.makeText(getActivity(), "此商品暂无库存", 300).show();
			}
		} else {
			popLoginWindow();
		}
		
		return success;
	}

	/**
	 * Builds the text used by WeChat, WeChat Moments, QQ and QZone from string resources
	 * interleaved with stock, brand, spec and shop price.
	 */
	private String genQQWxShareContent(Product product) {
		StringBuilder sb = new StringBuilder();
		sb.append(res.getString(R.string.goods_tip_before));
		sb.append(product.getStock());
		sb.append(res.getString(R.string.goods_tip_middle));
		sb.append(res.getString(R.string.goods_tip_q));
		sb.append(product.getBrand_name());
		sb.append(res.getString(R.string.goods_tip_middle));
		sb.append(res.getString(R.string.goods_tip_g));
		sb.append(product.getGood_guig());
		sb.append(res.getString(R.string.goods_tip_middle));
		sb.append(res.getString(R.string.goods_tip_qw));
		sb.append(res.getString(R.string.sign_rmb));
		sb.append(product.getShop_price());
		return sb.toString();
	}
	
	/**
	 * Builds the text for Sina, SMS and Tencent Weibo. It ends with the share URL, so these
	 * text-only targets still carry the link.
	 */
	private String genWbEmSmsShareContent(Product product) {
		StringBuilder sb = new StringBuilder();
		sb.append(res.getString(R.string.btn_tip_before));
		sb.append(res.getString(R.string.btn_tip_com));
		sb.append(res.getString(R.string.btn_tip_before));
		sb.append(product.getGoods_name());
		sb.append(res.getString(2131230926));
		sb.append(res.getString(2131230932));
		sb.append(res.getString(R.string.sign_rmb));
		sb.append(product.getShop_price());
		sb.append(res.getString(2131230926));
		sb.append(product.getShareUrl());
		return sb.toString();
	}

	/**
	 * Email body as minimal HTML: the product name, a line break, then the share URL.
	 */
	private String genEmsShareContent(Product product) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body>");
		sb.append(product.getGoods_name());
		sb.append("<br>");
		sb.append(product.getShareUrl());
		sb.append("</body></html>");
		return sb.toString();
	}
	
	/**
	 * Registers the QQ and WeChat platforms with the product's share URL, builds one content
	 * object per platform, and finally opens the share panel. Every setShareMedia call must come
	 * before openShare so the panel uses these contents.
	 */
	private void shareToCommPlatform(Product product) {
		String toTargetUrl = product.getShareUrl();
		
		mController.getConfig().supportQQPlatform(attachActivity, false, toTargetUrl);
		mController.getConfig().supportWXCirclePlatform(attachActivity, "YOUR_WEIXIN_APP_ID", toTargetUrl);
		mController.getConfig().supportWXPlatform(attachActivity, "YOUR_WEIXIN_APP_ID", toTargetUrl);
		
		List<JsonParse.ImgInfo> prodImgLst = product.getImagelits();
		// Only the first image of the list is shared. When the list is empty or null, or its first
		// URL is null, shareImage stays null and every platform is sent without an image.
		UMImage shareImage = null;
		if(prodImgLst != null && prodImgLst.size() > 0) {
			JsonParse.ImgInfo imgInfo = prodImgLst.get(0);
			if(imgInfo.image_url != null) {
				// URLs that contain "http:" or "https:" are used as they stand. Any other URL
				// gets RYCG_RES_HOST put in front.
				if(imgInfo.image_url.indexOf("http:") != -1 || imgInfo.image_url.indexOf("https:") != -1) {
					shareImage = new UMImage(attachActivity, imgInfo.image_url);
				} else {
					shareImage = new UMImage(attachActivity, HttpConn.RYCG_RES_HOST + imgInfo.image_url);
				}
			}
		}
		
		//share content
		String shareTitle = product.getGoods_name();
		// Both texts are built once and reused. Titles and target URLs are set on the platforms
		// that take them; SMS gets text only.
		String qqwxTxtContent = genQQWxShareContent(product);
		String wbEmSmsTxtContent = genWbEmSmsShareContent(product);

		//微信
		WeiXinShareContent wxContent = new WeiXinShareContent();
		wxContent.setAppWebSite(toTargetUrl);
		wxContent.setShareContent(qqwxTxtContent);
		wxContent.setTitle(shareTitle);
		wxContent.setTargetUrl(toTargetUrl);
		if(shareImage != null) {
			wxContent.setShareImage(shareImage);
		}
		mController.setShareMedia(wxContent);

		//微信朋友圈
		CircleShareContent cricleConent = new CircleShareContent();
		cricleConent.setAppWebSite(toTargetUrl);
		cricleConent.setShareContent(qqwxTxtContent);
		cricleConent.setTitle(shareTitle);
		cricleConent.setTargetUrl(toTargetUrl);
		if(shareImage != null) {
			cricleConent.setShareImage(shareImage);
		}
		mController.setShareMedia(cricleConent);
		
		//新浪微博
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setAppWebSite(toTargetUrl);
		sinaContent.setShareContent(wbEmSmsTxtContent);
		if(shareImage != null) {
			sinaContent.setShareImage(shareImage);
		}
		mController.setShareMedia(sinaContent);

		//qq
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setAppWebSite(toTargetUrl);
		qqShareContent.setShareContent(qqwxTxtContent);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setTargetUrl(toTargetUrl);
		if(shareImage != null) {
			qqShareContent.setShareImage(shareImage);
		}
		mController.setShareMedia(qqShareContent);
		
		//qq qzone
		QZoneShareContent qzoneConent = new QZoneShareContent();
		qzoneConent.setAppWebSite(toTargetUrl);
		qzoneConent.setShareContent(qqwxTxtContent);
		qzoneConent.setTitle(shareTitle);
		qzoneConent.setTargetUrl(toTargetUrl);
		if(shareImage != null) {
			qzoneConent.setShareImage(shareImage);
		}
		mController.setShareMedia(qzoneConent);

		//短信
		SmsShareContent smsContent = new SmsShareContent();
		smsContent.setShareContent(wbEmSmsTxtContent);
		mController.setShareMedia(smsContent);
		
		//tencent weibo
		TencentWbShareContent tcentWbContent = new TencentWbShareContent();
		tcentWbContent.setAppWebSite(toTargetUrl);
		tcentWbContent.setShareContent(wbEmSmsTxtContent);
		tcentWbContent.setTitle(shareTitle);
		if(shareImage != null) {
			tcentWbContent.setShareImage(shareImage);
		}
		mController.setShareMedia(tcentWbContent);

		//email
		MailShareContent mailWbContent = new MailShareContent();
		mailWbContent.setShareContent(genEmsShareContent(product));
		mailWbContent.setTitle(res.getString(R.string.send_email_title));
		if(shareImage != null) {
			mailWbContent.setShareImage(shareImage);			
		}
		mController.setShareMedia(mailWbContent);
		
		mController.openShare(attachActivity, false);
	}
	
	/**
	 * Called from onLoadFinished each time a product with a non-blank share URL loads. It drops
	 * Renren and Douban, fixes the panel order of the remaining eight platforms, and installs SSO
	 * handlers for Sina, QZone and Tencent Weibo.
	 */
	private void initSocialSrvConfig() {
		//config the platforms that should remove
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		//config the platforms sort
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.TENCENT, SHARE_MEDIA.EMAIL);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(attachActivity, "YOUR_QQ_APP_ID"));
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	/**
	 * Picks tab index 3 when five base fragment tags are registered and 2 otherwise. It hides this
	 * fragment in a back-stacked transaction, so pressing back returns here, then broadcasts the
	 * tab change to the host.
	 */
	private void toShopCart(){
		Intent turnTabIntent = new Intent("com.garvalin.intent.action.CHANGE_TAB_SPEC");
		turnTabIntent.putExtra("tabIndex", GlobalParam.getInstace().getBaseFragmentTagLst().size() == 5 ? 3 : 2);
		turnTabIntent.putExtra("parentFgTag", "goodsDetailFragment");	
		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fragmentManager.beginTransaction();
		bt.addToBackStack("product_list");
		bt.hide(GoodsDetailFragment.this);
		bt.commit();
		getActivity().sendBroadcast(turnTabIntent);
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SxsgActivity)getActivity()).pageBackOff();
			}
		});
		
		cartShortCut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toShopCart();
			}
		});

		// Listener for buy button
		btnToBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addShopCart(2, v);
			}
		});
		
		// Listener for add-to-cart button
		btnShopCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				// A missing tag counts as false, so before initBasicContent has run (load pending
				// or failed) the button only shows the toast.
				boolean canAddShopCar = tag != null && (Boolean) tag;
				if (canAddShopCar) {
					addShopCart(0, v);
				} else {
					Toast.makeText(attachActivity, "暂无库存，您可以加入收藏，待补货购买！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The quantity never drops below 1: "3" becomes 2 with a yellow minus icon, "2" becomes 1
		// with a grey icon, and "1" stays 1 because the decrement gives 0. Non-numeric text is
		// caught and logged.
		ivDecrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentGoods != null) {
					try {
						int tmpCount = Integer.parseInt(tvGoodsNumber
								.getText().toString());
						if (--tmpCount > 0) {
							tvGoodsNumber.setText(tmpCount + "");
							currentGoods.setCount(tvGoodsNumber.getText().toString());
						}
						if (tmpCount > 1) {
							ivDecrease.setImageResource(R.drawable.btn_minus_yellow_selector);
						} else {
							ivDecrease.setImageResource(R.drawable.btn_minus_gray_icon);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// The upper bound is the parsed stock, falling back to 1 when stock is unparsable. With
		// stock 3 and quantity 2, the quantity rises to 3; at quantity 3 the candidate 4 exceeds
		// stock, so the quantity is left unchanged and the limit toast is shown.
		ivIncrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Product product = currentGoods;
				try {
					if(product != null) {
						int tmpCount = Integer.parseInt(tvGoodsNumber
								.getText().toString());
						int stock = 1;
						try {
							stock = Integer.parseInt(currentGoods.getStock());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (++tmpCount <= stock) {
							tvGoodsNumber.setText(tmpCount + "");
							ivDecrease.setImageResource(R.drawable.btn_minus_yellow_selector);
							currentGoods.setCount(tvGoodsNumber.getText().toString());
						} else {
							// tmpCount is already one past the shown quantity here, so a value
							// above 2 means the shown quantity is at least 2 and the minus button
							// can still act. For example, stock 1 and quantity 1 give 2, and the
							// icon is grey.
							ivDecrease.setImageResource(tmpCount > 2 ? R.drawable.btn_minus_yellow_selector : R.drawable.btn_minus_gray_icon);
							Toast.makeText(getActivity(), "此商品最多可以购买"
									+ stock, 300).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login, a loaded product and a goods id are all required. The product's collected
				// flag picks cancel or add, and both tasks take the user id as their first
				// parameter.
				if(checkHasLogin() && currentGoods  != null && currentGoods.getGoods_id() != null) {
					if (currentGoods.isCollected()){
						CancelCollectTask task = new CancelCollectTask(currentGoods.getGoods_id());
						task.execute(getUserId());
					} else {
						 CollectionTask task = new CollectionTask();
						 task.execute(getUserId(),currentGoods.getGoods_id());	 
					}	
				}
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentGoods != null) {
					shareToCommPlatform(currentGoods);
				}
			}
		});

		
		// Only page selection is handled, and it updates just the first counter; tvCurrPage2 keeps
		// the value set in initGoodsImageLst.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           
			@Override
			public void onPageSelected(int position) {
		        currPage = position + 1;
				tvCurrPage1.setText(currPage + "");
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Opens the description page with "url" when goods_desc is non-empty, otherwise with
		// "goodsId". The "productUrl" tag is registered in GlobalParam before the transaction adds
		// the fragment under that tag.
		rlGoodsDesc.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (currentGoods != null) {
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction bt = fm.beginTransaction();
					ProductUrlFragment produturl = new ProductUrlFragment();
					Bundle args = new Bundle();
					if(StringUtils.checkStrNotNull(currentGoods.getGoods_desc())) {
						args.putString("url", currentGoods.getGoods_desc());
					} else {
						args.putString("goodsId", currentGoods.getGoods_id());
					}
					produturl.setArguments(args);
					produturl.setParentFgTag("goodsDetailFragment");
					bt.hide(GoodsDetailFragment.this);
					bt.addToBackStack("goodsDetailFragment");
					GlobalParam.getInstace().addFgTag("productUrl");
					bt.add(R.id.content, produturl, "productUrl").commit();
				}
					
			}});

		// A comment count of exactly "0" only shows a toast. Any other value opens the review list
		// with the goods id and name, hiding this fragment on the back stack.
		reviews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentGoods != null) {
					if ("0".equals(currentGoods.getComment_count())) {
						Toast.makeText(getActivity(), "暂无用户评论！",
								300).show();
					} else {
						FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction bt = fm.beginTransaction();
						UserReviewLst reviewLstFg = new UserReviewLst();
						
						if(currentGoods != null) {
							Bundle args = new Bundle();
							args.putString("goodsId", currentGoods.getGoods_id());
							args.putString("goodsName", currentGoods.getGoods_name());
							reviewLstFg.setArguments(args);
						}
						
						reviewLstFg.setParentFgTag("goodsDetailFragment");
						GlobalParam.getInstace().addFgTag("userReviewFragment");
						bt.hide(GoodsDetailFragment.this);
						bt.addToBackStack("goodsDetailFragment");
						bt.add(R.id.content, reviewLstFg, "userReviewFragment").commit();
					}
				}

			}

		});
	}
	

	/**
	 * Shows the progress dialog before the request and dismisses it afterwards on the UI thread. A
	 * null result still reaches onLoadFinished, which then shows the "not exist" toast.
	 */
	private class LoadDetailTask extends AsyncTask<String, String, Product> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Product info) {
			dismissProgressDialog();
			onLoadFinished(info);
		}

		@Override
		protected Product doInBackground(String... params) {
			Product goodsInfo = GetNetInfo.getGoodsInfo(params[0], null, getActivity());
			return goodsInfo;
		}
	}
	
	/**
	 * Reloads the current product by its id. Nothing happens before any product has been loaded.
	 */
	private void loadProdDetail() {
		if(currentGoods != null) {
			loadTask = new LoadDetailTask();
			loadTask.execute(currentGoods.getGoods_id());
		}
	}

	private void onLoadFinished(Product goodsInfo) {
		// A product is accepted only when its goods id is a non-empty string; anything else,
		// including null from the network, leaves the previous state and shows a toast.
		if(goodsInfo != null && StringUtils.checkStrNotNull(goodsInfo.getGoods_id())) {
			currentGoods = goodsInfo;
			btnCollect.setVisibility(View.VISIBLE);
			initBasicContent(currentGoods);
			//分享的导航地址必须填写分享的网址
			if(goodsInfo != null && goodsInfo.getShareUrl() != null && !"".equals(goodsInfo.getShareUrl().trim())) {
				initSocialSrvConfig();
				btnShare.setVisibility(View.VISIBLE);
			}
			List<JsonParse.ImgInfo> imagelits = goodsInfo.getImagelits();
			// Products with an image list go through initGoodsImageLst. Without one, the pager
			// gets a single page built from goods_img.
			if (imagelits != null && imagelits.size() != 0) {
				imagelits = goodsInfo.getImagelits();
				String images[] = new String[imagelits.size()]; 

				for(int i = 0; i < imagelits.size(); i++) {
					images[i] =imagelits.get(i).image_url+"?imageView/1/w/500/h/500";
				}
				initGoodsImageLst(goodsInfo);
			} else {
				imagelits = new ArrayList<JsonParse.ImgInfo>(1);
				JsonParse.ImgInfo imgInfo = new JsonParse.ImgInfo();
				imgInfo.image_url = goodsInfo.getGoods_img();
				imgInfo.goods_id = goodsInfo.getGoods_id();
				imagelits.add(imgInfo);
				List<String> list = new ArrayList<String>();
				list.add(imgInfo.image_url);
				viewpager.setAdapter(new CommonVpPicAdapter(getActivity(), list, InitImageviewConfig.getImageOptions(R.drawable.default_img), 2));
			}
			
			// A count of exactly "0" hides the label; a count such as "12" is shown as "(12条)" and
			// makes the review row clickable.
			if ("0".equals(currentGoods.getComment_count())) {
				tvgoods_comment.setVisibility(View.GONE);
			} else {
				tvgoods_comment.setText("(" + currentGoods.getComment_count() + "条)");
				reviews.setClickable(true);
			}
		} else {
			Toast.makeText(attachActivity, getResources().getString(R.string.product_detail_not_exist), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the URL list from the product images and sets the pager adapter. The page counter
	 * appears only for more than one image: four images show "1" and "4". The pager is then reset
	 * to the first page.
	 */
	private void initGoodsImageLst(Product goodsInfo) {
		if (goodsInfo != null) {

			DisplayImageOptions options = InitImageviewConfig.getImageOptions(R.drawable.default_img); //记载图片默认使用空白图片
			int size = 1;
			if(goodsInfo.getImagelits() != null) {
				size = goodsInfo.getImagelits().size();
				LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(12, 12);
				pointParams.setMargins(4, 0, 0, 0);
			}
			
			
			List<JsonParse.ImgInfo> imagelits = goodsInfo.getImagelits();
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < imagelits.size(); i++) {
				list.add(imagelits.get(i).image_url);

			}
			CommonVpPicAdapter commVpAdapter = new CommonVpPicAdapter(
					getActivity(), list, options, 2);
			viewpager.setAdapter(commVpAdapter);
			if (size <= 1) {
				mFl1thPage.setVisibility(View.GONE);
				mFl2thPage.setVisibility(View.GONE);
			} else {
				numberlayout.setVisibility(View.VISIBLE);
				mFl1thPage.setVisibility(View.VISIBLE);
				tvTotalPage1.setText(size + "");
				tvTotalPage2.setText(size + "");
				currPage = 1;
				tvCurrPage1.setText(currPage + ""); // 设置当前页
				tvCurrPage2.setText(currPage + "");
			}
			viewpager.setCurrentItem(0);
		}
	}

	// 当登陆成功之后，刷新页面所需要的信息以便用户能即时查看到自己的收藏状态
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only for request code 1 with a loaded product and a real user id (not null and not
		// "0"). It reloads the product so its collected flag reflects this user, and asks for the
		// cart data to reload.
		if(requestCode == 1 && currentGoods != null && currentGoods.getGoods_id() != null && getUserId()!= null && !"0".equals(getUserId())) {
			loadProdDetail();
			notifyReloadCartData();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden && hasLogin()) {
			int cartNums = GlobalParam.getInstace().getCartAllProdsTotalNumber();
			tvCartProdNum.setText(Integer.toString(cartNums));
			if(cartNums <= 0){
				cartShortCut.setVisibility(View.INVISIBLE);
			} else{
				cartShortCut.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Unlike onResume, an empty cart here sets GONE, which also removes the shortcut's layout
	 * space.
	 */
	private class GetProdNumReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garvalin.intent.action.UPDATE_CART_COUNTS")) {
				int cartNum = GlobalParam.getInstace().getCartAllProdsTotalNumber();
				if(tvCartProdNum != null) {
					tvCartProdNum.setText(Integer.toString(cartNum));
				}
				if(cartNum <= 0){
					cartShortCut.setVisibility(View.GONE);
				} else{
					cartShortCut.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * The goods id is fixed at construction and the user id comes through execute. Only result
	 * code "501" counts as success: the goods is removed from the global collection, the flag is
	 * cleared and the icon reset. A null result is silent.
	 */
	private class CancelCollectTask extends AsyncTask<String, Void, ExeResult> {
		private String cancelGoodsId;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		public CancelCollectTask(String cancelGoodsId){
			this.cancelGoodsId = cancelGoodsId;
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			dismissProgressDialog();
			if (result != null) {
				if ("501".equals(result.getResultCode())) {
					GlobalParam.getInstace().myCollect.removeGoods(cancelGoodsId);
					currentGoods.setCollected(false);
					Toast.makeText(attachActivity, "取消成功", Toast.LENGTH_SHORT)
							.show();
					btnCollect.setBackgroundResource(R.drawable.browse_goods_collection);				
				} else 
					Toast.makeText(attachActivity, "取消失败", Toast.LENGTH_SHORT)
							.show();
				
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result = null;

			if (params != null)
				result = GetNetInfo.cancelFavorite(params[0], cancelGoodsId, attachActivity);
			return result;
		}

	}
	
	/**
	 * Expects the user id then the goods id as parameters. Result code "500" means success: the
	 * product is added to the global collection, marked collected and the icon filled; other codes
	 * toast the server message.
	 */
	private class CollectionTask extends AsyncTask<String, String, ExeResult> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			dismissProgressDialog();
			if (result != null) {
				if ("500".equals(result.getResultCode())) {
					Toast.makeText(attachActivity, "收藏成功",Toast.LENGTH_SHORT).show();
					GlobalParam.getInstace().myCollect.addCollect(currentGoods);
					currentGoods.setCollected(true);
					btnCollect.setBackgroundResource(R.drawable.browse_goods_collection_fill);
				} else {
					Toast.makeText(attachActivity,
							"收藏失败:" + result.getResultMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result = GetNetInfo.addFavorite(params[0], params[1], getActivity());
			return result;
		}
	}
	
	/**
	 * Receives the result of GlobalParam.addCart on the main thread. Code "304" shows the tip,
	 * opens the cart when msg.what is 2 (buy-now), and records the product in the global cart
	 * before notifying listeners. Code "311" toasts the message, and any other code is ignored.
	 */
	private Handler addHandler = new Handler(){
		public void handleMessage(Message msg) {
			com.garvalin.mobilejet.bean.Result result = (com.garvalin.mobilejet.bean.Result)msg.obj;
			String code = result.getCode();
			if ("304".equals(code)) { // 商品加入购物车
				JETApplication.getInstance().showTips(R.drawable.sign_warning,result.msg);
				if(msg.what == 2) {
					toShopCart();
				}
				GlobalParam.getInstace().addProduct(currentGoods);
				GlobalParam.getInstace().notifyCartDataChange(getActivity());
			}else if("311".equals(code)) {
				Toast.makeText(attachActivity, result.msg, 300).show();
			}

		};			
	};
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();
	boolean isOpen = false;
	
	/**
	 * Created as a field initializer, so the share service exists before onLoadFinished calls
	 * initSocialSrvConfig or the share button uses it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
}
