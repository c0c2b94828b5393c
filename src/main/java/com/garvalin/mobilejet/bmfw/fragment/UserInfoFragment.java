/*
 * Shows the profile of the user whose id getUserId returns, on a screen with a back button.
 * onCreateView hides the tab bar, binds the text views, wires the back button and starts a
 * GetUserInfoTask. The task shows a progress dialog, fetches a BMFW_UserInfo through UserService
 * on a background thread, then on the UI thread dismisses the dialog and fills the views through
 * setUserInfo. The back button cancels the pending fetch, shows the parent fragment, removes this
 * fragment, drops "userInfoFragment" from the shared BmfwMemData tag list and shows the tab bar
 * again.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.os.AsyncTask;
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
import com.garvalin.mobilejet.bean.BMFW_UserInfo;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.UserService;
import com.garvalin.mobilejet.fragment.BaseFragment;

/**
 * 个人信息
 *
 */
public class UserInfoFragment extends BaseFragment {

	private TextView tvTitile;
	private Button btnBack;
	private TextView tvUserName;
	private TextView tvRealName;
	private TextView tvDeliverArea;
	private TextView tvDetailAddr;
	private TextView tvAreaId;
	private TextView tvEmail;
	private TextView tvPphone2;
	/**
	 * Kept so the back button can cancel a fetch still in flight; it stays null until onCreateView
	 * calls loadUserInfo.
	 */
	private GetUserInfoTask task;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with showTabSpec in the back handler, so the tab bar is hidden only while this
		// screen is shown.
		hideTabSpec();
		View view = inflater.inflate(R.layout.fragment_userinfo, null);
		btnBack = (Button) view.findViewById(R.id.left_btn);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("个人信息");
		tvUserName = (TextView) view.findViewById(R.id.userinfo_username);
		tvRealName = (TextView) view.findViewById(R.id.userinfo_realname);
		tvDeliverArea = (TextView) view.findViewById(R.id.userinfo_deliver_area);
		tvDetailAddr = (TextView) view.findViewById(R.id.userinfo_detail_addr);
		tvAreaId = (TextView) view.findViewById(R.id.userinfo_area_id);
		tvEmail = (TextView) view.findViewById(R.id.userinfo_email);
		tvPphone2 = (TextView) view.findViewById(R.id.userinfo_phone2);
		// The listener needs btnBack already bound, and the fetch starts only after every view is
		// bound because onPostExecute writes into them.
		addListener();
		loadUserInfo();
		return view;
	}

	private void loadUserInfo(){
		task = new GetUserInfoTask();
		// doInBackground ignores its parameters, so the empty string only satisfies the varargs
		// signature.
		task.execute("");
	}
	
	private class GetUserInfoTask extends AsyncTask<String, String, BMFW_UserInfo>{
		

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(BMFW_UserInfo result) {
			dismissProgressDialog();
			// A null result reaches setUserInfo, which then leaves every view as it was.
			setUserInfo(result);
		}

		@Override
		protected BMFW_UserInfo doInBackground(String... params) {
			UserService userService = new UserService();
			BMFW_UserInfo result = userService.getBMFWUserInfo(getUserId(), activity);
			return result;
		}
		
	}
	
	/**
	 * Each field that is null is written as an empty string, so a view shows nothing rather than
	 * its layout default; for example, a null email sets tvEmail to "".
	 */
	private void setUserInfo(BMFW_UserInfo user) {
		if (user != null) {
			if (user.user_name != null) {
				tvUserName.setText(user.user_name);
			} else {
				tvUserName.setText("");
			}
			if (user.real_name != null) {
				tvRealName.setText(user.real_name);
			} else {
				tvRealName.setText("");
			}
			if (user.region_name != null) {
				tvDeliverArea.setText(user.region_name);
			} else {
				tvDeliverArea.setText("");
			}
			if (user.address != null) {
				tvDetailAddr.setText(user.address);
			} else {
				tvDetailAddr.setText("");
			}
			if (user.area_id != null) {
				tvAreaId.setText(user.area_id);
			} else {
				tvAreaId.setText("");
			}
			String tel = user.zipcode;
			if (user.email != null) {
				tvEmail.setText(user.email);
			}else{
				tvEmail.setText("");
			}
			String phone1 = user.mobile_phone;
			// The home phone number goes into the view bound as the second phone field.
			if (user.home_phone != null) {
				tvPphone2.setText(user.home_phone);
			} else {
				tvPphone2.setText("");
			}
		}
	}
	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserInfoFragment.this.task != null) {
					// A task cancelled here does not run onPostExecute, so setUserInfo never
					// writes into the views of a removed fragment.
					UserInfoFragment.this.task.cancel(true);
				}
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
				FragmentTransaction bt = fm.beginTransaction();
				bt.show(parentFg);
				// The tag is removed from the shared list so it matches the fragments actually
				// still shown.
				BmfwMemData.getInstance().fragmentTagLst.remove("userInfoFragment");
				bt.remove(UserInfoFragment.this).commit();
				showTabSpec();
			}
		});
	}

}
