/*
 * Shows a fixed after-sales service page in a JavaScript-enabled WebView, reusing the
 * advertisement layout with its title set in code. The page address is HttpConn.BMFW_HOST followed
 * by "/info.php?show=service". The back button follows the same pattern as the other detail
 * screens: it shows the parent fragment, drops "afterServiceFragment" from BmfwMemData's tag list,
 * removes this fragment and restores the tab bar. No WebViewClient is set, so no progress dialog
 * appears while the page loads.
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

public class AfterServiceFragment extends BaseFragment {
    private Button btnBack;
    private TextView tvTitile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideTabSpec();
        // Uses the advertisement layout, so the WebView is looked up under the advertisement_page
        // id.
        View view = inflater.inflate(R.layout.advertisement_page, null);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        tvTitile = (TextView) view.findViewById(R.id.title);
        tvTitile.setText("售后服务");
        WebView webview = (WebView) view.findViewById(R.id.advertisement_page);
        webview.getSettings().setJavaScriptEnabled(true);
        String url = HttpConn.BMFW_HOST + "/info.php?show=service";
        webview.loadUrl(url);
        addListener();

        return view;
    }

    private void addListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
                FragmentTransaction bt = fm.beginTransaction();
                bt.show(parentFg);

                // This literal must equal the entry registered when the screen was opened, because
                // removal goes by string equality.
                BmfwMemData.getInstance().fragmentTagLst.remove("afterServiceFragment");
                bt.remove(AfterServiceFragment.this).commit();

                showTabSpec();
            }
        });
    }
}
