/*
 * Shows a web page inside the app: the page at the url extra, or the registration agreement HTML
 * from string resources when url is absent or blank. The header shows the title extra, and the
 * back key steps back through the page history before closing the screen.
 */
package com.garvalin.mobilejet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;

/**
 * 网页界面：显示 extras 中 url 的网页，标题为 title；没有 url 时显示注册协议
 */
public class UserProtocol extends Activity {

	/**
	 * Kept as a field so onKeyDown can check and walk its history.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plat_user_protocol);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");

		TextView tvTitle = (TextView) findViewById(R.id.tv_head_title);
		Button btnBack = (Button) findViewById(R.id.btn_head_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.wv_protocol);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面内打开
		webView.setWebViewClient(new WebViewClient());
		// A whitespace-only url counts as missing; only this branch falls back to the agreement
		// title when title is null.
		if (url == null || "".equals(url.trim())) {
			tvTitle.setText(title != null ? title : getString(R.string.plat_regist_protocol_title));
			webView.loadDataWithBaseURL(null, getString(R.string.plat_regist_protocol), "text/html", "utf-8", null);
		} else {
			tvTitle.setText(title);
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页中后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
