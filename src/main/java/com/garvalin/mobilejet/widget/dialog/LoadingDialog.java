/*
 * Progress dialog subclass that passes the given message to setContent when created.
 */
package com.garvalin.mobilejet.widget.dialog;

import android.content.Context;

/**
 * 带提示文字的转圈等待框。
 */
public class LoadingDialog extends NormalProgressDlg {

	public LoadingDialog(Context context, String message) {
		super(context);
		setContent(message);
	}
}
