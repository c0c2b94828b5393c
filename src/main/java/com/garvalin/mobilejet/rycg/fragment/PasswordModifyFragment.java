/*
 * Runs the change-password screen. Submitting hides the keyboard, then checkSubmit validates the
 * three fields and stores their text in fields. UpdPassowdTask then sends the user id, old
 * password and new password to GetNetInfo.modifyPassword on a background thread. When it finishes,
 * it shows the server's message and calls backLastPage. backLastPage shows the fragment tagged by
 * getParentFgTag, removes this one, and drops "modifyPswdFragment" from the shared GlobalParam tag
 * list.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

public class PasswordModifyFragment extends BaseFragment {

	private String newConfirmPswd;
	private EditText etOldPswd;
	private EditText etNewPswd;
	private EditText etConfirmNewPswd;
	private Button btnSubmit;
	private Button btnBack;
	private String oldPassword;
	private String newPassword;
	/**
	 * Stored in onAttach and used as the Toast context in checkSubmit and in onPostExecute.
	 */
	private Activity activity;
	private UpdPassowdTask pswdTask;
	private TextView tvTitile;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with showTabSpec in backLastPage, which restores the tab bar only for some
		// parents.
		hideTabSpec();
		View view = inflater.inflate(R.layout.personal_setting_layout, null);

		btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.jet_tv_title);
		tvTitile.setText(getResources().getString(R.string.str_modify_password));
		etOldPswd = (EditText) view.findViewById(R.id.et_old_password);
		etNewPswd = (EditText) view.findViewById(R.id.et_new_password);
		etConfirmNewPswd = (EditText) view.findViewById(R.id.et_confirm_new_password);
		btnSubmit = (Button) view.findViewById(R.id.btn_submit);

		addListener();

		return view;
	}

	/**
	 * 返回上一个界面
	 */
	private void backLastPage() {
		// Showing the parent and removing this fragment in one transaction makes the parent
		// reappear as this screen goes away.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
		FragmentTransaction bt = fm.beginTransaction();
		bt.show(parentFg);
		bt.remove(this).commit();
		// This string must match the tag under which the opening screen registered this fragment,
		// or the entry stays in the list.
		GlobalParam.getInstace().fragmentTagLst.remove("modifyPswdFragment");
		
		// The tab bar comes back only when the parent is one of the base fragments; returning to a
		// nested screen keeps it hidden.
		if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(getParentFgTag())) {
			showTabSpec();
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Each of the three fields asks to hide the keyboard through its own window token, so the
		// keyboard closes whichever field has focus.
		InputMethodManager m1 = (InputMethodManager) etOldPswd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		m1.hideSoftInputFromWindow(etOldPswd.getWindowToken(), 0);

		InputMethodManager m2 = (InputMethodManager) etNewPswd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		m2.hideSoftInputFromWindow(etNewPswd.getWindowToken(), 0);

		InputMethodManager m3 = (InputMethodManager) etConfirmNewPswd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		m3.hideSoftInputFromWindow(etConfirmNewPswd.getWindowToken(), 0);
	}

	/**
	 * 检查是否可以提交
	 */
	private boolean checkSubmit() {
		// Checks run in order and stop at the first failure, so one tap shows at most one toast
		// and returns false. The stored strings are what the submit listener passes to the task.
		boolean isCan = false;
		oldPassword = etOldPswd.getText().toString();
		newPassword = etNewPswd.getText().toString();
		newConfirmPswd = etConfirmNewPswd.getText().toString();

		// Because of trim, an input of only spaces such as "   " counts as empty.
		if (oldPassword == null || oldPassword.trim().equals("")) {
			Toast.makeText(activity, "旧密码不允许为空", Toast.LENGTH_SHORT).show();
		} else if (newPassword == null || newPassword.trim().equals("")) {
			Toast.makeText(activity, "新密码不允许为空", Toast.LENGTH_SHORT).show();
		} else if (newConfirmPswd == null || newConfirmPswd.trim().equals("")) {
			Toast.makeText(activity, "确认新密码不允许为空", Toast.LENGTH_SHORT).show();
		} else if (!newPassword.equals(newConfirmPswd)) {
			Toast.makeText(activity, "两次新密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			isCan = true;
		}

		return isCan;
	}

	/**
	 * 修改密码的请求
	 * 
	 */
	class UpdPassowdTask extends AsyncTask<String, String, ExeResult> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ExeResult doInBackground(String... param) {
			// The parameter order (user id, old password, new password) must match the execute
			// call in the submit listener.
			ExeResult result = GetNetInfo.modifyPassword(param[0], param[1], param[2], getActivity());
			return result;
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			// The server message is shown and the screen closes whatever the outcome, unless the
			// screen is no longer added (the activity was recreated meanwhile).
			Toast.makeText(activity, result.getResultMsg(), Toast.LENGTH_SHORT).show();
			if (isAdded()) {
				backLastPage();
			}
		}
	}

	private void addListener() {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				backLastPage();
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before validation, so it closes even when a check fails.
				hideSoftInput();
				if (checkSubmit()) {
					// A new task is built on every valid tap because an AsyncTask instance can be
					// executed only once; pswdTask holds only the latest one.
					pswdTask = new UpdPassowdTask();
					pswdTask.execute(getUserId(), oldPassword, newPassword);
				}
			}
		});
	}
}
