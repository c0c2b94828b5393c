/*
 * Adapts a list of strings to spinner rows, showing the row whose index equals the static
 * CartCheckFragment.pos in blue and all others in black.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.fragment.CartCheckFragment;

import java.util.List;

/**
 * 文字选择列表(配送时间、配送小区)，上次选中的一项(CartCheckFragment.pos)标蓝
 */
public class DataAdapter extends BaseAdapter {
	private List<String> datas;
	private Context context;

	public DataAdapter(List<String> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must be non-null.
		return datas.size();
	}

	@Override
	public String getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			// Inflated without a parent, so the row's own root layout params are not applied.
			contentView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
		}
		TextView textview = (TextView) contentView.findViewById(R.id.item_spinner_txt);
		textview.setText(datas.get(position));
		// pos is read on every getView, so the list must be redrawn for a changed pos to show.
		// Both colors are set each time because recycled rows keep their last color.
		if (CartCheckFragment.pos == position) {
			textview.setTextColor(Color.BLUE);
		} else {
			textview.setTextColor(Color.BLACK);
		}
		return contentView;
	}
}
