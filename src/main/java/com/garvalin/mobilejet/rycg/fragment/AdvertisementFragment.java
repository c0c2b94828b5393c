/*
 * Opens a web page inside the app for an ad link, using the title, user_id and url arguments, with
 * JavaScript enabled and the tab bar hidden. A relative url is completed with HttpConn.RYCG_HOST
 * and, for one mall host, the user id is appended before loading. The WebViewClient shows the
 * progress dialog on each page start and dismisses it on finish, and the back button shows the
 * fragment tagged "home", removes this one and its "Advertisement" tag, and shows the tab bar
 * again.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 点击活动广告 跳转的fragment
 */
public class AdvertisementFragment extends BaseFragment{
	private TextView title;
	private Button btnBack;
	//上一个界面的标题
	String titleName;
	//网络请求地址
	String address;
	//用户id
	String uid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.hideTabSpec();
		// With no arguments all three strings stay null, so the title is set to null and no page
		// is loaded.
		Bundle bundle = getArguments();
		if (bundle != null) {
			titleName = bundle.getString("title");
			uid =bundle.getString("user_id");
			address = bundle.getString("url");
		}
		View view = inflater.inflate(R.layout.advertisement_fragment, null);
		title = (TextView) view
				.findViewById(R.id.titlebar_text);
		title.setText(titleName);
		btnBack = (Button) view.findViewById(R.id.titlebar_availabled_btn);
		btnBack.setVisibility(View.VISIBLE);
		WebView webview =(WebView) view.findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings(); 
        webSettings.setJavaScriptEnabled(true);
        if (address!=null&&!"".equals(address.trim())) {
        	// An address without "http:" or "https:" is treated as relative and prefixed with
        	// HttpConn.RYCG_HOST. For example, "/a?b=1" becomes RYCG_HOST + "/a?b=1".
        	if ((address.indexOf("http:"))==-1 && (address.indexOf("https:"))==-1) {
        		address = HttpConn.RYCG_HOST + address;
			}
        	// The uid is joined with "&", so the url is expected to already hold a query; for
        	// example a url ending "?id=5" with uid "42" ends "?id=5&uid=42", and a null uid is
        	// appended as the text "null".
        	if (address.contains("www.mall.example")) {
        		address = address+"&uid="+uid;
			}
        	webview.loadUrl(address);
		}
        
        
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment parentFg = fm.findFragmentByTag("home");
				FragmentTransaction bt = fm.beginTransaction();
				// 必须提交新的transaction操作
				bt.show(parentFg);
				bt.remove(AdvertisementFragment.this).commit();
				GlobalParam.getInstace().fragmentTagLst.remove("Advertisement");
				showTabSpec();
			}
		});
        // Setting a WebViewClient keeps link navigation inside this WebView, and each page start
        // and finish toggles the same progress dialog.
        webview.setWebViewClient(new WebViewClient() {
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		dismissProgressDialog();
        	}
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		showProgressDialog();
        	}
		});
		
		return view;
	}
}
