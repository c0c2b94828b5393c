/*
 * Shows an "about" page. On creation it takes the shared GlobalParam instance. When the view is
 * built it hides the tab bar, fills the update and about texts from that instance, and shows the
 * app version name from the application object. The back button returns through the hosting
 * HotelActivity.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.StringUtils;

/**
 * 关于小E
 */
public class AboutFragment extends BaseFragment {

	private ImageButton btnBack;
	private TextView tvTitile;
	private TextView tvUpdate;
	private TextView tvAboutUs;
	private TextView tvVersion;
	private GlobalParam globalParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here because onCreate runs before onCreateView, so globalParam is set by the time
		// the update and about texts are read from it.
		globalParam = GlobalParam.getInstace();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.fragment_about, null);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("关于小e");

		tvUpdate = (TextView) view.findViewById(R.id.tv_about_update);
		String date = globalParam.getUpdate();
		// The layout's own text is replaced only when StringUtils.checkStrNotNull accepts the
		// value; otherwise whatever the layout defines stays on screen.
		if (StringUtils.checkStrNotNull(date)) {
			tvUpdate.setText(date);
		}

		tvAboutUs = (TextView) view.findViewById(R.id.tv_about_us);
		String about = globalParam.getAbout();
		if (StringUtils.checkStrNotNull(about)) {
			tvAboutUs.setText(about);
		}

		tvVersion = (TextView) view.findViewById(R.id.tv_about_version);
		// The version comes from the application singleton cast to JETApplication, not from
		// GlobalParam like the two texts above.
		tvVersion.setText(((JETApplication) (JETApplication.getInstance())).getAppVersionName());
		
		addListener();
		return view;
	}

	private void addListener() {
		// Going back depends on the host being a HotelActivity; the cast throws ClassCastException
		// under any other activity.
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((HotelActivity) getActivity()).pageBackOff();
			}
		});
	}

}
