/*
 * Adapter for fee rows. Each row shows month, last and current readings, price, quantity and
 * amount, with a pay button. The button's tag holds the row's entry, and its click listener reads
 * that entry back. It then passes the amount to the callback from setBtnPayCallBack, along with
 * the server value from setEventServer. Both fields are read at click time, so the setters can be
 * called after the adapter is attached.
 */
package com.garvalin.mobilejet.property.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.net.IBtnPayClickCallBack;
import com.garvalin.mobilejet.property.bean.FeeElectricity;

import java.util.List;

public class HPfeeAdapter extends BaseAdapter {

	private List<FeeElectricity> electricities;
	private Context context;

	private String eventServer;

	private IBtnPayClickCallBack btnPayCallBack;

	public HPfeeAdapter(List<FeeElectricity> electricities, Context context) {
		this.electricities = electricities;
		this.context = context;
	}

	public void setEventServer(String eventServer) {
		this.eventServer = eventServer;
	}

	public void setBtnPayCallBack(IBtnPayClickCallBack btnPayCallBack) {
		this.btnPayCallBack = btnPayCallBack;
	}

	@Override
	public int getCount() {
		return electricities.size();
	}

	@Override
	public Object getItem(int position) {
		return electricities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fw_waterfee_item, null);
			viewHolder = new ViewHolder();
			viewHolder.month = (TextView) convertView.findViewById(R.id.month);
			viewHolder.last = (TextView) convertView.findViewById(R.id.last);
			viewHolder.current = (TextView) convertView
					.findViewById(R.id.current);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.quantity = (TextView) convertView
					.findViewById(R.id.quality);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.money);

			viewHolder.btnPay = (Button) convertView
					.findViewById(R.id.btn_waterfee_item_pay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FeeElectricity electricity = (FeeElectricity) getItem(position);
		viewHolder.month.setText(electricity.month);
		viewHolder.last.setText(electricity.last);
		viewHolder.current.setText(electricity.current);
		viewHolder.price.setText(electricity.price);
		viewHolder.quantity.setText(electricity.quantity);
		viewHolder.amount.setText(electricity.amount);

		// Tagging the button with the entry, rather than capturing the position, ties a click to
		// whatever entry this recycled row currently shows.
		viewHolder.btnPay.setTag(electricity);

		int payStatus = electricity.payStatus;
		// A new listener replaces the previous one on every bind, including on recycled rows.
		viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no callback set, clicks do nothing.
				if (btnPayCallBack != null) {
					FeeElectricity tmpEeletrcty = (FeeElectricity) v.getTag();
					if (tmpEeletrcty != null) {
						// The amount is parsed at click time, so "35.60" gives 35.6, and text that
						// is not a number makes parseDouble throw NumberFormatException. The
						// second argument passed here is an empty string.
						btnPayCallBack.onClick(eventServer, "",
								Double.parseDouble(tmpEeletrcty.amount));
					}
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView month, last, current, price, quantity, amount;
		Button btnPay;

	}

}
