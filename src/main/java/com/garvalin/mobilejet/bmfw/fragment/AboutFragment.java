/*
 * Shows an about screen filled from the shared GlobalParam singleton and the application's version
 * name, and hides the tab bar while it is open. onCreate fetches GlobalParam before onCreateView
 * reads the about text and update string from it. Each string is applied only when
 * StringUtils.checkStrNotNull accepts it, so otherwise the layout's own text stays. The back
 * button shows the fragment found by getParentFgTag, removes this one and drops "about" from
 * BmfwMemData's tag list. It brings the tab bar back only when that parent is a base tab fragment.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.StringUtils;

import java.util.List;

public class AboutFragment extends BaseFragment {
    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onCreateView, the only
     * reader.
     */
    private GlobalParam globalParam;
    private Button btnBack;
    private TextView tvAboutUs;
    private TextView tvTitile;
    private TextView tvVersion;
    private TextView tvUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalParam = GlobalParam.getInstace();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideTabSpec();
        View view = inflater.inflate(R.layout.about_us, null);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        tvVersion = (TextView) view.findViewById(R.id.tvVersion);
        tvVersion.setText(JETApplication.getInstance().getAppVersionName());
        tvUpdate = (TextView) view.findViewById(R.id.tvUpdate);
        tvAboutUs = (TextView) view.findViewById(R.id.tvAboutUs);
        // An about text rejected by checkStrNotNull leaves the text the layout defines.
        String about = globalParam.getAbout();
        if (StringUtils.checkStrNotNull(about)) {
            tvAboutUs.setText(about);
        }

        String date = globalParam.getUpdate();
        if (StringUtils.checkStrNotNull(date)) {
            tvUpdate.setText(date);
        }
        tvTitile = (TextView) view.findViewById(R.id.title);
        tvTitile.setText("关于小e");

        addListener();

        return view;
    }

    /**
     * Wires only the back button; it must run after onCreateView has bound btnBack, or
     * setOnClickListener would be called on null.
     */
    private void addListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                String parentFgTag = getParentFgTag();
                Fragment parentFg = fm.findFragmentByTag(parentFgTag);
                FragmentTransaction bt = fm.beginTransaction();
                bt.show(parentFg);

                // Removal from the shared list goes by string equality, so this literal must match
                // the entry registered when the screen was opened, or a stale tag is left behind.
                BmfwMemData.getInstance().fragmentTagLst.remove("about");
                bt.remove(AboutFragment.this).commit();
                List<String> tagLst = BmfwMemData.getInstance().getBaseFragmentTagLst();
                // Returning to a base tab fragment restores the tab bar; returning to a nested
                // screen keeps it hidden, since that screen hid it itself.
                if (tagLst.contains(parentFgTag)) {
                    showTabSpec();
                }
            }
        });
    }
}
