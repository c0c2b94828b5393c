/*
 * Renders family-service orders as list rows showing serial number, creation time, status and
 * amount, building on AbstractListPagingAdapter for the list and inflater. Each row's ViewHolder
 * sits in the view tag so recycled rows skip inflation and findViewById.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractListPagingAdapter;
import com.garvalin.mobilejet.bmfw.bean.FamilySrvOrder;

import java.util.List;

public class FamilySrvOrderAdapter extends
		AbstractListPagingAdapter<FamilySrvOrder> {

	public FamilySrvOrderAdapter(List<FamilySrvOrder> orderLst,
			Context context) {
		super(orderLst, context);
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and given a holder; the holder is then read back from the
		// tag for every row.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_lv_family_order, null);
			holder = new ViewHolder();
			holder.tvOrderSN = (TextView) convertView
					.findViewById(R.id.tv_order_sn);
			holder.tvOderCreateTime = (TextView) convertView
					.findViewById(R.id.tv_order_create_time);
			holder.tvOrderStatus = (TextView) convertView
					.findViewById(R.id.tv_order_status);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		final FamilySrvOrder order = this.getItem(position);

		// Each field is written on every bind, with an empty string for null, because a recycled
		// row would otherwise keep the previous order's text.
		if (order.reservation_sn != null) {
			holder.tvOrderSN.setText(order.reservation_sn);
		} else {
			holder.tvOrderSN.setText("");
		}

		if (order.add_time != null) {
			holder.tvOderCreateTime.setText(order.add_time);
		} else {
			holder.tvOderCreateTime.setText("");
		}
		if (order.reservation_amount != null) {
			holder.tvAmount.setText(order.reservation_amount);
		} else {
			holder.tvAmount.setText("");
		}
		if (order.status_desc != null) {
			holder.tvOrderStatus.setText(order.status_desc);
		} else {
			holder.tvOrderStatus.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvOrderSN;
		TextView tvOderCreateTime;
		TextView tvOrderStatus;
		TextView tvAmount;
	}
}
