/*
 * Password change form with old, new and confirm fields. Submit hides the keyboard, then
 * checkSubmit validates the fields and copies their text into fields. If the check passes,
 * UpdPassowdTask sends the user id, old password and new password to UserService.modifyPassword
 * off the UI thread. A progress dialog stays up around the call, the result message is toasted,
 * and the page is left whether or not the change succeeded.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.service.UserService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;

public class PasswordModifyFragment extends BaseFragment {

	private Activity activity;
	private EditText etOldPswd;
	private EditText etNewPswd;
	private EditText etConfirmNewPswd;
	private Button btnSubmit;
	/**
	 * A new task is made for each accepted submit, since an AsyncTask runs only once.
	 */
	private UpdPassowdTask pswdTask;
	/**
	 * These three are filled only by checkSubmit; the submit listener reads oldPassword and
	 * newPassword, so checkSubmit must run before execute.
	 */
	private String oldPassword;
	private String newPassword;
	private String newConfirmPswd;
	private ImageButton btnBack;
	private TextView tvTitile;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.wd_modify_pwd_main, null);
		
		btnBack = (ImageButton) view.findViewById(R.id.back_off);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("修改密码");

		etOldPswd = (EditText) view.findViewById(R.id.et_old_pwd);
		etNewPswd = (EditText) view.findViewById(R.id.et_new_pwd);
		etConfirmNewPswd = (EditText) view.findViewById(R.id.et_awg_new_pwd);

		btnSubmit = (Button) view.findViewById(R.id.btn_submit);

		addListener();

		return view;
	}

	/**
	 * Parameter order is user id, old password, new password, matching param[0], param[1] and
	 * param[2] in doInBackground.
	 */
	class UpdPassowdTask extends AsyncTask<String, String, ExeResult> {

		@Override
		protected void onPostExecute(ExeResult result) {
			dismissProgressDialog();
			// This reads the message straight from result, and then leaves the page on success and
			// on failure alike.
			Toast.makeText(activity, result.getResultMsg(), Toast.LENGTH_SHORT).show();
			((HotelActivity) getActivity()).pageBackOff();
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected ExeResult doInBackground(String... param) {
			ExeResult result = UserService.modifyPassword(param[0], param[1], param[2]);
			return result;
		}

	}

	/**
	 * Checks run in order and only the first failure is toasted. Emptiness is judged after trim,
	 * but the equality test and the sent values use the raw text, so "abc " and "abc" do not
	 * match.
	 */
	private boolean checkSubmit() {

		boolean pass = false;

		oldPassword = etOldPswd.getText().toString();
		newPassword = etNewPswd.getText().toString();
		newConfirmPswd = etConfirmNewPswd.getText().toString();

		if (oldPassword == null || oldPassword.trim().equals("")) {
			Toast.makeText(activity, "旧密码不允许为空", Toast.LENGTH_SHORT).show();
		} else if (newPassword == null || newPassword.trim().equals("")) {
			Toast.makeText(activity, "新密码不允许为空", Toast.LENGTH_SHORT).show();
		} else if (newConfirmPswd == null || newConfirmPswd.trim().equals("")) {
			Toast.makeText(activity, "确认新密码不允许为空", Toast.LENGTH_SHORT).show();
		} else if (!newPassword.equals(newConfirmPswd)) {
			Toast.makeText(activity, "两次新密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}

		return pass;

	}

	/**
	 * Each field asks the input method manager to hide the keyboard for its own window token.
	 */
	private void hideSoftInput() {

		InputMethodManager m1 = (InputMethodManager) etOldPswd.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m1.hideSoftInputFromWindow(etOldPswd.getWindowToken(), 0);

		InputMethodManager m2 = (InputMethodManager) etNewPswd.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m2.hideSoftInputFromWindow(etNewPswd.getWindowToken(), 0);

		InputMethodManager m3 = (InputMethodManager) etConfirmNewPswd.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m3.hideSoftInputFromWindow(etConfirmNewPswd.getWindowToken(), 0);
	}

	private void addListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				((HotelActivity) getActivity()).pageBackOff();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				// Nothing is sent when validation fails; the toast from checkSubmit is the only
				// feedback.
				if (checkSubmit()) {
					pswdTask = new UpdPassowdTask();
					pswdTask.execute(getUserId(),oldPassword,newPassword);
				}

			}
		});
	}
}
