/*
 * Binds cart Products to rows that show unit price, a struck-through market price, quantity and
 * line total, and runs three server actions per row: decrease, increase and delete. Each action
 * starts a worker thread that calls DataService and posts the Result to a Handler subclass created
 * on the clicking thread, which holds that row's holder and position. On a matching result code
 * the handler updates the Product, the row views, the CartFragment callback and GlobalParam's cart
 * state, then rebinds the list. Delete goes through a shared confirmation dialog, and the row is
 * handed over through the currRemoveHolderTag field. The plus and minus buttons are made
 * unclickable while a request runs and are made clickable again by the handler.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.fragment.CartFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.widget.RecyclingImageView;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class ShoppingCarAdapter extends BaseAdapter {
	private Context context;
	private List<Product> list;
	private ImageLoader imageLoader;
	/**
	 * Receives amount changes: the flag is 0 for a decrease or removal and 1 for an increase.
	 */
	private CartFragment.CallBack callback;
	/**
	 * Used only to call dismiss when the last cart item is removed.
	 */
	private CartFragment.ViewCallBack viewCallBack;
	private DisplayImageOptions options;
	private UnLimitProgressDialog progressDialog;
	private AlertDialog dlgRemove;
	/**
	 * The delete button sets this before showing the dialog, and deleteOnClickListener reads it
	 * when the user confirms, so only the most recently clicked row is deleted.
	 */
	private HolderPositionTag currRemoveHolderTag;
	/**
	 * The quantity to send. The click method writes it and hands a copy of it to the worker thread
	 * it starts.
	 */
	private int count;

	public ShoppingCarAdapter(Context context, List<Product> list,
			ImageLoader imageLoader, CartFragment.CallBack callback, CartFragment.ViewCallBack viewCallBack) {
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
		this.callback = callback;
		this.viewCallBack = viewCallBack;
		options = InitImageviewConfig.getImageOptions();
		progressDialog = new UnLimitProgressDialog(context);
		// Built once and reused; each delete click replaces the message with the product's name
		// before showing it.
		dlgRemove = new AlertDialog
				.Builder(context)
				.setTitle("温馨提示")
				.setMessage("你确定要删除?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						deleteOnClickListener();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {}
				}).create();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_cart_new, null);
			holder = new ViewHolder();
			holder.goods_img = (RecyclingImageView) convertView.findViewById(R.id.goods_img);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.standardname = (TextView) convertView.findViewById(R.id.standardname);
			holder.brandname = (TextView) convertView.findViewById(R.id.brandname);
			holder.market_pice = (TextView) convertView.findViewById(R.id.market_pice);
			holder.goods_number = (TextView) convertView.findViewById(R.id.goods_number);
			holder.goods_numbers = (TextView) convertView.findViewById(R.id.goods_numbers);
			holder.des_num = (ImageView) convertView.findViewById(R.id.des_num);
			holder.add_num = (ImageView) convertView.findViewById(R.id.add_num);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.totleprice = (TextView) convertView.findViewById(R.id.totleprice);
			convertView.setTag(holder);
		}
		// Read from the tag in both branches, so fresh and recycled rows go through the same path.
		holder = (ViewHolder) convertView.getTag();
		final Product product = getItem(position);
		holder.price.setText("￥" + product.getShop_price());
		holder.market_pice.setText("￥" + product.getMarket_price());
		// Strike-through is added to the paint's existing flags.
		holder.market_pice.getPaint().setFlags(holder.market_pice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.goods_numbers.setText(product.getCount());
		// Shop price and count must be numeric strings; either parse throws NumberFormatException
		// otherwise.
		final float shoppice = Float.parseFloat(product.getShop_price());
		int count1 = Integer.parseInt(product.getCount());
		// The minus button shows its disabled image at a count of 1 or less, so the quantity
		// cannot be lowered below 1 from here.
		if (count1 > 1) {
			holder.des_num.setImageResource(R.drawable.cart_btn_dec);
		} else {
			holder.des_num.setImageResource(R.drawable.cart_btn_desabled);
		}
		DecimalFormat df = new DecimalFormat("0.00");
		// Line total is count times unit price to two places, e.g. 3 × "12.5" gives "37.50".
		String format = df.format(count1 * shoppice);
		holder.totleprice.setText("￥" + format);

		// A new tag is made on every bind, so a recycled row's buttons always carry the position
		// it currently shows.
		final HolderPositionTag holderPositionTag = new HolderPositionTag(holder, position);
		holder.des_num.setTag(holderPositionTag);
		holder.add_num.setTag(holderPositionTag);
		holder.delete.setTag(holderPositionTag);
		holder.des_num.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				HolderPositionTag holderTag = (HolderPositionTag) v.getTag();
				decNumOnClickListener(holderTag);
			}
		});
		holder.add_num.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				HolderPositionTag holderTag = (HolderPositionTag) v.getTag();
				incNumOnClickListener(holderTag);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				currRemoveHolderTag = (HolderPositionTag) v.getTag();
				Product product = getItem(currRemoveHolderTag.position);
				String msg = "你确定要删除[" + product.getGoods_name() + "]吗?";
				dlgRemove.setMessage(msg);
				dlgRemove.show();
			}
		});
		holder.goods_number.setText(product.getCount());
		holder.standardname.setText(product.getGood_guig());
		holder.brandname.setText(product.getBrand_name());
		holder.goods_name.setText(product.getGoods_name());
		holder.price.setText("￥" + product.getShop_price());

		// A path that does not contain "http" is treated as relative to RYCG_HOST. A null or blank
		// image still calls the loader with null, leaving what is shown to the options for an
		// empty URI.
		if (product.getGoods_img() != null
				&& !"".equals(product.getGoods_img().trim())) {
			if (product.getGoods_img().indexOf("http") == -1) {
				imageLoader.displayImage(
						HttpConn.RYCG_HOST + product.getGoods_img(),
						holder.goods_img, options);
			} else {
				imageLoader.displayImage(product.getGoods_img(), holder.goods_img, options);
			}
		} else {
			imageLoader.displayImage(null, holder.goods_img, options);
		}
		return convertView;
	}

	/**
	 * At a count of 1 or less this only disables the button. Otherwise clicks stay off until
	 * DecreaseHandler gets the reply and turns them back on.
	 */
	private void decNumOnClickListener(HolderPositionTag holderTag) {
		final DecreaseHandler delHandler = new DecreaseHandler(holderTag);
		final Product product = getItem(holderTag.position);
		// The count comes from the Product, not the view; the Product's count only changes when
		// DecreaseHandler gets a success reply.
		count = Integer.parseInt(product.getCount());

		if (count <= 1) {
			holderTag.holder.des_num.setClickable(false);
			holderTag.holder.des_num.setImageResource(R.drawable.cart_btn_desabled);
			count = 1;
		} else if (count > 1) {
			count--;
			// The new value is captured as a string so the worker thread does not read the shared
			// count field.
			final String newCount = count + "";
			holderTag.holder.des_num.setClickable(false);
			holderTag.holder.des_num.setBackgroundResource(R.drawable.cart_btn_dec);
			new Thread(new Runnable() {
				@Override public void run() {
					// The network call runs off the UI thread; the handler does not check what.
					Result result = DataService.upDataCart(product.getRecId(), newCount, context);
					Message msg = delHandler.obtainMessage();
					msg.obj = result;
					msg.what = 1;
					delHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Stock defaults to 1 and the buy limit to 100 when they don't parse. A request is sent only
	 * if count is below both. For example, count 5 with stock 5 shows the stock toast, while count
	 * 5 with stock 10 and a limit of 5 shows the limit toast. Only the plus button is disabled
	 * while the request runs.
	 */
	private void incNumOnClickListener(HolderPositionTag holderTag) {
		final IncreaseHandler handler = new IncreaseHandler(holderTag);
		final Product product = getItem(holderTag.position);
		count = Integer.parseInt(product.getCount());
		int stock = 1;
		try {
			stock = Integer.parseInt(product.getStock());
		} catch (Exception e) {
			e.printStackTrace();
		}
		int buy_limit = 100;
		try {
			buy_limit = Integer.parseInt(product.getBuy_limit());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (count < stock) {
			if (count < buy_limit) {
				count++;
				final String newCount = count + "";
				holderTag.holder.add_num.setClickable(false);
				new Thread(new Runnable() {
					@Override public void run() {
						Result result = DataService.upDataCart(product.getRecId(), newCount, context);
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
			} else {
				Toast.makeText(context, "此商品最多可以购买" + buy_limit + "件", 300).show();
			}
		} else {
			Toast.makeText(context, "库存不足", 300).show();
		}
	}

	/**
	 * Does nothing if no row has been picked. The progress dialog shown here is dismissed by
	 * DeleteHandler whatever the result, and the Product is resolved before the thread starts.
	 */
	private void deleteOnClickListener() {
		if (currRemoveHolderTag != null) {
			progressDialog.show();
			final DeleteHandler handler = new DeleteHandler(currRemoveHolderTag);
			final Product product = getItem(currRemoveHolderTag.position);
			new Thread(new Runnable() {
				@Override public void run() {
					Result result = DataService.deleteGood(product.getRecId(), context);
					Message msg = handler.obtainMessage();
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	class ViewHolder {
		RecyclingImageView goods_img;
		TextView goods_name;
		TextView goods_number;
		TextView standardname;
		TextView brandname;
		ImageView des_num;
		ImageView add_num;
		ImageView delete;
		TextView price;
		TextView market_pice;
		TextView goods_numbers;
		TextView totleprice;
	}

	/**
	 * Shared base for the reply handlers. The holder and position are fixed when the click happens
	 * and are read when the reply arrives.
	 */
	class OptionHandler extends Handler {
		protected HolderPositionTag holderPositionTag;

		public OptionHandler(HolderPositionTag holderPositionTag) {
			this.holderPositionTag = holderPositionTag;
		}
	}

	class DeleteHandler extends OptionHandler {

		public DeleteHandler(HolderPositionTag holderPositionTag) {
			super(holderPositionTag);
		}

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Result result = (Result) msg.obj;
			if (holderPositionTag != null) {
				// "308": item removed from cart
				if ("308".equals(result.getCode())) {
					Product product = getItem(holderPositionTag.position);
					float goodsPrice = Float.parseFloat(product.getShop_price());
					int num = Integer.parseInt(product.getCount());
					DecimalFormat df = new DecimalFormat("0.00");
					String format2 = df.format(num * goodsPrice);
					callback.chang(format2, 0);
					// The size is checked before the removal, so 1 or less means the item being
					// removed is the last one.
					if (list.size() <= 1) {
						viewCallBack.dismiss();
					}
					GlobalParam.getInstace().removeProduct(product);
					GlobalParam.getInstace().notifyCartDataChange(context);
					list.remove(holderPositionTag.position);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "删除失败", 300).show();
				}
			}
		}
	}

	class DecreaseHandler extends OptionHandler {

		public DecreaseHandler(HolderPositionTag holderPositionTag) {
			super(holderPositionTag);
		}

		@Override
		public void handleMessage(Message msg) {
			// "306": cart quantity updated
			if (holderPositionTag != null
					&& "306".equals(((Result) msg.obj).getCode())) {
				Product prod = getItem(holderPositionTag.position);
				int number = Integer.parseInt(prod.getCount());
				--number;
				holderPositionTag.holder.des_num.setClickable(true);
				prod.setCount(String.valueOf(number));
				if (number <= 0) {
					number = 1;
				}
				if (number == 1) {
					holderPositionTag.holder.des_num.setImageResource(R.drawable.cart_btn_desabled);
				}
				holderPositionTag.holder.goods_number.setText(prod.getCount());
				callback.chang(prod.getShop_price(), 0);
				GlobalParam.getInstace().descCartNumsByOne(prod);
				GlobalParam.getInstace().notifyReloadCartData(context);

				holderPositionTag.holder.goods_numbers.setText(prod.getCount());
				final float shoppice = Float.parseFloat(prod.getShop_price());
				DecimalFormat df = new DecimalFormat("0.00");
				String format = df.format(number * shoppice);
				holderPositionTag.holder.totleprice.setText("￥" + format);
				notifyDataSetChanged();
			} else if (holderPositionTag != null) {
				holderPositionTag.holder.des_num.setClickable(true);
				Toast.makeText(context, "修改失败", 300).show();
			}
		}
	}

	class IncreaseHandler extends OptionHandler {

		public IncreaseHandler(HolderPositionTag holderPositionTag) {
			super(holderPositionTag);
		}

		@Override
		public void handleMessage(Message msg) {
			if (holderPositionTag != null) {
				holderPositionTag.holder.add_num.setClickable(true);
			}
			// "306": cart quantity updated
			if (holderPositionTag != null
					&& "306".equals(((Result) msg.obj).getCode())) {
				Product product = getItem(holderPositionTag.position);
				int number = Integer.parseInt(product.getCount());
				product.setCount(String.valueOf(++number));
				holderPositionTag.holder.goods_number.setText(product.getCount());
				callback.chang(product.getShop_price(), 1);
				GlobalParam.getInstace().incCartNumsByOne(product);
				GlobalParam.getInstace().notifyReloadCartData(context);
				final float shoppice = Float.parseFloat(product.getShop_price());
				DecimalFormat df = new DecimalFormat("0.00");
				String format = df.format(number * shoppice);
				holderPositionTag.holder.totleprice.setText("￥" + format);
				holderPositionTag.holder.goods_numbers.setText(product.getCount());
				holderPositionTag.holder.des_num.setImageResource(R.drawable.cart_btn_dec);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Links a row's views to the list position it showed when it was bound; it is stored as the
	 * tag of the row's three buttons.
	 */
	class HolderPositionTag {
		public ViewHolder holder;
		public int position;

		public HolderPositionTag(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}
	}
}
