/*
 * Reuses GridAdapter as is for the phone list, passing the Modules items straight to its
 * constructor.
 */
package com.garvalin.mobilejet.property.adapter;

import android.content.Context;

import com.garvalin.mobilejet.property.bean.Modules;

import java.util.List;

/**
 * 物业电话格子：与模块格子同样显示图标和名称（target 为电话号码，点击拨号由页面处理）
 */
public class CallGridAdapter extends GridAdapter {

	public CallGridAdapter(Context context, List<Modules> calls) {
		super(context, calls);
	}
}
