/*
 * Fills a spinner-style list with the name of each IdName entry and colours the row at the static
 * CartCheckFragment.shippos index blue and every other row black. The colour is read each time a
 * row is bound, so a change to shippos only shows after the list rebinds its rows, for example
 * after notifyDataSetChanged.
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
import com.garvalin.mobilejet.bean.IdName;
import com.garvalin.mobilejet.rycg.fragment.CartCheckFragment;

import java.util.List;

public class ShipmentAdapter extends BaseAdapter {
	private List<IdName> idNameLst;
	private Context context;

	/**
	 * The caller's list is stored by reference, so later additions or removals show up on the next
	 * rebind.
	 */
	public ShipmentAdapter(List<? extends IdName> listShipment, Context ctx) {
		this.idNameLst = (List<IdName>) listShipment;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return idNameLst.size();
	}

	@Override
	public IdName getItem(int position) {
		return idNameLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position, so it is not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so any layout parameters on the row's root are not
			// applied by the inflater.
			contentView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// The text view is looked up again on every bind, so the holder saves no lookup for
		// recycled rows.
		holder.textview = (TextView) contentView.findViewById(R.id.item_spinner_txt);
		holder.textview.setText(idNameLst.get(position).getName());
		// highlight the currently selected shipping method
		if (CartCheckFragment.shippos == position) {
			holder.textview.setTextColor(Color.BLUE);
		} else {
			holder.textview.setTextColor(Color.BLACK);
		}
		return contentView;
	}

	class ViewHolder {
		TextView textview;
	}
}
