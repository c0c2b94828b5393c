/*
 * Shows after-sales service information in a WebView that loads a fixed web page with JavaScript
 * enabled, and hides the tab bar while open. The back button reverses how the page was shown. It
 * reveals the parent fragment found under getParentFgTag, drops "afterServiceFragment" from
 * HotelMemData's shared fragmentTagLst, removes this fragment in the same transaction, and shows
 * the tab bar again.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.service.HotelMemData;

public class AfterServiceFragment extends BaseFragment {

	private ImageButton btnBack;
	private TextView tvTitile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.fragment_after_service, null);

		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("售后服务");

		WebView webview = (WebView) view.findViewById(R.id.gravid_clooect_content);
		// JavaScript is turned on so the loaded page's scripts can run inside the view.
		webview.getSettings().setJavaScriptEnabled(true);
		String url = "http://www.shop.example/info.php?show=service";
		webview.loadUrl(url);
		addListener();
		return view;
	}

	private void addListener() {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// The parent must still be held by the fragment manager under the tag from
				// getParentFgTag, because it is passed to show in the same transaction that
				// removes this page.
				Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
				FragmentTransaction bt = fm.beginTransaction();
				bt.show(parentFg);
				// Removes this page's entry from the shared tag list as the fragment is removed.
				HotelMemData.getInstance().fragmentTagLst.remove("afterServiceFragment");
				bt.remove(AfterServiceFragment.this).commit();
				// Restores the tab bar that hideTabSpec hid in onCreateView.
				showTabSpec();
			}
		});
	}
}
