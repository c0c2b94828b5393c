/*
 * Shows one product's details and lets the user choose a quantity, add the product to the shared
 * cart, mark it as a favourite, and open its description or review list. onCreateView builds the
 * views and starts LoadDetailTask for the "productId" argument. When the task finishes,
 * onLoadFinished stores the GoodsInfo in currentGoods and fills the gallery, prices, spec, brand
 * and review count. Until then currentGoods is null, so the cart and favourite actions do nothing
 * and child pages open without product data. Both background tasks are cancelled on going back and
 * when the view is destroyed.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.GoodsPicGyAdapter;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.bean.GoodsInfo;
import com.garvalin.mobilejet.bmfw.bean.ShopCart;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsDetailFragment extends BaseFragment{
	private Button btnBack;
	private Button btnShopCar;
	/**
	 * Null until a load succeeds. After that it holds the loaded GoodsInfo, updated with the first
	 * image, the first spec's price and spec id, and the favourite flag.
	 */
	private Goods currentGoods;
	private TextView tvTitle;
	private TextView tvGoodsName;
	private TextView tvRealPrice;
	private TextView tvMarkPrice;
	private Button btnToBuy;
	private Button btnCollect;
	private Button btnShare;
	private Drawable collectedDrawable;
	private Drawable uncollectedDrawable;
	private ImageView ivDecrease;
	private TextView tvGoodsNumber;
	private ImageView ivIncrease;
	private RelativeLayout rlDescLayout;
	private RelativeLayout rlReviewLayout;
	private TextView tvReview;
	private Gallery galleryGoodsPic;
	private TextView brand;
	private TextView tvGuige;
	private LoadDetailTask loadDetailTask;
	private CollectionTask collectTask;
	private Intent updateIntent;
	private ShopCart shopCart;
	private Activity activity;//onAttach中赋值
	private GoodsPicGyAdapter gyAdapter;
	private int goodsStock;//商品剩余库存
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options=InitImageviewConfig.getImageOptions();
		View view = inflater.inflate(R.layout.goods_detail,container, false);
		tvTitle=(TextView) view.findViewById(R.id.title);
		tvTitle.setText("详情");
		btnBack=(Button) view.findViewById(R.id.back);
		// The back button is shown only when a parent tag is set, because going back looks up the
		// fragment to show by that tag.
		if(getParentFgTag()==null){
			btnBack.setVisibility(View.GONE);
		}else{
			btnBack.setVisibility(View.VISIBLE);
		}
		tvGoodsName=(TextView) view.findViewById(R.id.tv_goods_name);
		galleryGoodsPic=(Gallery) view.findViewById(R.id.gy_goods_pic);
		// The adapter starts empty. onLoadFinished gives it the image list once the details
		// arrive.
		gyAdapter=new GoodsPicGyAdapter(activity, null, imageLoader, options);
		galleryGoodsPic.setAdapter(gyAdapter);
		ivIncrease=(ImageView) view.findViewById(R.id.iv_plus);
		ivDecrease=(ImageView) view.findViewById(R.id.iv_decutity);
		tvGoodsNumber=(TextView) view.findViewById(R.id.et_goods_number);
		
		tvMarkPrice=(TextView)view.findViewById(R.id.tv_mark_price);
		tvRealPrice=(TextView) view.findViewById(R.id.tv_real_price);
		btnToBuy=(Button) view.findViewById(R.id.btn_add_cart);
		btnShopCar=(Button) view.findViewById(R.id.btn_shop_car);
		rlDescLayout=(RelativeLayout) view.findViewById(R.id.rl_goods_description_layout); 
		rlReviewLayout=(RelativeLayout) view.findViewById(R.id.rl_review_layout);
		tvReview=(TextView) view.findViewById(R.id.tv_usr_review);
		btnCollect=(Button)view.findViewById(R.id.btn_collect);
		btnShare = (Button) view.findViewById(R.id.btn_share);
		brand=(TextView) view.findViewById(R.id.tv_brand);
		tvGuige=(TextView) view.findViewById(R.id.tv_guige);
		
		// The quantity starts at 1. The minus button never takes it below 1, and addShopCart
		// parses this text as the count.
		tvGoodsNumber.setText("1");
        addListener();
        shopCart = BmfwMemData.getInstance().shopCart;
        updateIntent = new Intent("com.garvalin.intent.action.UPDATE_PREORDER_COUNTS");
        collectedDrawable=getResources().getDrawable(R.drawable.tag_done);
        uncollectedDrawable=getResources().getDrawable(R.drawable.btn_collect);
        // setCompoundDrawables uses the bounds already set on a drawable, so both get their
        // intrinsic size here before first use.
        collectedDrawable.setBounds(0, 0, collectedDrawable.getIntrinsicWidth(), collectedDrawable.getIntrinsicHeight());
        uncollectedDrawable.setBounds(0, 0, uncollectedDrawable.getIntrinsicWidth(), uncollectedDrawable.getIntrinsicHeight());
        // The arguments bundle must be present. "productId" starts the load, and "title", if
        // given, replaces the default title.
        final Bundle bundle = getArguments();
        String prodId = bundle.getString("productId");
        String prodTitle=bundle.getString("title");
        if(prodTitle!=null){
        	tvTitle.setText(prodTitle);
        }
        if (prodId != null) {
        	loadGoodsDetail(prodId);
    	}
		return view;
	}
	/**
	 * 加载商品详情
	 */
	private void  loadGoodsDetail(String goodsId){
		// Each call replaces loadDetailTask, so cancelTaskLst reaches only the most recent load.
		if (goodsId != null) {
			loadDetailTask = new LoadDetailTask();
			loadDetailTask.execute(goodsId);
		}
	}
	/**
	 * 添加到购物车，需先登录
	 * @return 加入成功时为true
	 */
	private boolean addShopCart() {
		boolean result=false;
		if(!checkHasLogin()){
			return result;
		}
		if (currentGoods != null){
			// The displayed quantity is copied onto the goods before adding, e.g. "3" sets count
			// to 3. If shopCart.addShopCart returns false, the over-stock toast is shown instead
			// of the broadcast and the method returns false.
			currentGoods.count=Integer.parseInt(tvGoodsNumber.getText().toString());
			if(shopCart.addShopCart(currentGoods)) {
			    Toast.makeText(getActivity(), "成功加入购物车", Toast.LENGTH_SHORT).show();
			    sendBroadUpdCount();
			    result=true;
			} else {
				Toast.makeText(activity, "已超出最大库存"+goodsStock+",请重新设置数量", 
						Toast.LENGTH_SHORT)
						.show();
			}
		}
		return result;
	}
	/**
	 * 发送广播
	 */
	private void sendBroadUpdCount(){
		activity.sendBroadcast(updateIntent);
	}
	/**
	 * cancel(true) keeps onPostExecute from running for a cancelled task, so a late result is not
	 * applied to this page.
	 */
	private void cancelTaskLst(){
		if(loadDetailTask!=null&&!loadDetailTask.isCancelled()){
			loadDetailTask.cancel(true);
		};
		if(collectTask!=null&&!collectTask.isCancelled()){
			collectTask.cancel(true);
		}
	}
	/**
	 * 收藏商品
	 */
	private void collectCurrGoods() {
		if( !checkHasLogin()||currentGoods == null){
			return;
		}
		// is_collected comes from the loaded details or is set by CollectionTask. When it is 1, no
		// request is sent.
		if (currentGoods.is_collected == 1) {
			Toast.makeText(activity, "此商品已经在收藏列表中", Toast.LENGTH_LONG).show();
		} else {
			collectTask = new CollectionTask();
			collectTask.execute(this.getUserId(), 
					currentGoods.goods_id, "android");
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with request code 1 reloads the current goods, so the page shows freshly loaded
		// details. Other codes are ignored.
		switch (requestCode) {
		case 1:
			if (currentGoods != null) {
				loadGoodsDetail(currentGoods.goods_id);
			}
			break;
		}
	}
	/**
	 * 给控件添加监听
	 */
	private void addListener(){
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTaskLst();
				FragmentManager fm = getActivity().getSupportFragmentManager();
				String parentFgTag=getParentFgTag();
				Fragment parentFg = fm.findFragmentByTag(parentFgTag);
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(GoodsDetailFragment.this);
				ft.show(parentFg);
				ft.commit();
				BmfwMemData.getInstance().fragmentTagLst.remove("goodsDetailFragment");
				// showTabSpec is called only when the parent is one of BmfwMemData's base tags.
				// Returning to a nested page leaves the tab bar as it is.
				if(BmfwMemData.getInstance().getBaseFragmentTagLst().contains(parentFgTag)){
					showTabSpec();
				}
			}
		});
		btnToBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a successful add, the tab bar is shown and a tab is selected. Position 2
				// is used when five base tags are registered, otherwise 1; e.g. with four base
				// tags, changeTabSpec(1) runs.
				if(checkHasLogin()&&addShopCart()){
					showTabSpec();
					int position = 1;
					if (BmfwMemData.getInstance().getBaseFragmentTagLst().size()==5) {
						position=2;
					}
					changeTabSpec(position);
				}
			}
		});
		btnShopCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkHasLogin()){
					addShopCart();
				}
			}
		});
		ivDecrease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int tmpCount = Integer.parseInt(tvGoodsNumber.getText()
							.toString());
					tmpCount--;
					// Going down from 1 gives 0, which is rejected, so 3 becomes 2 but 1 stays 1.
					// Non-numeric text is caught and left unchanged.
					if (tmpCount > 0)
						tvGoodsNumber.setText(tmpCount + "");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		ivIncrease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int tmpCount = Integer.parseInt(tvGoodsNumber.getText()
							.toString());
					// No upper bound is applied here. A count the cart rejects leads to the
					// over-stock toast in addShopCart.
					tvGoodsNumber.setText((tmpCount + 1)+"");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		rlDescLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BmfwMemData.getInstance().addFgTag("goodsDescription");
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction bt = fm.beginTransaction();
				GoodsDescription descFg = new GoodsDescription();
				// The description is passed only when currentGoods is a GoodsInfo. The child finds
				// this page again through the tag "goodsDetailFragment" set below.
				if (currentGoods != null&&currentGoods instanceof GoodsInfo) {
					Bundle args = new Bundle();
					args.putString("description", ((GoodsInfo)currentGoods).description);
					descFg.setArguments(args);
				}
				descFg.setParentFgTag("goodsDetailFragment");
				// Hiding instead of removing keeps this page's views and loaded data for when the
				// child shows it again.
				bt.hide(GoodsDetailFragment.this);
				bt.addToBackStack("goodsDetailFragment");
				bt.add(R.id.container_content, descFg, "goodsDescription").commit();
			}
		});
		rlReviewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String retext=tvReview.getText().toString();
				// onLoadFinished leaves this text empty for zero or missing counts, so those cases
				// show the no-review toast and open nothing.
				if(retext==null||"".equals(retext.trim())||"0".equals(retext.trim())){
					Toast.makeText(getActivity(), "暂无评论", 300).show();
					return;
				}
				
				BmfwMemData.getInstance().addFgTag("userReviewLstFragment");
				FragmentManager  fm=getActivity().getSupportFragmentManager();
				FragmentTransaction bt=fm.beginTransaction();
				UserReviewLstFragment reviewLstFg=new UserReviewLstFragment();
				if(currentGoods!=null){
					Bundle args = new Bundle();
					args.putString("goodsId", currentGoods.goods_id);
					args.putString("goodsName", currentGoods.goods_name);
					reviewLstFg.setArguments(args);
				}
				reviewLstFg.setParentFgTag("goodsDetailFragment");
				bt.hide(GoodsDetailFragment.this);
				bt.addToBackStack("userReviewLstFragment");
				
				BmfwMemData.getInstance().addFgTag("userReviewLstFragment");
				bt.add(R.id.container_content, reviewLstFg, "userReviewLstFragment").commit();
			}
		});
		btnCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				collectCurrGoods();
			}
		});
		btnShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	/**
	 * 控件赋值，当加载完成时
	 * @param goodsInfo
	 */
    private void onLoadFinished(GoodsInfo goodsInfo){
    	// A null result, e.g. from a failed load, leaves currentGoods and every view unchanged.
    	if(goodsInfo!=null){
    		currentGoods=goodsInfo;
    		if(goodsInfo.goods_name!=null){
    			tvGoodsName.setText(goodsInfo.goods_name);
    		}
    		// The gallery always gets at least one entry. With no image list it falls back to a
    		// one-element array holding goodsInfo.image, and either way currentGoods.image becomes
    		// the first entry.
    		if(goodsInfo.goodsImgs!=null&&goodsInfo.goodsImgs.length!=0){
    			currentGoods.image=goodsInfo.goodsImgs[0];
    			gyAdapter.setData(goodsInfo.goodsImgs);
    		}else{
    			String[] goodsImgs = {goodsInfo.image};
    			currentGoods.image=goodsImgs[0];
    			gyAdapter.setData(goodsImgs);
    		}
    		
    		if(goodsInfo.brand!=null){
    			brand.setText(goodsInfo.brand);
    		}
    		// A count such as "5" is shown as "(5条)". null, blank, "null" in any case, or "0"
    		// clear the text.
    		if(goodsInfo.comments!=null&&!"".equals(goodsInfo.comments.trim())&&!"null".equalsIgnoreCase(goodsInfo.comments)&&!"0".equals(goodsInfo.comments)){
    			tvReview.setText("("+goodsInfo.comments+"条)");
    		}else{
    			tvReview.setText("");
    		}
    		// Only the first spec is used. Its price and name go to the views, and its price and
    		// spec id go to currentGoods for the cart.
    		if(goodsInfo.goodsSpecs!=null&&goodsInfo.goodsSpecs.length>0){
    			tvRealPrice.setText("￥ "+goodsInfo.goodsSpecs[0].price);
    			tvGuige.setText(goodsInfo.goodsSpecs[0].name);
    			currentGoods.price=goodsInfo.goodsSpecs[0].price;
    			currentGoods.spec_id=goodsInfo.goodsSpecs[0].spec_id;
    		}
    		if(goodsInfo.market_price!=null){
    			tvMarkPrice.setText(goodsInfo.market_price);
    		}
    		// A promotion replaces only the shown price. With spec price 10 and promote_price 8,
    		// the label shows "￥ 8" while currentGoods.price stays 10.
    		if(goodsInfo.is_promote!=null&&goodsInfo.is_promote.equals("1")&&goodsInfo.promote_price!=null){
    			tvRealPrice.setText("￥ "+goodsInfo.promote_price);
    		}
    		if (currentGoods.is_collected == 1) {
    			btnCollect.setCompoundDrawables(collectedDrawable,null,null,null);
    		} else {
    			btnCollect.setCompoundDrawables(uncollectedDrawable,null,null,null);
    		}
    	}
    }
    /**
     * 暂停时取消图片加载
     */
	@Override
	public void onPause() {
		if(gyAdapter!=null){
			gyAdapter.cancelLoader();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Tasks are cancelled before the views go away, so no callback writes into a destroyed
		// layout.
		cancelTaskLst();
		super.onDestroyView();
	}

	/*-----------------------------------------------------此处为内部类-----------------------------------------------------------------*/
	/**
	 * 收藏异步任务,参数为userId、goodsId、终端类型
	 */
	private class  CollectionTask extends AsyncTask<String, String, ExeResult>{
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result=null;
			result= DataService.addFavorite(params[0],null, params[1], params[2]);
			return result;
		}
		@Override
        protected void onPostExecute(ExeResult result) {
			
			dismissProgressDialog();
			if(result!=null){
				// Only result code "208" counts as success: the goods is marked collected and the
				// icon switches. Any other code shows the returned message, and a null result
				// shows nothing.
				if("208".equals(result.getResultCode())) {
        			Toast.makeText(activity, "收藏成功",Toast.LENGTH_SHORT).show();
        			currentGoods.is_collected=1;
        			btnCollect.setCompoundDrawables(collectedDrawable,null,null,null);
        		} else {
        			Toast.makeText(activity, "收藏失败:"+result.getResultMsg(), Toast.LENGTH_SHORT).show();
        		}
			}
			
		}
		
	}
	/**
	 * 加载商品详情 AsyncTask,参数为GoodsId
	 */
	private class LoadDetailTask extends AsyncTask<String, String, GoodsInfo> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		@Override
		protected GoodsInfo doInBackground(String... params) {
			GoodsInfo goodsInfo=null;
			goodsInfo = DataService.getGoodsInfo(params[0]);
			return goodsInfo;
		}
		@Override
		protected void onPostExecute(GoodsInfo result) {
			// onLoadFinished runs before the dialog is dismissed and handles a null result itself.
			onLoadFinished(result);
			dismissProgressDialog();
		}
	}
}
