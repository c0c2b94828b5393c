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
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;

/**
 * 版权声明
 * 
 */
public class VersionDeclareFragment extends BaseFragment {

	private TextView tvTitile;
	private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.fragment_versiondeclare, null);
		btnBack = (Button) view.findViewById(R.id.left_btn);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("版权声明");
		addListener();
		return view;
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				String parentFgTag = getParentFgTag();
				Fragment parentFg = fm.findFragmentByTag(parentFgTag);
				FragmentTransaction bt = fm.beginTransaction();
				bt.show(parentFg);
				BmfwMemData.getInstance().fragmentTagLst
						.remove("versionDeclareFragment");
				bt.remove(VersionDeclareFragment.this).commit();
				// Opened from a deeper screen whose tag is not a base tag, the tab bar stays
				// hidden because that screen hid it too.
				if(BmfwMemData.getInstance().getBaseFragmentTagLst().contains(parentFgTag)){
					showTabSpec();
				}
			}
		});
	}

}
