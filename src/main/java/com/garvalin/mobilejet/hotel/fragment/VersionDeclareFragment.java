package com.garvalin.mobilejet.hotel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;

public class VersionDeclareFragment extends BaseFragment {

	private ImageButton btnBack;
	private TextView tvTitile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		// The layout is inflated with a null parent, so the container is used only when the
		// fragment manager attaches the view.
		View view = inflater.inflate(R.layout.versing_declare_fragment, null);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("版权声明");
		addListener();
		return view;
	}

	private void addListener() {
		// The cast to HotelActivity fails if this fragment is shown in any other activity.
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((HotelActivity) getActivity()).pageBackOff();
			}
		});
	}
}
