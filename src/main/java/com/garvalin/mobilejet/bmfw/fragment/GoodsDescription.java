/*
 * Shows a product description in a WebView, taken from the "description" argument, either by
 * loading it as a URL or by rendering it as an HTML string. The back button removes this fragment,
 * shows the parent found by its parent tag and drops "goodsDescription" from BmfwMemData's tag
 * list.
 */
package com.garvalin.mobilejet.bmfw.fragment;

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
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;

public class GoodsDescription extends BaseFragment{
	private WebView wvDesc;
	private TextView tvTitle;
	private Button btnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.goods_description,container, false);
		tvTitle=(TextView) view.findViewById(R.id.title);
		tvTitle.setText("商品描述");
		btnBack=(Button) view.findViewById(R.id.back);
		btnBack.setVisibility(View.VISIBLE);
		wvDesc=(WebView) view.findViewById(R.id.wv_desc);
		
		// These settings are applied before either load below, so the first page already renders
		// with JavaScript enabled, UTF-8 as the default encoding and normal text size.
		WebSettings webSetting = wvDesc.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDefaultTextEncodingName("utf-8");
		webSetting.setTextSize(WebSettings.TextSize.NORMAL);
		
		
		Bundle bundle = getArguments();
		String descStr = bundle.getString("description");
		// Without a "description" argument nothing is loaded and the WebView stays empty.
		if (descStr != null) {
			   
			// Only a value starting exactly with "http:" or "https:" is loaded as a URL. Anything
			// else is rendered as inline HTML with no base URL.
			if(descStr.indexOf("http:")==0||descStr.indexOf("https:")==0){
				wvDesc.loadUrl(descStr);
			}else{
				// The string is declared UTF-8, so non-ASCII text renders as written. The null
				// base URL leaves relative links in it with no page to resolve against.
				wvDesc.loadDataWithBaseURL(null, descStr,"text/html","utf-8",null);
			}
			
		}
		addListener();
		return view;
	}
	private void addListener(){
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(GoodsDescription.this);
				ft.show(parentFg);
				// This string must match the tag GoodsDetailFragment registers with addFgTag
				// before opening this page, or the entry stays in the shared list.
				BmfwMemData.getInstance().fragmentTagLst.remove("goodsDescription");
				ft.commit();
				
			}
		});
	}

}
