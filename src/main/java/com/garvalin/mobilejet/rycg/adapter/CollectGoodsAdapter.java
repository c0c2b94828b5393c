/*
 * Lists the user's favourite products, each with a delete button that can be toggled, a cart
 * button, name, brand, struck-through market price, selling price and picture. Removing a
 * favourite follows one path: a delete tap opens a shared confirm dialog, which starts a
 * CancelCollectTask that calls the server with the user id. Adding to the cart runs
 * DataService.addCart on a plain thread and hands the result to addHandler, which updates the
 * shared cart count on the handler's thread. The owner should call onDestory when leaving, so that
 * running cancel tasks are stopped.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.fragment.MyCollectFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏商品列表
 * 
 */
public class CollectGoodsAdapter extends BaseAdapter {
	private List<Product> goodsLst;
	private Context context;
	private String tag = CollectGoodsAdapter.class.getSimpleName();
	private UnLimitProgressDialog progressDialog;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private LayoutInflater inflater;

	private List<CancelCollectTask> taskLst;
	private AlertDialog cancelCollectDlg;
	/**
	 * Each delete tap sets this and the confirm button reads it, so it holds the id of the last
	 * tapped product.
	 */
	private String curCancelGoodsId; // 当前要取消收藏的商品id
	
	/**
	 * Receives the list size each time the list is replaced.
	 */
	private MyCollectFragment.CollectCallBack callBack;

	/**
	 * Starts false, and enAableRemove flips it.
	 */
	private boolean canRemove; // 控制商品删除按钮的显示

	public CollectGoodsAdapter(Context context, List<Product> goodsLst, ImageLoader imageLoader, DisplayImageOptions options,MyCollectFragment.CollectCallBack callBack){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.imageLoader = imageLoader;
		this.options = options;
		// callBack must be set before setGoodsLst, which reports the size to it straight away.
		this.callBack = callBack;
		
		canRemove = false;
		setGoodsLst(goodsLst);
		init();
		
	}

