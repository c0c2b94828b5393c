/*
 * Renders family-service goods as list rows with name, summary, price and a pre-order button,
 * building on AbstractListPagingAdapter for the list and inflater. A button click passes the row's
 * Goods to the inherited clickListener, if one is set, which decides what the pre-order does.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractListPagingAdapter;
import com.garvalin.mobilejet.bmfw.bean.Goods;

import java.util.List;

public class FamilySrvGoodsAdapter extends
		AbstractListPagingAdapter<Goods> {

	public FamilySrvGoodsAdapter(List<Goods> goodsLst,
			Context context) {
		super(goodsLst, context);
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_lv_family_service,
					null);
			holder = new ViewHolder();
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			holder.tvGoodsSummary = (TextView) convertView
					.findViewById(R.id.tv_goods_summary);
			holder.realPrice = (TextView) convertView
					.findViewById(R.id.tv_real_price);
			holder.btnPreOrder = (Button) convertView
					.findViewById(R.id.btn_pre_order);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		final Goods goods = this.getItem(position);

		// The goods is stored on the button and read back from the tag at click time, so the click
		// reports the item bound to this row most recently.
		holder.btnPreOrder.setTag(goods);
		holder.btnPreOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Goods gd = (Goods) v.getTag();
				if (clickListener != null) {
					clickListener.onInnerViewClick(gd);
				}
			}
		});
		// Null fields are written as empty strings so a recycled row never keeps text from an
		// earlier item.
		if (goods.goods_name != null) {
			holder.goodsName.setText(goods.goods_name);
		} else {
			holder.goodsName.setText("");
		}

		if (goods.summary != null) {
			holder.tvGoodsSummary.setText(goods.summary);
		} else {
			holder.tvGoodsSummary.setText("");
		}
		// The promote price wins only when is_promote is exactly "1" and a promote price exists;
		// e.g. is_promote "1" with promote_price null falls back to price, and a null price shows
		// empty.
		if ((goods.is_promote != null) && goods.is_promote.equals("1")
				&& (goods.promote_price != null)) {
			holder.realPrice.setText(goods.promote_price);
		} else {
			if (goods.price != null) {
				holder.realPrice.setText(goods.price);
			} else {
				holder.realPrice.setText("");
			}

		}

		return convertView;
	}

	class ViewHolder {
		TextView goodsName;
		TextView tvGoodsSummary;
		TextView realPrice;
		Button btnPreOrder;
	}
}
