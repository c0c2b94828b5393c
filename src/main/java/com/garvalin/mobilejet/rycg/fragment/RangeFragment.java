/*
 * Shows the delivery range page, a fixed RYCG_HOST + "/info.php?show=delivery" URL, in a WebView
 * with JavaScript on. A progress dialog covers each page load. Back shows the parent fragment,
 * removes this one and drops the "delivery" tag that PersonalSettingFragment registered when it
 * opened this screen.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

public class RangeFragment extends BaseFragment {
	private Button btnBack;
	private TextView title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		// Reuses ProductUrlFragment's layout, so the same title, back button and WebView ids
		// apply.
		View view = inflater.inflate(R.layout.product_url_fragment, null);
		title = (TextView) view.findViewById(R.id.jet_tv_title);
		title.setText(getResources().getString(R.string.str_range));
		btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		WebView webview = (WebView) view.findViewById(R.id.jet_url_webview);
		
		WebSettings webSetting=webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		String url = HttpConn.RYCG_HOST + "/info.php?show=delivery";
		webview.loadUrl(url);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				String parentTag = getParentFgTag();
				// There is no finish() fallback here, so a fragment with the parent tag must exist
				// in the manager.
				Fragment parentFg = fm.findFragmentByTag(parentTag);
				FragmentTransaction bt = fm.beginTransaction();
				bt.show(parentFg);
				bt.remove(RangeFragment.this).commit();
				GlobalParam.getInstace().fragmentTagLst.remove("delivery");
			
			}
		});
		// The dialog is shown as each page starts and dismissed when it finishes, as in
		// ProductUrlFragment.
		webview.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
				dismissProgressDialog();
			};
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
				showProgressDialog();
			};
		});
		return view;
	}
}
