package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;

import java.util.List;

/**
 * 支付方式名称列表
 */
public class PayMentAdapter extends BaseAdapter {
	private List<String> paynames;
	private Context context;

	public PayMentAdapter(List<String> paynames, Context context) {
		this.paynames = paynames;
		this.context = context;
	}

	@Override
	public int getCount() {
		return paynames.size();
	}

	@Override
	public String getItem(int position) {
		return paynames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
		}
		TextView textview = (TextView) contentView.findViewById(R.id.item_spinner_txt);
		textview.setText(paynames.get(position));
		return contentView;
	}
}
