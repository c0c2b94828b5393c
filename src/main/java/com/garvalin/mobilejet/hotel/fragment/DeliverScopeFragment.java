/*
 * Shows the delivery-range web page in a WebView under a fixed header title, with a back button
 * that goes through HotelActivity.pageBackOff.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;

public class DeliverScopeFragment extends BaseFragment {
	private ImageButton btnBack;
	private TextView tvTitile;
	private WebView wvScope;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		// The layout is inflated with a null parent, so the container's layout params are not
		// applied to the root view.
		View view = inflater.inflate(R.layout.common_webview_fragment, null);
		btnBack = (ImageButton)view.findViewById(R.id.ll_header_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView)view.findViewById(R.id.ll_header_tv_title);
		tvTitile.setText("配送范围");
		wvScope = (WebView)view.findViewById(R.id.info_wv_detail);
		// JavaScript is turned on before loadUrl, so scripts on the loaded page can run.
		wvScope.getSettings().setJavaScriptEnabled(true);
		wvScope.loadUrl("http://shop.example/info.php?show=delivery");
		
		addListener();
		return view;
	}
	
	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cast expects the host to be a HotelActivity; any other activity throws
				// ClassCastException here.
				HotelActivity activity = (HotelActivity) DeliverScopeFragment.this.getActivity();
				activity.pageBackOff();
			}
		});
	}
}
