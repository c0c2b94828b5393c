/*
 * Adapts a list of articles for a list view, one row per article showing its title. The adapter
 * keeps the caller's list rather than a copy.
 */
package com.garvalin.mobilejet.property.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.property.bean.Article;

import java.util.List;

/**
 * 社区新闻/公告列表：每行显示文章标题
 */
public class NewsAdapter extends BaseAdapter {
	private List<Article> articles;
	private Context context;

	public NewsAdapter(List<Article> articles, Context context) {
		this.articles = articles;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must be non-null, and changes to it show only after notifyDataSetChanged.
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent but not attached, so the row gets layout params from it.
			// Recycled rows skip this step, and only the title is reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.prop_news_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.news_item_title)).setText(articles.get(position).title);
		return convertView;
	}
}