	private void init() {
		progressDialog = new UnLimitProgressDialog(context);
		taskLst = new ArrayList<CancelCollectTask>();
		// The dialog is built once and reused for every delete tap.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("取消收藏");
		builder.setMessage("是否取消该收藏？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The id is copied into the task now, so a later tap that changes curCancelGoodsId
				// cannot affect a task already running.
				CancelCollectTask task = new CancelCollectTask(curCancelGoodsId);
				task.execute(getUserId());
				// Keeping each task lets onDestory cancel it later.
				taskLst.add(task);
			}
		});
		builder.setNegativeButton("返回", null);
		// The dialog is not cancelable, so it closes only through one of its two buttons.
		builder.setCancelable(false);
		cancelCollectDlg = builder.create();
	}

	public void onDestory() {
		if (taskLst != null) {
			for (CancelCollectTask task : taskLst) {
				if (!task.isCancelled()) {
					// cancel(true) may interrupt the request. AsyncTask then calls onCancelled
					// instead of onPostExecute, and onCancelled hides the progress dialog.
					task.cancel(true);
				}
			}
			taskLst.clear();
		}
	}

	private void setGoodsLst(List<Product> goodsLst) {
		if (goodsLst == null) {
			this.goodsLst = new ArrayList<Product>(1);
		} else {
			this.goodsLst = goodsLst;
		}
		
		// This runs on every replacement, including the one setData makes after a removal, so the
		// callback's count stays in step with the list.
		callBack.onDataChanged(this.goodsLst.size());
	}

	private void startProgressDialog() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void setData(List<Product> goodsLst) {
		setGoodsLst(goodsLst);
		notifyDataSetChanged();
	}

	/**
	 * Each call toggles the delete buttons, and the redraw shows or hides them in every visible
	 * row.
	 */
	public void enAableRemove() {
		canRemove = !canRemove;
		notifyDataSetChanged();
	}

	public boolean getCanRemove() {
		return this.canRemove;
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
			convertView = inflater.inflate(R.layout.mycollect_goods_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imgBtnDel = (ImageButton) convertView.findViewById(R.id.imgBtnDel);
			holder.goodsPic = (ImageView) convertView.findViewById(R.id.goods_pic);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goodsBrand = (TextView) convertView.findViewById(R.id.goods_brand);
			holder.marketPrice = (TextView) convertView.findViewById(R.id.market_price);
			// The strike-through is added once, when the row is inflated, and recycled rows keep
			// the flag in their paint.
			holder.marketPrice.getPaint().setFlags(holder.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 设置中线

			holder.realPrice = (TextView) convertView.findViewById(R.id.real_price);

			holder.ivShopCart = (ImageView) convertView.findViewById(R.id.ivShopCart);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		final Product goods = getItem(position);
		// Every drawn product has its count reset to "1", the same quantity that is sent when it
		// is added to the cart.
		goods.setCount("1");
		if (canRemove) {
			holder.imgBtnDel.setVisibility(View.VISIBLE);
		} else {
			holder.imgBtnDel.setVisibility(View.GONE);
		}
		// The button's tag holds the product id, so the listener knows which product was tapped
		// even in a recycled row.
		holder.imgBtnDel.setTag(goods.getGoods_id());
		holder.imgBtnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				curCancelGoodsId = (String) v.getTag();
				cancelCollectDlg.show();
			}
		});

		holder.ivShopCart.setTag(goods);

		holder.ivShopCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				if (obj != null) {
					// This field refers to the most recent tap. Each reply carries its own
					// product to the handler.
					currAddCartProduct = (Product) obj;
					int stock = 0;
					try {
						// A stock that is missing or not a number leaves stock at 0, and the
						// product is then treated as out of stock.
						stock = Integer.parseInt(currAddCartProduct.getStock());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (stock > 0) {// 有库存
						// The network call runs off the main thread. The result and the product
						// return through addHandler, which handles them on the looper of the
						// thread that created the adapter.
						new Thread(new Runnable() {
							@Override
							public void run() {
								com.garvalin.mobilejet.bean.Result result = DataService.addCart(GlobalParam.getInstace().getUserId(context), goods.getGoods_id(), "1",
										context);
								Message msg = addHandler.obtainMessage();
								msg.obj = new Object[] { result, goods };
								addHandler.sendMessage(msg);
							}
						}).start();
					} else {// 没有库存
						Toast.makeText(context, "此商品暂无库存", 300).show();
					}

				}

			}
		});

		holder.goodsName.setText(goods.getGoods_name());
		holder.goodsBrand.setText(goods.getBrand_name());

		holder.marketPrice.setText("￥" + goods.getMarket_price());
		// A null or "0.00" promotion price falls back to the shop price. For example, " 0.00 "
		// trims to "0.00", so the row shows the shop price.
		if (goods.getPromote_price() != null && !"0.00".equals(goods.getPromote_price().trim())) {
			holder.realPrice.setText("￥" + goods.getPromote_price());
		} else {
			holder.realPrice.setText("￥" + goods.getShop_price());
		}

		holder.goodsPic.setVisibility(View.VISIBLE);
		// getItem(position) returns the same product as goods here.
		String imgUrl = getItem(position).getGoods_img();
		if (imgUrl != null && !"".equals(imgUrl.trim())) {
			// Relative paths get the RYCG_HOST prefix, and a URL containing "http" is used as is.
			if (imgUrl.indexOf("http") == -1) {
				imgUrl = HttpConn.RYCG_HOST + imgUrl;
			}
			imageLoader.displayImage(imgUrl, holder.goodsPic, options);
		} else {
			// Universal Image Loader treats a null URI as empty and shows the options' empty-URI
			// image, or none. This way a recycled row does not keep the previous product's
			// picture.
			imageLoader.displayImage(null, holder.goodsPic, options);
		}
		return convertView;
	}

	private Product currAddCartProduct;
	Handler addHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			Object[] data = (Object[]) msg.obj;
			com.garvalin.mobilejet.bean.Result result = (com.garvalin.mobilejet.bean.Result) data[0];
			Product product = (Product) data[1];
			// The tip appears for every reply. For any code other than "304", the message is shown
			// a second time as a toast when it is present.
			JETApplication.getInstance().showTips(R.drawable.ic_tip_ok, result.msg);
			// This handler treats "304" as a successful add: the shared cart count goes up for
			// this product, and the cart is told to reload.
			if ("304".equals(result.getCode())) {
				GlobalParam.getInstace().incCartNumsByOne(product);//增加购物车中商品的数目
				GlobalParam.getInstace().notifyReloadCartData(context);
			} else {
				if (result.msg != null){
					Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	/**
	 * Read on each confirm tap, so each request uses the user id current at that moment.
	 */
	private String getUserId() {
		return GlobalParam.getInstace().getUserId(context);
	}

	/**
	 * 取消收藏
	 */
	private class CancelCollectTask extends AsyncTask<String, Void, ExeResult> {

		private String cancelGoodsId;

		@Override
		protected void onCancelled() {

			stopProgressDialog();
			super.onCancelled();
		}

		public CancelCollectTask(String cancelGoodsId) {
			this.cancelGoodsId = cancelGoodsId;
		}

		@Override
		protected void onPostExecute(ExeResult result) {

			stopProgressDialog();
			if (result != null) {
				Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
				// Only code "501" removes the item from the shared collection and from the page
				// shown, which also updates the callback's count.
				if ("501".equals(result.getResultCode())) {
					GlobalParam.getInstace().myCollect.removeGoods(cancelGoodsId);
					// The loop walks backward so that removing an index does not skip the next
					// element, and every row with this id is removed.
					for (int i = goodsLst.size() - 1; i >= 0; i--) {
						if (cancelGoodsId.equals(goodsLst.get(i).getGoods_id())) {
							goodsLst.remove(i);
						}
					}
					// The same list object is passed back, so setGoodsLst keeps it, reports its
					// new size and the rows are redrawn.
					setData(goodsLst);
				}
			}
		}

		@Override
		protected void onPreExecute() {

			// The progress dialog stays up from before the request until onPostExecute or
			// onCancelled dismisses it.
			startProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result = null;
			// With no params the task returns null, and onPostExecute then only hides the progress
			// dialog.
			if (params != null) {
				String userId;
				userId = params[0];
				result = GetNetInfo.cancelFavorite(userId, cancelGoodsId, context);
			}
			return result;
		}

	}

	class ViewHolder {
		ImageButton imgBtnDel;
		ImageView goodsPic;
		TextView goodsName;
		TextView goodsBrand;
		TextView marketPrice;
		TextView realPrice;

		ImageView ivShopCart;
	}
}
