/*
 * Shows a product description page in a WebView with JavaScript on and single-column layout. The
 * page comes from the "goodsId" or "url" argument, and goodsId takes precedence. A progress dialog
 * is shown when each page starts loading and dismissed when it finishes. Back shows the parent
 * fragment when it can be found, otherwise it finishes the activity; in every case it drops
 * "productUrl" from the GlobalParam tag list.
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
import com.garvalin.mobilejet.utils.StringUtils;

public class ProductUrlFragment extends BaseFragment {
	private Button btnBack;
	private TextView title;
	private String goodsId;
	private String goodsDescUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so this fragment must be created with an
		// arguments bundle set.
		Bundle arguments = getArguments();
		goodsId = arguments.getString("goodsId");
		goodsDescUrl = arguments.getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.product_url_fragment, null);
		title = (TextView) view.findViewById(R.id.jet_tv_title);
		title.setText(getResources().getString(R.string.str_products_browse));
		btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		WebView webview = (WebView) view.findViewById(R.id.jet_url_webview);
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// For example, goodsId "42" loads RYCG_HOST + "/goods_desc.php?id=42". When neither
		// argument passes StringUtils.checkStrNotNull, nothing is loaded.
		if (StringUtils.checkStrNotNull(goodsId)) {
			String url = HttpConn.RYCG_HOST + "/goods_desc.php?id=" + goodsId;
			webview.loadUrl(url);
		} else if (StringUtils.checkStrNotNull(goodsDescUrl)) {
			webview.loadUrl(goodsDescUrl);
		}

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				String parentFgTag = getParentFgTag();
				// finish() is used both when no parent tag was set and when no fragment carries
				// that tag.
				if (parentFgTag != null) {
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
				// Runs after whichever of the three branches was taken.
				GlobalParam.getInstace().fragmentTagLst.remove("productUrl");
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			// Paired with onPageStarted, so links followed inside the WebView also show and then
			// clear the dialog.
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
