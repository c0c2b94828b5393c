/*
 * Runs the second step of account registration. The fragment arguments supply the mobile number
 * and region ids. On submit, the form is validated and a background task sends a RegistInfo to
 * UserService.regist. On success, the activity returns the user name and password as its result
 * and finishes. The back button cancels pending tasks and removes this fragment. checkValue fills
 * the string fields that the click handler and autoLogin read later, so it must run before they
 * are used.
 */
package com.garvalin.mobilejet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.RegistInfo;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.service.UserService;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.widget.dialog.NormalProgressDlg;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册第二步
 * 
 */
public class RegSecondFragment extends BaseFragment {

	private String tag = "RegSecondFragement";
	private Activity activity;
	private EditText etUserName, etEmail, etName, etAddress, etPassword, etConfirmPswd;
	/**
	 * mobile comes from the arguments and the others are copied from the form by checkValue, so
	 * they hold whatever was last submitted.
	 */
	private String username, email, realname, address, password, confirmPswd, mobile;
	private Button btnBack, btnSubmit;
	/**
	 * Region ids are passed unchanged from the arguments into RegistInfo; they stay null when
	 * there are no arguments.
	 */
	private String provinceId, city_id, dist_id, area_id;
	private NormalProgressDlg progressDlg;
	/**
	 * Holds every started registration task so the back button can cancel them.
	 */
	private List<RegistAsyncTask> registTaskLst;

	public RegSecondFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JETLog.i(tag, "onCreate");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		JETLog.i(tag, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.regist_rl_fg_second, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Values are cast to String, so a non-String value under one of these keys throws
			// ClassCastException.
			mobile = (String) bundle.get("mobile");
			provinceId = (String) bundle.get("province_id");
			city_id = (String) bundle.get("city_id");
			dist_id = (String) bundle.get("dist_id");
			area_id = (String) bundle.get("area_id");
		}

		etUserName = (EditText) view.findViewById(R.id.et_username);
		etEmail = (EditText) view.findViewById(R.id.et_email);
		etName = (EditText) view.findViewById(R.id.et_name);
		etAddress = (EditText) view.findViewById(R.id.et_address);
		etPassword = (EditText) view.findViewById(R.id.et_password);
		etConfirmPswd = (EditText) view.findViewById(R.id.et_confirm_password);

		btnSubmit = (Button) view.findViewById(R.id.btn_register);
		btnBack = (Button) view.findViewById(R.id.btn_back);

		registTaskLst = new ArrayList<RegistAsyncTask>(1);
		progressDlg = new NormalProgressDlg(activity);

		if (mobile != null) {
			etUserName.setText(mobile);
			etEmail.setText(mobile + "@regmail.example");
		}

		addListener();

		return view;
	}

	private void autoLogin() {
		Intent intent = new Intent();
		intent.putExtra("user_name", username);
		intent.putExtra("password", password);
		// RESULT_FIRST_USER is 1, so the result code is 8; the caller must check for 8 to read
		// user_name and password.
		activity.setResult(Activity.RESULT_FIRST_USER + 7, intent);
		activity.finish();
	}

	private void addListener() {

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkValue()) {
					// Blocks double submission; the button is re-enabled only when onPostExecute
					// receives a non-null result.
					btnSubmit.setEnabled(false);
					btnSubmit.setClickable(false);
					RegistInfo info = new RegistInfo();
					info.username = username;
					info.password = password;
					info.email = email;
					info.mobile = mobile;
					info.realname = realname;
					info.province_id = provinceId;
					info.city_id = city_id;
					info.dist_id = dist_id;
					info.area_id = area_id;
					info.address = address;
					info.referer = "android";

					RegistAsyncTask registTask = new RegistAsyncTask();
					registTask.execute(info);
					registTaskLst.add(registTask);
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// cancel(true) interrupts a running doInBackground, and a cancelled task does
					// not reach onPostExecute.
					for (RegistAsyncTask task : registTaskLst) {
						if (task != null) {
							task.cancel(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(RegSecondFragment.this);
				ft.commit();

			}
		});
	}

	/**
	 * Checks user name, email presence, email format, real name, address, password, confirmation
	 * and finally equality, in that order; the first failure shows a toast and returns false.
	 * Whitespace-only input counts as empty.
	 */
	private boolean checkValue() {
		boolean result = false;
		username = etUserName.getText().toString();
		password = etPassword.getText().toString();
		email = etEmail.getText().toString();
		realname = etName.getText().toString();
		address = etAddress.getText().toString();
		confirmPswd = etConfirmPswd.getText().toString();

		if (username == null || username.trim().equals("")) {
			Toast.makeText(activity, "请输入用户名", Toast.LENGTH_LONG).show();
			return result;
		}

		if (email == null || email.trim().equals("")) {
			Toast.makeText(activity, "请输入邮箱地址", Toast.LENGTH_LONG).show();
			return result;
		}

		if (!StringUtils.isEmail(email)) {
			Toast.makeText(activity, "请输入合法邮箱地址", Toast.LENGTH_LONG).show();
			return result;
		}

		if (realname == null || realname.trim().equals("")) {
			Toast.makeText(activity, "请输入姓名", Toast.LENGTH_LONG).show();
			return result;
		}

		if (address == null || address.trim().equals("")) {
			Toast.makeText(activity, "请输入房号或详细地址信息", Toast.LENGTH_LONG).show();
			return result;
		}

		if (password == null || password.trim().equals("")) {
			Toast.makeText(activity, "请输入密码", Toast.LENGTH_LONG).show();
			return result;
		}

		if (confirmPswd == null || confirmPswd.trim().equals("")) {
			Toast.makeText(activity, "请输入确认密码", Toast.LENGTH_LONG).show();
			return result;
		}

		// Compares untrimmed text, so "abc " and "abc" do not match.
		if (!password.equals(confirmPswd)) {
			Toast.makeText(activity, "两次密码输入不一致,请重新输入", Toast.LENGTH_LONG).show();
			return result;
		}
		result = true;
		return result;
	}

	class RegistAsyncTask extends AsyncTask<RegistInfo, String, ExeResult> {

		@Override
		protected void onPreExecute() {
			progressDlg.setContent("正在提交信息...");
			progressDlg.show();
		}

		@Override
		protected void onPostExecute(ExeResult exeResult) {
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			if (exeResult != null) {
				btnSubmit.setEnabled(true);
				btnSubmit.setClickable(true);
				// Both branches show the service's detail text, but only success goes on to
				// autoLogin, which ends the activity.
				if (exeResult.success) {
					Toast.makeText(activity, exeResult.detail, Toast.LENGTH_LONG).show();
					autoLogin();
				} else {
					Toast.makeText(activity, exeResult.detail, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected ExeResult doInBackground(RegistInfo... params) {
			UserService userSrv = new UserService(activity);
			// Only the first RegistInfo passed to execute is sent.
			ExeResult result = userSrv.regist(params[0]);
			return result;
		}

	}
}
