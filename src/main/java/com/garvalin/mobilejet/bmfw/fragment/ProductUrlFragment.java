/*
 * Shows a product page or HTML text in a WebView. onCreate reads a goods id, a URL-or-HTML string
 * and a title from the arguments. A goods id builds a goods_desc.php URL on the BMFW host and
 * takes priority; otherwise the string is loaded as a URL or rendered as HTML. A WebViewClient
 * shows the progress dialog when a page starts and dismisses it when it finishes. The back button
 * shows the parent fragment and removes this one, or finishes the activity when no parent is
 * found, then drops "productUrl" from the shared tag list.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.utils.StringUtils;

public class ProductUrlFragment extends BaseFragment {

	/**
	 * Holds either a web address or HTML markup, both passed under Intent.EXTRA_HTML_TEXT.
	 */
	private String extrURL;

	private String goodsId;

	private String extrName;

	private TextView tvTitle;

	private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		goodsId = arguments.getString("goodsId");
		extrURL = arguments.getString(Intent.EXTRA_HTML_TEXT);
		extrName = arguments.getString(Intent.EXTRA_TITLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.fragment_product_url, null);
		tvTitle = (TextView) view.findViewById(R.id.tv_topbar_title);
		btnBack = (Button) view.findViewById(R.id.btn_topbar_back);
		btnBack.setVisibility(View.VISIBLE);
		WebView webview = (WebView) view
				.findViewById(R.id.webview_product_url_fragment);
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// SINGLE_COLUMN lays the content out in one column that fits the view's width.
		webSetting.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

		// The title stays as the layout sets it when the name fails this check.
		if (StringUtils.checkStrNotNull(extrName)) {
			tvTitle.setText(extrName);
		}

		if (StringUtils.checkStrNotNull(goodsId)) {
			// For example, a goodsId of "42" loads BMFW_HOST + "/goods_desc.php?id=42".
			String url = HttpConn.BMFW_HOST + "/goods_desc.php?id=" + goodsId;
			webview.loadUrl(url);
		} else if (StringUtils.checkStrNotNull(extrURL)) {
			// The prefix test uses trimmed text, while the untrimmed string is what gets loaded.
			// Text starting with none of the prefixes is rendered as HTML markup.
			if (extrURL.trim().indexOf("http:") == 0
					|| extrURL.trim().indexOf("https:") == 0) {
				webview.loadUrl(extrURL);
			} else if (extrURL.trim().indexOf("www.") == 0) {
				extrURL = "http://" + extrURL;
				webview.loadUrl(extrURL);
			} else {
				// No base URL and no history URL are given, so the markup is rendered on its own.
				webview.loadDataWithBaseURL(null, extrURL, "text/html",
						"utf-8", null);
			}

		}

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String parentFgTag = getParentFgTag();
				// With no parent tag, or no fragment under that tag, the back button finishes the
				// whole activity.
				if (parentFgTag != null) {
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					Fragment parentFg = fm.findFragmentByTag(parentFgTag);
					if (parentFg != null) {
						FragmentTransaction bt = fm.beginTransaction();
						bt.show(parentFg);
						bt.remove(ProductUrlFragment.this).commit();
					} else {
						getActivity().finish();
					}
				} else {
					getActivity().finish();
				}
				// Runs on every branch, after the commit or the finish call.
				BmfwMemData.getInstance().fragmentTagLst.remove("productUrl");
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissProgressDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start opens the dialog, and the matching onPageFinished closes it.
				showProgressDialog();
			}
		});
		return view;
	}
}
