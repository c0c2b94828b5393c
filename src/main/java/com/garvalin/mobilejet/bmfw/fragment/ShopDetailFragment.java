/*
 * Shows one shop's detail page. When the arguments carry a ShopInfo under "shop", it is drawn at
 * once and then refreshed from the server by its store id. With only a "storeId" string, the page
 * stays blank until LoadDetailTask returns. The loaded result fills the picture gallery and, by
 * store type, switches the enter-shop and search controls. The collect, dial and enter-shop
 * buttons act on currentShop, and each background task started here is kept in taskLst so that
 * going back or destroying the view cancels it.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.GoodsPicGyAdapter;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.bean.MyCollect;
import com.garvalin.mobilejet.bmfw.bean.ShopInfo;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.bmfw.widget.MyGallery;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailFragment extends BaseFragment {
	/**
	 * Kept from onAttach so the adapters and toasts have a context; it is null until the fragment
	 * is attached.
	 */
	private Activity activity;
	private String tag = "ShopDetailFragment";
	private Button btnBack;
	private TextView tvTitle;

	private TextView shopname, linkman, phone, address, shopinfo;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = InitImageviewConfig.getImageOptions();
	private RatingBar ratingBar;
	private GoodsPicGyAdapter gyAdapter;
	private MyGallery galleryGoodsPic;
	/**
	 * The shop being shown. It is null until the "shop" argument or the first loaded result fills
	 * it, and while it is null the collect and dial handlers do nothing.
	 */
	private ShopInfo currentShop;
	// 收藏
	private Button btnCollect;
	// 咨询
	private Button consult;
	// 进入店铺 或 线下搜索
	private Button intoShop;

	/**
	 * Shared favourites from BmfwMemData, checked before a collect request so that a store already
	 * listed is not sent again.
	 */
	private MyCollect myCollect;
	/**
	 * Tasks started by this page. It is created in onCreateView, and cancelTaskLst cancels and
	 * empties it.
	 */
	private List<AsyncTask> taskLst;
	private ImageButton search;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.bmfw_shop_detail, container,
				false);
		tvTitle = (TextView) view.findViewById(R.id.bmfw_titlebar_tv_title);
		btnBack = (Button) view.findViewById(R.id.bmfw_titlebar_btn_back);
		btnBack.setVisibility(View.VISIBLE);

		shopname = (TextView) view.findViewById(R.id.bmfw_shop_detail_shopname);
		ratingBar = (RatingBar) view
				.findViewById(R.id.bmfw_shop_detail_ratingbar);

		galleryGoodsPic = (MyGallery) view
				.findViewById(R.id.bmfw_goods_detail_gallery_goods_pic);

		// Starts with no images; onLoadFinished or LoadDetailTask supplies them once the details
		// arrive.
		gyAdapter = new GoodsPicGyAdapter(activity, null, imageLoader, options);
		galleryGoodsPic.setAdapter(gyAdapter);

		galleryGoodsPic
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

		linkman = (TextView) view.findViewById(R.id.bmfw_shop_detail_linkman);
		phone = (TextView) view.findViewById(R.id.bmfw_my_account_phone);
		address = (TextView) view.findViewById(R.id.bmfw_shop_detail_address);
		shopinfo = (TextView) view.findViewById(R.id.bmfw_shop_detail_shopinfo);

		// 收藏按钮
		btnCollect = (Button) view.findViewById(R.id.bmfw_shop_detail_collect);
		consult = (Button) view.findViewById(R.id.bmfw_shop_detail_consult);
		intoShop = (Button) view.findViewById(R.id.bmfw_shop_detail_intoshop);
		search = (ImageButton) view.findViewById(R.id.bmfw_titlebar_ib_search);

		myCollect = BmfwMemData.getInstance().myCollect;
		taskLst = new ArrayList<AsyncTask>();

		// The bundle is used without a null check, so the caller has to set arguments holding
		// "shop" or "storeId".
		Bundle bundle = getArguments();
		currentShop = (ShopInfo) bundle.getSerializable("shop");
		// A passed shop is rendered immediately and still reloaded, so the gallery and store type
		// come from the server. With neither key present, nothing is loaded.
		if (currentShop != null) {
			setupView();

			getShopInfo(currentShop.getStore_id());
		} else {
			String storeId = bundle.getString("storeId");
			if (storeId != null) {
				getShopInfo(storeId);
			}
		}
		addListener();
		return view;
	}

	/**
	 * Runs LoadDetailTask for the id and records the task so that it can be cancelled.
	 */
	private void getShopInfo(String storeId) {
		LoadDetailTask loadTask = new LoadDetailTask();
		loadTask.execute(storeId);
		taskLst.add(loadTask);
	}

	/**
	 * Copies currentShop into the views, skipping any field that is null or the literal text
	 * "null". The name, phone and description are trimmed before that test but the contact and
	 * address are not, so " null" hides a phone yet would be shown as a contact.
	 */
	private void setupView() {
		if (currentShop != null) {
			if (currentShop.getStore_name() != null
					&& !"null".equals(currentShop.getStore_name().trim())) {
				shopname.setText(currentShop.getStore_name());
				tvTitle.setText(currentShop.getStore_name());
			}
			if (currentShop.getContact() != null
					&& !"null".equals(currentShop.getContact())) {
				linkman.setText(currentShop.getContact());
			}
			if (currentShop.getTel() != null
					&& !"null".equals(currentShop.getTel().trim())) {
				phone.setText(currentShop.getTel());
			}
			if (currentShop.getAddress() != null
					&& !"null".equals(currentShop.getAddress())) {
				address.setText(currentShop.getAddress());
			}
			if (currentShop.getShort_desc() != null
					&& !"null".equals(currentShop.getShort_desc().trim())) {
				shopinfo.setText("  " + currentShop.getShort_desc());
			}

			// A missing or unparsable rating makes parseFloat throw, the exception is swallowed,
			// and the bar stays at 0. For example, "4.5" shows four and a half stars while ""
			// shows none.
			float start = 0;
			try {
				start = Float.parseFloat(currentShop.getRating());
			} catch (Exception e) {

			}
			ratingBar.setRating(start);

		}
	}

	/**
	 * cancel(true) may interrupt a running doInBackground. The list is cleared afterwards, so a
	 * second call does nothing.
	 */
	private void cancelTaskLst() {
		if (taskLst != null && taskLst.size() > 0) {
			for (AsyncTask task : taskLst) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
			}

			taskLst.clear();
		}
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTaskLst();

				// With no parent tag, the page closes the whole activity. Otherwise it removes
				// itself, shows the parent again and drops "shopDetailFragment" from the shared
				// tag list.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				String parentFgTag = ShopDetailFragment.this.getParentFgTag();
				if (parentFgTag == null) {
					getActivity().finish();
				} else {
					Fragment parentFg = fm.findFragmentByTag(parentFgTag);
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.remove(ShopDetailFragment.this);
					ft.show(parentFg);
					ft.commit();
					BmfwMemData.getInstance().fragmentTagLst
							.remove("shopDetailFragment");
					/**
					 * 需要显示底部选项卡,比如是从分类或者首页请求店铺详情信息
					 */
					if (BmfwMemData.getInstance().getBaseFragmentTagLst()
							.contains(parentFgTag)) {
						showTabSpec();
					}
				}
			}
		});

		// 收藏该店铺
		btnCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentShop != null) {
					// The store id is checked with hasGoods, so a store already in the favourites
					// only gets a toast and no request.
					if (myCollect.hasGoods(currentShop.getStore_id())) {
						Toast.makeText(activity, "此商品已经在收藏列表中", Toast.LENGTH_LONG)
								.show();
					} else {
						CollectionTask task = new CollectionTask();
						// Parameter order is user id, store id, platform; doInBackground sends
						// the store id as addFavorite's store_id.
						task.execute(getUserId(), currentShop.getStore_id(),
								"android");
						taskLst.add(task);
					}
				}
			}
		});

		// 店家热线
		consult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentShop == null) {
					return;
				}
				// Opens the dialer with the shop's number filled in instead of placing the call,
				// so the user still confirms it.
				Intent intent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + currentShop.getTel()));
				startActivity(intent);
			}
		});

		// 进入店家,查看店家库存
		intoShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store's goods list with category "0" above this page. This fragment is
				// hidden rather than removed and the step is added to the back stack as
				// "shopDetailFragment", which is also the parent tag the goods list gets.
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				Bundle bundle = new Bundle();
				bundle.putSerializable("storeId", currentShop.getStore_id());
				bundle.putString("categoryId", "0");
				GoodsLstFragment goodsLstFragment = new GoodsLstFragment();
				goodsLstFragment.setArguments(bundle);
				goodsLstFragment
						.setParentFgTag("shopDetailFragment");

				FragmentTransaction bt = fragmentManager.beginTransaction();
				bt.hide(ShopDetailFragment.this);
				bt.addToBackStack("shopDetailFragment");
				BmfwMemData.getInstance().addFgTag("goodsLstFragment");
				bt.add(R.id.bmfw_content,goodsLstFragment, "goodsLstFragment").commit();
			}
		});
	}

	/**
	 * When image_list is null or empty, this falls back to a one-element array holding image_url,
	 * so a shop with only a cover picture still shows it. A null result leaves the gallery
	 * unchanged.
	 */
	private void onLoadFinished(ShopInfo shopinfo) {
		if (shopinfo != null) {
			if (shopinfo.getImage_list() != null
					&& shopinfo.getImage_list().length != 0) {
				gyAdapter.setData(shopinfo.getImage_list());
			} else {
				String[] goodsImgs = { shopinfo.getImage_url() };
				gyAdapter.setData(goodsImgs);
			}
		}
	}

	@Override
	public void onPause() {
		if (gyAdapter != null) {
			// Stops the adapter's pending image loads when the page leaves the foreground.
			gyAdapter.cancelLoader();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so loads still running
		// here will not touch the views being torn down.
		cancelTaskLst();
		super.onDestroyView();
	}

	/**
	 * Sends an add-favourite request. Only the result code "208" shows the success toast, and any
	 * other code shows the server message. A null result only closes the progress dialog.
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
				if ("208".equals(result.getResultCode())) {
					Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							"收藏失败:" + result.getResultMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result = DataService.addFavorite(params[0], params[1],
					null, params[2]);
			return result;
		}
	}

	private class LoadDetailTask extends AsyncTask<String, String, ShopInfo> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(ShopInfo info) {
			// currentShop is filled from the result only when no shop was passed in. A passed shop
			// keeps its header fields, while the gallery and store type still come from the
			// result.
			if (currentShop == null) {// 之前进来没有带ShopInfo对象
				currentShop = info;
				setupView();
			}
			onLoadFinished(info);
			// When the result has an image list, the adapter set by onLoadFinished is replaced and
			// the gallery starts at the middle picture. For example, 5 images select index 2 and 4
			// images also select index 2.
			if (info != null && info.getImage_list() != null) {
				gyAdapter = new GoodsPicGyAdapter(activity, info
						.getImage_list(), imageLoader, options);
				galleryGoodsPic.setAdapter(gyAdapter);
				galleryGoodsPic.setSelection(info.getImage_list().length / 2);
			}
			/**
			 * 店铺模式，实体店，网上商城
			 */
			String store_type = info != null ? info.getStore_type() : null;
			// Only the "normal" store type makes the enter-shop button visible and removes the
			// search button. Any other type, or a null result, leaves search invisible but still
			// taking its space in the title bar.
			if ("normal".equals(store_type)) {
				intoShop.setVisibility(View.VISIBLE);
				intoShop.setText("进入店铺");
				search.setVisibility(View.GONE);
			} else {
				search.setVisibility(View.INVISIBLE);
			}

			dismissProgressDialog();
		}

		@Override
		protected ShopInfo doInBackground(String... params) {
			ShopInfo shopsInfo = DataService.getShopsInfo(params[0]);
			return shopsInfo;
		}
	}

}
