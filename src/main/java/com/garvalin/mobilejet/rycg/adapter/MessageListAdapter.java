/*
 * Adapts a list of Messages to rows showing content, time and, when present, the reply with a
 * label prefix. Rows are recycled through a view holder stored as each row's tag.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Messages;

import java.util.List;

/**
 * 用户留言及回复列表
 */
public class MessageListAdapter extends BaseAdapter {
	private List<Messages> messages;
	private LayoutInflater inflater;

	public MessageListAdapter(List<Messages> messages, Context context) {
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Messages getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created once per inflated row and kept in its tag. Recycled rows fetch it
		// back, so findViewById runs only on inflation.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rycg_message_item, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.tvReply = (TextView) convertView.findViewById(R.id.tv_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Messages msg = getItem(position);
		holder.tvContent.setText(msg.getMsg_content());
		holder.tvTime.setText(msg.getMsg_time());
		String reply = msg.getReply_content();
		// Null, empty or whitespace-only replies hide the reply line.
		if (reply != null && !"".equals(reply.trim())) {
			holder.tvReply.setText("回复：" + reply);
			holder.tvReply.setVisibility(View.VISIBLE);
		} else {
			// GONE also clears a reply left on a row recycled from a message that had one.
			holder.tvReply.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the three TextViews of one row.
	 */
	class ViewHolder {
		TextView tvContent;
		TextView tvTime;
		TextView tvReply;
	}
}
