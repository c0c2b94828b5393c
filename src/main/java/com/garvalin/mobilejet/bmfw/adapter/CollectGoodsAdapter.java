/*
 * Shows a user's favourited goods in a grid, appending pages of results and letting the user add
 * an item to the shopping cart or remove it from favourites. A delete button stores the chosen
 * goods in curCancelGoods and opens one shared confirmation dialog, whose confirm button starts a
 * CancelCollectTask that calls the server in the background and drops the item from the list when
 * the reply carries code "209". Each change in list size is reported through the fragment's
 * callback, and onDestory cancels the tasks kept in taskLst.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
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
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.fragment.MyCollectFragment;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectGoodsAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> goodsLst;
	private DisplayImageOptions options;
	private String tag = "CollectGoodsAdapter";
	private LayoutInflater inflater;
	private UnLimitProgressDialog progressDialog;
	private ImageLoader imageLoader;
	private MyCollectFragment.CollectCallBack callBack;
	private boolean canRemove;
	private Goods curCancelGoods;
	private AlertDialog cancelCollectDlg;
	private List<CancelCollectTask> taskLst;
	private String userId;
	private boolean hasNext;
	private int onePageSize;
	private int totalPage;

	public CollectGoodsAdapter(Context context, List<Goods> goodsLst,
			ImageLoader imageLoader, DisplayImageOptions options,
			MyCollectFragment.CollectCallBack callBack, int onePageSize) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.options = options;
		this.callBack = callBack;
		this.canRemove = false;
		// The context must be an Activity whose Application is a JETApplication, or these casts
		// throw ClassCastException; the user id is read once here and passed to every cancel task.
		this.userId = ((JETApplication) ((Activity) context).getApplication())
				.getUserId_2();
		this.onePageSize = onePageSize;
		progressDialog = new UnLimitProgressDialog(context);
		// appendData reads onePageSize and calls callBack, so both are assigned before this call;
		// init runs afterwards, so taskLst and the dialog do not exist yet while the first page is
		// added.
		appendData(goodsLst);
		init();
	}

	private void init() {
		taskLst = new ArrayList<CollectGoodsAdapter.CancelCollectTask>();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("取消收藏");
		builder.setMessage("是否取消该收藏？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// curCancelGoods is read at confirm time, so the task gets whatever the last
				// delete click picked. Each task is kept in taskLst so onDestory can cancel it;
				// finished tasks stay there until then.
				CancelCollectTask task = new CancelCollectTask(curCancelGoods);
				task.execute(userId);
				taskLst.add(task);
			}
		});
		builder.setNegativeButton("返回", null);
		builder.setCancelable(false);
		cancelCollectDlg = builder.create();
	}

	/**
	 * 添加更多数据并刷新
	 * 
	 * @param goodsLst
	 */
	public void appendData(List<Goods> goodsLst) {
		if (this.goodsLst == null) {
			this.goodsLst = new ArrayList<Goods>();
		}

		if (goodsLst != null) {
			// hasNext is judged by the latest page alone: with onePageSize 20, a page of 20 sets
			// it true and a page of 12 sets it false. An empty page also sets it false but adds
			// nothing and is not counted in totalPage.
			hasNext = goodsLst.size() >= onePageSize;
			if (goodsLst.size() > 0) {
				this.goodsLst.addAll(goodsLst);
				totalPage++;
				this.notifyDataSetChanged();
				callBack.onDataChanged(this.goodsLst.size());
			}
		}
	}

	public boolean hasNext() {
		return hasNext;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void onDestory() {
		if (taskLst != null) {
			for (CancelCollectTask task : taskLst) {
				if (!task.isCancelled()) {
					task.cancel(true);
				}
			}
			taskLst.clear();
		}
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

	public void enAableRemove() {
		// Each call flips delete mode and redraws, so the delete buttons show or hide on every
		// visible cell.
		canRemove = !canRemove;
		this.notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gv_collect_goods, null);
			ViewHolder holder = new ViewHolder();
			holder.imgBtnDel = (ImageButton) convertView
					.findViewById(R.id.imgbtn_del);
			holder.goodsPic = (ImageView) convertView
					.findViewById(R.id.iv_goods);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			holder.goodsBrand = (TextView) convertView
					.findViewById(R.id.tv_goods_brand);
			holder.marketPrice = (TextView) convertView
					.findViewById(R.id.tv_market_price);
			holder.marketPrice.getPaint().setFlags(
					holder.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 画到中间的横线
			holder.realPrice = (TextView) convertView
					.findViewById(R.id.tv_real_price);
			holder.ivShopCart = (ImageView) convertView
					.findViewById(R.id.iv_add_shop_cart);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final Goods goods = this.getItem(position);

		if (canRemove) {
			holder.imgBtnDel.setVisibility(View.VISIBLE);
		} else {
			holder.imgBtnDel.setVisibility(View.GONE);
		}

		holder.imgBtnDel.setTag(position);
		holder.imgBtnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				curCancelGoods = getItem(index);
				cancelCollectDlg.show();
			}
		});
		holder.ivShopCart.setTag(goods);
		holder.ivShopCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cart add always uses a count of 1 and writes it into the Goods object held
				// in this list; a false return from addShopCart is reported as the stock limit
				// being reached.
				goods.count = 1;
				if (BmfwMemData.getInstance().shopCart.addShopCart(goods)) {
					Toast.makeText(context, "成功加入购物车",
							Toast.LENGTH_SHORT).show();
					context.sendBroadcast(new Intent(
							"com.garvalin.intent.action.UPDATE_PREORDER_COUNTS"));
				} else {
					Toast.makeText(context, "该商品在购物车中的数量已达到最大库存",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		holder.goodsName.setText(goods.goods_name);
		holder.goodsBrand.setText(goods.brand);
		holder.marketPrice.setText("￥ " + goods.market_price);
		// The promote price is shown unless it is null or matches "^0.?0*$", where the dot matches
		// any single character; e.g. "0" and "0.00" fall back to the regular price, while "12.50"
		// is shown.
		if (goods.promote_price != null
				&& !goods.promote_price.trim().matches("^0.?0*$")) {
			holder.realPrice.setText("￥ " + goods.promote_price);
		} else {
			holder.realPrice.setText("￥ " + goods.price);
		}

		holder.goodsPic.setVisibility(View.VISIBLE);

		String imgUrl = goods.image;
		if (StringUtils.checkStrNotNull(imgUrl)) {
			if (imgUrl.indexOf("http:") == -1 && imgUrl.indexOf("https:") == -1) {
				imgUrl = HttpConn.BMFW_HOST + imgUrl;
			}
			imageLoader.displayImage(imgUrl, holder.goodsPic, options);
		} else {
			imageLoader.displayImage(null, holder.goodsPic, options);
		}
		return convertView;
	}

	private class CancelCollectTask extends
			AsyncTask<String, Void, ExeResult> {
		private Goods cancelGoods;

		@Override
		protected void onCancelled() {
			// Closing the spinner here keeps it from staying on screen when onDestory cancels a
			// running task, since a cancelled AsyncTask skips onPostExecute.
			stopProgressDialog();
			super.onCancelled();
		}

		public CancelCollectTask(Goods cancelGoods) {
			this.cancelGoods = cancelGoods;
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			stopProgressDialog();
			if (result != null) {
				Toast.makeText(context, result.getResultMsg(),
						Toast.LENGTH_SHORT).show();
				// Only result code "209" removes the item; any other reply only shows its message,
				// and a null result shows nothing. List.remove drops the first element equal to
				// cancelGoods.
				if ("209".equals(result.getResultCode())) {
					goodsLst.remove(cancelGoods);
					notifyDataSetChanged();
					callBack.onDataChanged(goodsLst.size());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result = null;
			if (params != null) {
				// params[0] is the user id passed to execute; the second argument is always null
				// here.
				result = DataService.cancelFavorite(params[0], null,
						this.cancelGoods.goods_id);
			} else {
				JETLog.d(tag,
						"CancelCollectTask execute fail for params is null");
			}
			return result;
		}
	}

	class ViewHolder {
		ImageView goodsPic;
		TextView goodsName;
		TextView goodsBrand;
		TextView marketPrice;
		TextView realPrice;
		ImageView ivShopCart;
		ImageButton imgBtnDel;
	}
}
