/*
 * List adapter for feedback entries. Each row shows the content and date, and a reply section only
 * when a reply exists. Rows are recycled through a ViewHolder kept in the view's tag, so
 * findViewById runs once per inflated row. The constructor keeps the list reference it is given,
 * so getCount and getItem follow later changes to that list.
 */
package com.garvalin.mobilejet.property.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.property.bean.Feedback;

import java.util.List;

public class ComplAdvceAdapter extends BaseAdapter {
	private List<Feedback> feedbacks;
	private Context context;

	public ComplAdvceAdapter(List<Feedback> feedbacks, Context context) {
		this.feedbacks = feedbacks;
		this.context = context;
	}

	@Override
	public int getCount() {
		return feedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbacks.get(position);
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
					R.layout.common_feedback_item, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.reptext = (TextView) convertView
					.findViewById(R.id.reptext);
			viewHolder.repdata = (TextView) convertView
					.findViewById(R.id.repdata);
			viewHolder.feebacklayout = (LinearLayout) convertView
					.findViewById(R.id.feebacklayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Feedback feedback = (Feedback) getItem(position);
		viewHolder.content.setText(feedback.content);
		viewHolder.date.setText(feedback.date);
		// Visibility is set on both branches because a recycled row may still carry the previous
		// entry's state. A null or empty reply hides the section.
		if (feedback.reply == null || "".equals(feedback.reply)) {

			viewHolder.feebacklayout.setVisibility(View.GONE);

		} else {
			viewHolder.feebacklayout.setVisibility(View.VISIBLE);
		}
		// Reply text and date are set even while hidden, which also replaces stale text left from
		// a recycled row.
		viewHolder.reptext.setText(feedback.reply);
		viewHolder.repdata.setText(feedback.replyDate);

		return convertView;
	}

	static class ViewHolder {
		TextView content, repdata, date, reptext;
		LinearLayout feebacklayout;
	}
}
