/*
 * Shows the delivery-scope page in a WebView loaded from HttpConn.BMFW_HOST with JavaScript
 * enabled, while the tab bar is hidden. The back button shows the parent fragment found by its
 * tag, drops "deliveryScopeFragment" from BmfwMemData's tag list, removes this fragment and brings
 * the tab bar back.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.HttpConn;

/**
 * @Description 配送范围
 */
public class DeliverScopeFragment extends BaseFragment {

	private WebView wvScope;
	private Button btnBack;
	private TextView tvTitile;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tab bar stays hidden while this page is on screen; the back handler restores it.
		hideTabSpec();
		View view = inflater.inflate(R.layout.fragment_delivery_scope_layout, null);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.tvTitle);
		tvTitile.setText("配送范围");
		wvScope = (WebView) view.findViewById(R.id.wvScope);
		wvScope.getSettings().setJavaScriptEnabled(true);
		wvScope.loadUrl(HttpConn.BMFW_HOST + "/info.php?show=delivery");
		addListener();
		return view;
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* Find parent's  fragment */
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// getParentFgTag must name a fragment still held by the manager, because it is
				// shown in the same transaction that removes this one.
				Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
				FragmentTransaction bt = fm.beginTransaction();
				bt.show(parentFg);
				BmfwMemData.getInstance().fragmentTagLst.remove("deliveryScopeFragment");
				bt.remove(DeliverScopeFragment.this).commit();
				showTabSpec();
			}
		});

	}

}
