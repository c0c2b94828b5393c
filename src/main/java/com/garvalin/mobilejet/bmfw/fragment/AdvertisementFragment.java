/*
 * Displays a web page named by the fragment arguments ("title" and "url") in a JavaScript-enabled
 * WebView, with the current user id appended as a query parameter. A WebViewClient shows the
 * progress dialog when a page starts loading and dismisses it when the page finishes, so each
 * navigation gets its own show and dismiss pair. The back button shows the parent fragment and
 * removes this one. It also drops "Advertisement" from BmfwMemData's tag list and always restores
 * the tab bar.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;

public class AdvertisementFragment extends BaseFragment {
    private Button btnBack;
    private TextView title;
    /**
     * The address, title and user id are package-private fields set on each onCreateView; they are
     * not kept anywhere else.
     */
    String address;
    String titleName;
    String uid;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideTabSpec();
        // Without arguments, titleName and address keep their previous values, which are null on
        // first creation.
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleName = bundle.getString("title");
            address = bundle.getString("url");
        }
        uid = getUserId();
        
        View view = inflater.inflate(R.layout.advertisement_page, null);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(titleName);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        final WebView webview = (WebView) view.findViewById(R.id.advertisement_page);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(address+"&uid="+uid);
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
                FragmentTransaction bt = fm.beginTransaction();
                bt.show(parentFg);
                bt.remove(AdvertisementFragment.this).commit();
                BmfwMemData.getInstance().fragmentTagLst.remove("Advertisement");
                // Unlike AboutFragment, the tab bar is restored whatever the parent is.
                showTabSpec();
            }
        });
        
        // The client is set after loadUrl is called, but the load runs asynchronously, so the
        // first page still reaches these callbacks.
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressDialog();
                super.onPageStarted(view, url, favicon);
            }      
        };
        webview.setWebViewClient(client);
        return view;
    }
    
}
