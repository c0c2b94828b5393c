/*
 * Shows the current user's profile on a page with a back button. onCreateView binds the text
 * views, wires the back button and at once starts GetUserInfoTask. That task shows the progress
 * dialog, fetches the record through UserService for getUserId(), and passes it to setUserInfo on
 * the UI thread. The back button cancels the task if one exists and calls pageBackOff, so the host
 * must be a HotelActivity or the cast fails.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.BMFW_UserInfo;
import com.garvalin.mobilejet.bmfw.service.UserService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;

public class UserInfoFragment extends BaseFragment {

	private Activity activity;
	private ImageButton btnBack;
	private TextView tvTitile, tvUserName, tvRealName, tvDeliverArea,
			tvDetailAddr, tvAreaId, tvEmail, tvPphone2;
	/**
	 * Kept so the back button can cancel a load in progress, and null until loadUserInfo runs.
	 */
	private GetUserInfoTask task = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.userinfo, null);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("个人信息");
		tvUserName = (TextView) view
				.findViewById(R.id.userinfo_fragment_tv_UserName);
		tvRealName = (TextView) view
				.findViewById(R.id.userinfo_fragment_tv_realName);
		tvDeliverArea = (TextView) view
				.findViewById(R.id.userinfo_fragment_tv_region_name);
		tvDetailAddr = (TextView) view
				.findViewById(R.id.userinfo_fragment_tv_detailAddr);
		tvAreaId = (TextView) view.findViewById(R.id.userinfo_fragment_tv_Area);
		tvEmail = (TextView) view
				.findViewById(R.id.userinfo_fragment_tv_email);
		tvPphone2 = (TextView) view
				.findViewById(R.id.userinfo_fragment_tv_phone2);
		addListener();
		loadUserInfo();
		return view;
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		task = new GetUserInfoTask();
		// The "" argument is never read by doInBackground.
		task.execute("");
	}

	/**
	 * 将加载到的用户数据显示在界面上
	 * 
	 * @param user
	 */
	private void setUserInfo(BMFW_UserInfo user) {
		// A null user leaves the fields as inflated, and each null field is set to empty text
		// instead.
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
			String zipcode = user.zipcode;
			String mobile_phone = "";
			if (user.email != null) {
				tvEmail.setText(user.email);
			} else {
				tvEmail.setText("");
			}

			if (user.mobile_phone != null) {
				mobile_phone = user.mobile_phone;
			}

			if (user.home_phone != null) {
				tvPphone2.setText(user.home_phone);
			} else {
				tvPphone2.setText("");
			}
		}
	}

	private void addListener() {

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (task != null) {
					// cancel(true) interrupts the background call, and a cancelled AsyncTask skips
					// onPostExecute, so setUserInfo is not called after leaving the page.
					task.cancel(true);
				}
				((HotelActivity) getActivity()).pageBackOff();
			}
		});
	}

	private class GetUserInfoTask extends
			AsyncTask<String, String, BMFW_UserInfo> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(BMFW_UserInfo result) {
			dismissProgressDialog();
			setUserInfo(result);
		}

		@Override
		protected BMFW_UserInfo doInBackground(String... params) {
			UserService service = new UserService();
			// Runs off the UI thread, and the result may be null, which setUserInfo ignores.
			BMFW_UserInfo result = service.getBMFWUserInfo(getUserId(),
					activity);
			return result;
		}

	}

}
