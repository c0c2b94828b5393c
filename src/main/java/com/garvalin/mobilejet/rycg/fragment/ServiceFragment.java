package com.garvalin.mobilejet.rycg.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

/**
 * 客户服务页：与配送范围页相同，用商品网页布局显示固定的服务说明页。
 */
public class ServiceFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.product_url_fragment, null);
		TextView title = (TextView) view.findViewById(R.id.jet_tv_title);
		title.setText(getResources().getString(R.string.str_service));
		Button btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		WebView webview = (WebView) view.findViewById(R.id.jet_url_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(HttpConn.RYCG_HOST + "/info.php?show=service");
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
				FragmentTransaction bt = fm.beginTransaction();
				bt.show(parentFg);
				bt.remove(ServiceFragment.this).commit();
				GlobalParam.getInstace().fragmentTagLst.remove("service");
			}
		});
		return view;
	}
}
