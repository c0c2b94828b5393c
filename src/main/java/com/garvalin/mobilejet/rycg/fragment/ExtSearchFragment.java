/*
 * Adds a back button to the bottom search screen. Pressing it hides the soft keyboard, then in one
 * transaction removes this fragment and shows the fragment named by the parent tag. It also drops
 * the "searchFragment" entry from GlobalParam's tag list.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

public class ExtSearchFragment extends BottomSearchFragment {

	private Button btnBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		btnBack = (Button) view.findViewById(R.id.btn_left);
		btnBack.setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager) etSearchInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				String parentFgTag = getParentFgTag();
				m.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// The parent tag must name a fragment the manager still holds, because that
				// fragment is shown again in the same transaction that removes this one.
				Fragment parentFg = fm.findFragmentByTag(parentFgTag);

				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(ExtSearchFragment.this);
				GlobalParam.getInstace().fragmentTagLst.remove("searchFragment");

				ft.show(parentFg);
				ft.commit();
			}
		});

		return view;
	}
}
