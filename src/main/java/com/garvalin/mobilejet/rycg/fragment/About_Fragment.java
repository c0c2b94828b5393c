/*
 * Shows an about screen with the app version plus about and update texts from the GlobalParam
 * singleton, which onCreate fetches before onCreateView reads it. The tab bar is hidden while the
 * screen is open, and the back button undoes that: it shows the fragment tagged "more", removes
 * this one in one committed transaction, drops "about" from the shared fragmentTagLst and shows
 * the tab bar again.
 */
package com.garvalin.mobilejet.rycg.fragment;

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
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.StringUtils;

public class About_Fragment extends BaseFragment {
	private TextView title;
	private TextView tvVersion;
	private TextView tvAbout;
	private TextView tvUpdate;
	private Button btnBack;
	private GlobalParam globalParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalParam = GlobalParam.getInstace();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.hideTabSpec();
		View view = inflater.inflate(R.layout.about_layout, null);
		title = (TextView) view.findViewById(R.id.titlebar_text);
		title.setText(getResources().getString(R.string.about_title));
		tvVersion = (TextView) view.findViewById(R.id.version);
		tvVersion.setText(JETApplication.getInstance().getAppVersionName());
		tvAbout = (TextView) view.findViewById(R.id.about);
		String about = globalParam.getAbout();
		// The about text replaces the layout's own text only when StringUtils.checkStrNotNull
		// accepts it; otherwise the layout default stays, and the update text below follows the
		// same rule.
		if (StringUtils.checkStrNotNull(about)) {
			tvAbout.setText(about);
		}
		tvUpdate = (TextView) view.findViewById(R.id.update_info);
		String date = globalParam.getUpdate();
		if (StringUtils.checkStrNotNull(date)) {
			tvUpdate.setText(date);
		}
		btnBack = (Button) view.findViewById(R.id.titlebar_availabled_btn);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				// The screen to return to is found by the tag "more" and shown in the same
				// transaction that removes this fragment.
				Fragment parentFg = fm.findFragmentByTag("more");
				FragmentTransaction bt = fm.beginTransaction();
				// 必须提交新的transaction操作
				bt.show(parentFg);
				bt.remove(About_Fragment.this).commit();
				// The shared tag list is kept in step with the fragment manager, so "about" is
				// dropped once the fragment itself is removed.
				GlobalParam.getInstace().fragmentTagLst.remove("about");
				showTabSpec();
			}
		});
		return view;
	}


}
