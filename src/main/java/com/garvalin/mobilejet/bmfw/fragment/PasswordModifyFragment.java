/*
 * Lets the user change their password. The submit button hides the keyboard and validates the
 * three fields in checkSubmit. When they pass, it runs a background task that calls
 * UserService.modifyPassword with the user id, the old password and the new password. The task
 * shows a progress dialog, toasts the server's message, and then returns through backLastPage, the
 * same path the back button takes. checkSubmit copies the field text into instance fields, and the
 * submit handler reads the task arguments from them right after validation.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.UserService;
import com.garvalin.mobilejet.fragment.BaseFragment;

public class PasswordModifyFragment extends BaseFragment {
	private TextView tvTitile;
	private Button btnBack;
	private Button btnSubmit;
	private EditText etOldPswd;
	private EditText etNewPswd;
	private EditText etConfirmNewPswd;
	/**
	 * Set by checkSubmit and read by the submit listener right after it returns true.
	 */
	private String oldPassword;
	private String newPassword;
	private String newConfirmPswd;
	private UpdPassowdTask pswdTask;
	private Activity activity;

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
		// Inflated with no parent, so the layout's root gets no layout params from a container.
		View view = inflater.inflate(R.layout.password_modify, null);
		btnBack = (Button) view.findViewById(R.id.btn_topbar_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.tv_topbar_title);
		tvTitile.setText("修改密码");
		etOldPswd = (EditText) view.findViewById(R.id.etxt_old_password);
		etNewPswd = (EditText) view.findViewById(R.id.etxt_new_password);
		etConfirmNewPswd = (EditText) view
				.findViewById(R.id.etxt_confirm_password);
		btnSubmit = (Button) view.findViewById(R.id.btn_submit_pswd);
		addListener();
		return view;
	}

	/**
	 * Asks the input method manager to hide the keyboard once for each field, using that field's
	 * window token.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) etOldPswd.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etOldPswd.getWindowToken(), 0);

		InputMethodManager imm1 = (InputMethodManager) etNewPswd.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm1.hideSoftInputFromWindow(etNewPswd.getWindowToken(), 0);

		InputMethodManager imm2 = (InputMethodManager) etConfirmNewPswd
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm2.hideSoftInputFromWindow(etConfirmNewPswd.getWindowToken(), 0);
	}

	/**
	 * Shows the parent fragment found by tag, drops "modifyPswdFragment" from the shared tag list,
	 * and removes this fragment in one committed transaction. The tab bar returns only when the
	 * parent is a base fragment.
	 */
	private void backLastPage() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		String parentFgTag = getParentFgTag();
		Fragment parentFg = fm.findFragmentByTag(parentFgTag);
		FragmentTransaction bt = fm.beginTransaction();
		bt.show(parentFg);
		BmfwMemData.getInstance().fragmentTagLst.remove("modifyPswdFragment");
		bt.remove(PasswordModifyFragment.this).commit();
		if (BmfwMemData.getInstance().getBaseFragmentTagLst()
				.contains(parentFgTag)) {
			showTabSpec();
		}
	}

	/**
	 * Checks run in order, and the first one that fails shows its toast and returns false. Blank
	 * means empty after trim, so "  " fails. The match test uses the untrimmed text, so a new
	 * password "ab" with confirmation "ab " fails as a mismatch.
	 */
	private boolean checkSubmit() {
		boolean valid = false;
		oldPassword = etOldPswd.getText().toString();
		newPassword = etNewPswd.getText().toString();
		newConfirmPswd = etConfirmNewPswd.getText().toString();
		if (oldPassword == null || oldPassword.trim().equals("")) {
			Toast.makeText(activity, "旧密码不允许为空", Toast.LENGTH_SHORT).show();
		} else {
			if (newPassword == null || newPassword.trim().equals("")) {
				Toast.makeText(activity, "新密码不允许为空", Toast.LENGTH_SHORT).show();
			} else {
				if (newConfirmPswd == null || newConfirmPswd.trim().equals("")) {
					Toast.makeText(activity, "确认新密码不允许为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!newPassword.equals(newConfirmPswd)) {
						Toast.makeText(activity, "两次新密码不一致,请重新输入",
								Toast.LENGTH_SHORT).show();
					} else {
						valid = true;
					}
				}
			}
		}
		return valid;
	}

	private void addListener() {

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				backLastPage();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				if (checkSubmit()) {
					// A new task is built for each valid submit, since an AsyncTask can be
					// executed only once.
					pswdTask = new UpdPassowdTask();
					// The order here must match doInBackground: index 0 is the user id, 1 the old
					// password, 2 the new password.
					pswdTask.execute(new String[] { getUserId(), oldPassword,
							newPassword });
				}
			}
		});

	}

	class UpdPassowdTask extends AsyncTask<String, String, ExeResult> {

		@Override
		protected void onPostExecute(ExeResult result) {
			// The page closes after the server message is shown, whatever the result, unless it
			// is no longer added (the activity was recreated meanwhile).
			dismissProgressDialog();
			// The message is shown before the isAdded check, so it appears even when the page is
			// not closed.
			Toast.makeText(activity, result.getResultMsg(), Toast.LENGTH_SHORT)
					.show();
			if (isAdded()) {
				backLastPage();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected ExeResult doInBackground(String... param) {
			// Runs off the main thread; the result goes straight to onPostExecute.
			ExeResult result = UserService.modifyPassword(param[0], param[1],
					param[2]);
			return result;
		}
	}
}
