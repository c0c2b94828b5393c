/*
 * Backs the editable cart list: each row shows a Goods item's name, struck-through market price,
 * selling price, count and row fee, plus minus, plus and remove buttons that change goods.count or
 * delete the item. The stock parsed from the goods sets the upper bound for the count, with -1
 * meaning no bound, and 1 is the lower bound. Every change calls the UpdateCallBack to refresh the
 * total and sends a broadcast. A single edit-number dialog is also built; it keeps the stock in
 * etGoodsNum's tag and the row position in tvGoodsNum's tag.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.fragment.CartFragment;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CartGoodsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Goods> goodsLst;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private CartFragment.UpdateCallBack callBack;
	/**
	 * Formats row fees with two decimals, so 12.5 × 3 shows as 37.50.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	private AlertDialog editMountDlg;
	private TextView tvGoodsPrice;
	private TextView tvGoodsNum;
	private EditText etGoodsNum;
	
	/**
	 * callBack must not be null: it is called immediately so the total reflects the given list.
	 */
	public CartGoodsAdapter(Context context,List<Goods> goodsLst,ImageLoader imageLoader,DisplayImageOptions options,CartFragment.UpdateCallBack callBack) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.options = options;
		setGoodsLst(goodsLst);
		this.callBack = callBack;
		createEditNumDlg();
		callBack.updateTotalFee();
	}
	
	/**
	 * Builds the dialog once for reuse. Its handlers read the stock from etGoodsNum's tag and the
	 * goods position from tvGoodsNum's tag, so both tags must be set before the dialog is shown;
	 * the minus and plus handlers unbox the stock tag without a null check.
	 */
	private void createEditNumDlg() {
		View view = inflater.inflate(R.layout.dialog_edit_goods_num, null);
		Button btnOk = (Button) view.findViewById(R.id.btnEditNumOk);
		Button btnCancel = (Button) view.findViewById(R.id.btnEditNumCancel);
		
		final ImageView desence = (ImageView) view.findViewById(R.id.ivEditNumDesennce);
		final ImageView increase = (ImageView) view.findViewById(R.id.ivEditNumIncrease);
		
		tvGoodsPrice = (TextView) view.findViewById(R.id.tvEditNumRealPrice);
		tvGoodsNum = (TextView) view.findViewById(R.id.tvEditNumGoodsNum);
		etGoodsNum = (EditText) view.findViewById(R.id.etEditNumGoodsNum);
		
		editMountDlg = new AlertDialog.Builder(context).setView(view).create();
		editMountDlg.setCanceledOnTouchOutside(false);
		
		desence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the text is not a number, the count starts from 1000 before the decrement.
				// With text 5 and stock 8 the result is 4, and because 4 is below 8 the plus
				// button is enabled again; text 2 gives 1, which disables minus.
				int counts = 1000;
				try {
					counts = Integer.parseInt(etGoodsNum.getText().toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				int tmpStock = (Integer) etGoodsNum.getTag();
				if (--counts<=1) {
					counts = 1;
					desence.setEnabled(false);
					desence.setClickable(false);
				} else if (tmpStock!=-1) {
					if (counts<tmpStock) {
						increase.setEnabled(true);
						increase.setClickable(true);
					} 
				}
				
				tvGoodsNum.setText(new StringBuilder("x").append(counts));
				etGoodsNum.setText(counts+"");
			}
		});
		
		increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With text 7 and stock 8 the result is 8, which reaches the stock, so the count
				// is pinned at 8 and plus is disabled. With stock -1 the count is capped at 1000
				// instead.
				int counts = 1000;
				try {
					counts = Integer.parseInt(etGoodsNum.getText().toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				int tmpStock = (Integer) etGoodsNum.getTag();
				if (++counts>1) {
					desence.setEnabled(true);
					desence.setClickable(true);
				}
				if (tmpStock!=-1) {
					if (counts>=tmpStock) {
						counts = tmpStock;
						increase.setEnabled(false);
						increase.setClickable(false);
					}
				} else {
					if (counts>=1000) {
						counts = 1000;
					}
				}
				
				tvGoodsNum.setText(new StringBuilder("x").append(counts));
				etGoodsNum.setText(counts+"");
			}
		});
		
		// Works in two stages: onTextChanged only refreshes the xN label and the button states
		// using the clamped value, while afterTextChanged writes the count into the goods and
		// rewrites out-of-range text.
		etGoodsNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s==null||s.toString().trim().equals("")) {
					return;
				}

				int counts;
				try {
					counts = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					counts = 1000;
					e.printStackTrace();
				}
				// Without a stock tag the dialog has not been bound yet, so nothing is updated.
				Object tag = etGoodsNum.getTag();
				if (tag==null) {
					return;
				}
				int tmpStock = (Integer) tag;
				
				if(counts<=1) {
					desence.setEnabled(false);
					desence.setClickable(false);
					counts = 1;					
				} else {
					if (tmpStock!=-1) {
						if (counts<tmpStock) {
							desence.setEnabled(true);
							desence.setClickable(true);
							
							increase.setEnabled(true);
							increase.setClickable(true);
						} else {
							increase.setEnabled(false);
							increase.setClickable(false);
							
							counts = tmpStock;
						}
					} else {
						desence.setEnabled(true);
						desence.setClickable(true);
						
						increase.setEnabled(true);
						increase.setClickable(true);
					}
				}
				tvGoodsNum.setText(new StringBuilder("x").append(counts));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString()==null||s.toString().equals("")) {
					return;
				}
				Integer position = (Integer) tvGoodsNum.getTag();
				Object tag = etGoodsNum.getTag();
				if (tag==null||position==null) {
					return;
				}
				int tmpStock = (Integer) tag;
				Goods goods = getItem(position);
				int changeNum;
				try {
					changeNum = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					changeNum = 1000;
					e.printStackTrace();
				}
				// Zero is rewritten as 1. Editing the Editable here fires this watcher again with
				// the new text, which then takes the normal path.
				if (changeNum==0) {
					s.clear();
					s.append(new String("1"));
					goods.count = 1;
				} else {
					if (tmpStock!=-1) {
						if (changeNum>tmpStock) {
							// Text above the stock is replaced by the stock, so 12 with stock 8
							// becomes 8. The return skips the assignment below because the count
							// is already set.
							s.replace(0, s.toString().length(), new String(tmpStock+""));
							goods.count = tmpStock;
							return;
						}
						
					}
					goods.count = changeNum;
				}
				
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field keeps the dialog open. The count is parsed again from the text so
				// the goods hold what the field finally shows.
				if (etGoodsNum.getText().toString()==null||etGoodsNum.getText().toString().equals("")) {
					return;
				}
				editMountDlg.dismiss();
				Integer position = (Integer) tvGoodsNum.getTag();
				getItem(position).count = Integer.parseInt(etGoodsNum.getText().toString());
				
				CartGoodsAdapter.this.callBack.updateTotalFee();
				// Redraws the rows so the edited count and fee appear in the list.
				notifyDataSetChanged();
				updTabSpecGoodsNum();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editMountDlg.dismiss();
			}
		});
		
	}
	
	private void setGoodsLst(List<Goods> goodsLst) {
		if (goodsLst==null) {
			this.goodsLst = new ArrayList<Goods>(1);
		} else {
			this.goodsLst = goodsLst;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.cart_goods_item, null);
			ViewHolder holder = new ViewHolder();
			holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivEditCartGoodsPic);
			holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvEditCartGoodsName);
			holder.tvMarketPrice = (TextView) convertView.findViewById(R.id.tvEditCartMarketPrice);
			holder.tvMarketPrice.getPaint().setFlags(holder.tvMarketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tvRealPrice = (TextView) convertView.findViewById(R.id.tvEditCartRealPrice);
			holder.tvGoodsMount = (TextView) convertView.findViewById(R.id.tvEditCartGoodsMount);
			holder.ivDescMount = (ImageView) convertView.findViewById(R.id.ivEditCartDesencMount);
			holder.ivIncreaMount = (ImageView) convertView.findViewById(R.id.ivEditCartIncreaMount);
			
			holder.etGoodsMount = (TextView) convertView.findViewById(R.id.etEditCartGoodsMount);
			holder.ivRemove = (ImageView) convertView.findViewById(R.id.ivEditCartRemove);
			holder.tvGoodsFee = (TextView) convertView.findViewById(R.id.tvEditCartGoodsFee);
			convertView.setTag(holder);
		}
		
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final Goods goods = getItem(position);
		holder.tvGoodsName.setText(goods.goods_name);
		
		// A market price that is the literal text "null" counts as missing, so only the currency
		// sign is shown.
		if (goods.market_price!=null&&!goods.market_price.trim().equals("null")) {
			holder.tvMarketPrice.setText(new StringBuilder("￥ ").append(goods.market_price));
		} else {
			holder.tvMarketPrice.setText("￥ ");
		}
		
		if (goods.is_promote!=null&& goods.is_promote.equals("1")&& goods.promote_price!=null) {
			holder.tvRealPrice.setText(goods.promote_price);
		} else {
			holder.tvRealPrice.setText(goods.price);
		}
		
		
		// Stays -1 when goods.stock is not a whole number, and every later check treats -1 as no
		// upper limit.
		int stock = -1;
		
		try {
			stock = Integer.parseInt(goods.stock);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		holder.tvGoodsMount.setText(goods.count+"");
		holder.etGoodsMount.setText(goods.count+"");
		// The stock is kept in the quantity field's tag, and the row's watcher gets the same value
		// through addListener.
		holder.etGoodsMount.setTag(stock);
		
		JETLog.i("info", "goods,goodsId="+goods.goods_id+",stock="+stock);
		
		// Rows are recycled, so both buttons are re-enabled before this item's state is applied.
		// With a count of 1 only minus is disabled, even if the stock is 1; the plus handler still
		// refuses to go past the stock.
		holder.ivDescMount.setEnabled(true);
		holder.ivDescMount.setClickable(true);
		holder.ivIncreaMount.setEnabled(true);
		holder.ivIncreaMount.setClickable(true);
		if (goods.count==1) {
			holder.ivDescMount.setEnabled(false);
			holder.ivDescMount.setClickable(false);
		} else if(stock != -1 && goods.count>=stock) {
			holder.ivIncreaMount.setEnabled(false);
			holder.ivIncreaMount.setClickable(false);
		}
		
		try {
			// The fee uses the price as displayed, so a shown promotional price is what counts. If
			// that text is not a number, the fee text is left unchanged.
			holder.tvGoodsFee.setText(new StringBuilder("￥ ").append(df.format(Float.parseFloat(holder.tvRealPrice.getText().toString().trim())*goods.count)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// Listeners are rebound on every call; otherwise a recycled row would act on the goods
		// from its earlier position.
		addListener(holder,goods,stock,position);
		
		String imgUrl = goods.image;
		if(StringUtils.checkStrNotNull(imgUrl)) {
			if(imgUrl.indexOf("http:") == -1 && imgUrl.indexOf("https:") == -1) {
				imgUrl = HttpConn.BMFW_HOST + imgUrl;
			}
			imageLoader.displayImage(imgUrl, holder.ivGoodsPic,options);
		}else{
			// A null URI makes the loader replace the picture left over from the recycled row.
			imageLoader.displayImage(null, holder.ivGoodsPic,options);
		}
		
		return convertView;
	}
	
	void addListener(final ViewHolder  holder,final Goods goods,final int stock,final int position){
		
		// TextView keeps every added watcher, so the previous one is removed first. Without this,
		// a recycled row would also run watchers holding stale stock values.
		if (holder.mountWatcher != null) {
			holder.etGoodsMount.removeTextChangedListener(holder.mountWatcher);
		}
		holder.mountWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int tmpCount = Integer.parseInt(s.toString());
				if(tmpCount <= 1) {
					holder.ivDescMount.setEnabled(false);
					holder.ivDescMount.setClickable(false);
				} else if(stock != -1) {
					if(tmpCount < stock && tmpCount > 1) {
						holder.ivDescMount.setEnabled(true);
						holder.ivDescMount.setClickable(true);
						
						holder.ivIncreaMount.setEnabled(true);
						holder.ivIncreaMount.setClickable(true);
					} else if(tmpCount >= stock) {
						holder.ivIncreaMount.setEnabled(false);
						holder.ivIncreaMount.setClickable(false);
					}
				} else {
					holder.ivDescMount.setEnabled(true);
					holder.ivDescMount.setClickable(true);
					
					holder.ivIncreaMount.setEnabled(true);
					holder.ivIncreaMount.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		holder.etGoodsMount.addTextChangedListener(holder.mountWatcher);
		
		// Keeps the count at 1 or above, then recomputes the row fee from the displayed price
		// before updating the total.
		holder.ivDescMount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goods.count--;
				if(goods.count<=1){					
					goods.count = 1;
				}
				
				holder.tvGoodsMount.setText(goods.count+"");
				holder.etGoodsMount.setText(goods.count+"");
				try {
					String realPrice = holder.tvRealPrice.getText().toString(); 
					
					holder.tvGoodsFee.setText(new StringBuilder("￥ ").append(df.format(Float.parseFloat(realPrice.trim())*goods.count)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				callBack.updateTotalFee();
				updTabSpecGoodsNum();
			}
		});
		
		holder.ivIncreaMount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the stock limit the count stays the same and a toast is shown, as with stock
				// 5 and count 5; the texts and totals are still refreshed.
				if(stock != -1 && goods.count + 1 > stock) {
					Toast.makeText(context, "已达到最大库存", Toast.LENGTH_SHORT).show();
				} else {
					goods.count ++;
				}
				
				holder.etGoodsMount.setText(goods.count+"");
				holder.tvGoodsMount.setText(goods.count+"");
				try {
					String realPrice = holder.tvRealPrice.getText().toString();
					
					holder.tvGoodsFee.setText(new StringBuilder("￥ ").append(df.format(Float.parseFloat(realPrice.trim())*goods.count)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				callBack.updateTotalFee();
				updTabSpecGoodsNum();
			}
		});
		
		holder.ivRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the item from the shared cart in BmfwMemData by goods_id and from this
				// list by object, then redraws the list and runs the empty-cart check.
				BmfwMemData.getInstance().shopCart.removeGoods(goods.goods_id);
				goodsLst.remove(goods);
				notifyDataSetChanged();
				
				callBack.updateTotalFee();
				callBack.showEmptyCart();
				updTabSpecGoodsNum();
			}
		});
	}
	
	/**
	 * Sends a broadcast that carries only the action, with no extras, after any count change or
	 * removal.
	 */
	private void updTabSpecGoodsNum(){
		Intent intent = new Intent();
		intent.setAction("com.garvalin.intent.action.UPDATE_PREORDER_COUNTS");
		context.sendBroadcast(intent);
	}
	
	class ViewHolder {
		ImageView ivGoodsPic;//商品图片
		TextView tvGoodsName;//商品名称
		TextView tvMarketPrice;//商品市场价
		TextView tvRealPrice;//商品真实售价
		TextView tvGoodsMount;//商品的实际数量
		ImageView ivDescMount;//减少商品数量
		ImageView ivIncreaMount;//增加商品数量
		TextView etGoodsMount;//商品数量显示
		ImageView ivRemove;//移除购物车图标
		TextView tvGoodsFee;//商品总价
		/**
		 * The watcher currently attached to etGoodsMount, kept so addListener can remove it when
		 * the row is rebound.
		 */
		TextWatcher mountWatcher;
	}
}
