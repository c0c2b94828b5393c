package com.garvalin.mobilejet.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab 的空内容(页面由 Fragment 显示)
 */
public class DummyTabContent implements TabHost.TabContentFactory {

	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}
}
