/*
 * Password reset screen. CodeAsyncTask requests a verification code through
 * UserService.getValidCode, and UpdPassowdTask then submits the code and new password through
 * UserService.forgetPassword. Both requests send a generated 16-character id kept per phone
 * number. After a code is sent, a Timer posts one message per second to the main-thread Handler,
 * which counts down on the code button and re-enables it at zero. A successful reset finishes the
 * activity with result code 8 carrying the user name and new password.
 */
package com.garvalin.mobilejet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.service.UserService;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.utils.UUIDGenerator;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPswdActivity extends Activity {

	private String tag = "ForgetPswdFg";

	private Button btnBack;
	private TextView tvTitle;

	private Button btnGetCode;
	private Button btnOk;

	private EditText etPhoneNumber;
	private EditText etCode;
	private EditText etNewPswd;
	private EditText etNewConfirmPswd;
	/**
	 * Each phone number gets its id on first use, so the code request and a later reset for the
	 * same number send the same id.
	 */
	private Map<String, String> phone2UIDMap;

	private Timer timer;
	private Handler handler;
	private final int MSG_SEND_TIMELEFT = 3;

	private String phoneNumber;
	private String code;
	private String newPassword;
	private String newConfirmPswd;
	private Resources res;
	private UnLimitProgressDialog progressDlg;

	/**
	 * userName and userId are filled only from a successful code request. Submitting a reset
	 * without one in this session sends a null userId.
	 */
	private String userName;
	private String userId;

	private CodeAsyncTask codeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		setContentView(2130903137);
		btnBack = (Button) findViewById(2131165443);
		tvTitle = (TextView) findViewById(2131165444);
		etPhoneNumber = (EditText) findViewById(2131165629);

		etCode = (EditText) findViewById(2131165630);
		btnGetCode = (Button) findViewById(2131165631);

		etNewPswd = (EditText) findViewById(2131165632);
		etNewConfirmPswd = (EditText) findViewById(2131165633);

		btnOk = (Button) findViewById(2131165634);

		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("忘记密码");
		progressDlg = new UnLimitProgressDialog(this);
		progressDlg.setLucdDlgTip("");
		phone2UIDMap = new HashMap<String, String>();
		timer = new Timer();
		// The handler is created on the main thread, so handleMessage runs there and can update
		// the button even though the messages come from the Timer thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_SEND_TIMELEFT) {
					btnGetCode.setText(msg.arg1 + "秒后重新获取");
					// At zero the button is restored and the timer cancelled. A cancelled Timer
					// cannot schedule again, which is why countDownBegin makes a new one for later
					// countdowns.
					if (msg.arg1 == 0) {
						btnGetCode.setClickable(true);
						btnGetCode.setEnabled(true);
						btnGetCode.setText("获取验证码");
						timer.cancel();
					}
				}
			}
		};
		addListener();
	}

	@Override
	protected void onDestroy() {
		freeResource();
		super.onDestroy();
	}

	private void countDownBegin() {
		// The tag is true only before the first countdown, which uses the Timer from onCreate.
		// Every later countdown needs a fresh Timer because the handler cancelled the previous
		// one.
		boolean isFirst = (Boolean) btnGetCode.getTag();
		btnGetCode.setEnabled(false);
		btnGetCode.setClickable(false);
		if (isFirst) {
			btnGetCode.setTag(false);
		} else {
			timer = null;
			timer = new Timer();
		}
		int total = 60;
		// With delay 0 and period 1000 ms, messages carry 60, 59, … 0. That is 61 ticks, about 60
		// seconds.
		timer.scheduleAtFixedRate(new UpdateTimeTask(total), 0, 1000);
	}

	private void addListener() {
		// Set here so the tag already holds a Boolean when countDownBegin first reads it.
		btnGetCode.setTag(true);
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNumber = etPhoneNumber.getText().toString();
				if (phoneNumber == null || phoneNumber.trim().equals("")) {
					Toast.makeText(ForgetPswdActivity.this, res.getString(2131230885), Toast.LENGTH_LONG).show();
				} else {
					if (StringUtils.isPhoneNumber(phoneNumber)) {
						// The button stays disabled while the request runs. CodeAsyncTask
						// re-enables it on failure; on success the countdown re-enables it at
						// zero.
						btnGetCode.setEnabled(false);
						btnGetCode.setClickable(false);
						String uid = phone2UIDMap.get(phoneNumber);
						if (uid == null) {
							uid = UUIDGenerator.getFixNumUUID(16);
							phone2UIDMap.put(phoneNumber, uid);
						}
						codeTask = new CodeAsyncTask();
						codeTask.execute(phoneNumber, uid);
					} else {
						Toast.makeText(ForgetPswdActivity.this, res.getString(2131230886), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkValue()) {
					// If no code was requested for this number, a new id is generated here.
					String uid = phone2UIDMap.get(phoneNumber);
					if (uid == null) {
						uid = UUIDGenerator.getFixNumUUID(16);
						phone2UIDMap.put(phoneNumber, uid);
					}

					UpdPassowdTask pswdTask = new UpdPassowdTask();
					// Argument order must match forgetPassword: userId, phone, id, code, new
					// password. doInBackground accepts exactly five values.
					pswdTask.execute(userId,phoneNumber,phone2UIDMap.get(phoneNumber), code, newPassword);
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeResource();
				finish();
			}
		});
	}

	
	/**
	 * Runs from both the back button and onDestroy. Timer.cancel has no further effect when called
	 * again.
	 */
	private void freeResource(){
		try {
			if (timer != null){
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onFinishUpdPassword() {
		//返回登陆界面，自动登陆
		autoLogin();
	}

	private void autoLogin() {
	
		Intent data = new Intent();
		data.putExtra("user_name", userName);
		data.putExtra("password", newPassword);
		// Result code 8 with user_name and password extras lets the caller log in with the new
		// credentials.
		setResult(8, data);
		finish();
	}

	/**
	 * 检查手机号、验证码和新密码的输入是否合法。合法返回true，否则为false
	 */
	private boolean checkValue() {
		boolean value = false;
		phoneNumber = etPhoneNumber.getText().toString();
		code = etCode.getText().toString();
		newPassword = etNewPswd.getText().toString();
		newConfirmPswd = etNewConfirmPswd.getText().toString();

		// Checks run in order and only the first failure is toasted. Passwords are trimmed for the
		// emptiness test but compared untrimmed, so "abc " and "abc" count as different.
		if (phoneNumber == null || phoneNumber.equals("")) {
			Toast.makeText(ForgetPswdActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else if (!StringUtils.isPhoneNumber(phoneNumber)) {
			Toast.makeText(ForgetPswdActivity.this, "请输入合法的手机号", Toast.LENGTH_LONG).show();
		} else if (code == null || code.equals("")) {
			Toast.makeText(ForgetPswdActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
		} else if (newPassword == null || newPassword.trim().equals("")) {
			Toast.makeText(ForgetPswdActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
		} else if (newConfirmPswd == null || newConfirmPswd.trim().equals("")) {
			Toast.makeText(ForgetPswdActivity.this, "请输入确认新密码", Toast.LENGTH_LONG).show();
		} else if (newPassword.equals(newConfirmPswd) == false) {
			Toast.makeText(ForgetPswdActivity.this, "新密码两次输入不一致,请重新输入", Toast.LENGTH_LONG).show();
		} else {
			value = true;
		}
		return value;
	}

	/**
	 * 更新TextView UI的任务类
	 */
	private class UpdateTimeTask extends TimerTask {
		private int timeGap;

		public UpdateTimeTask(int timeGap) {
			this.timeGap = timeGap;
		}

		@Override
		public void run() {
			Message msg = Message.obtain(handler, MSG_SEND_TIMELEFT);
			// Post-decrement sends the current value, then lowers it for the next tick.
			msg.arg1 = timeGap--;
			msg.sendToTarget();
		}
	}

	class UpdPassowdTask extends AsyncTask<String, String, ExeResult> {
		@Override
		protected void onPostExecute(ExeResult result) {
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			if (result.success) {
				Toast.makeText(ForgetPswdActivity.this, "您的帐号:" + userName + " 密码修改成功", Toast.LENGTH_LONG).show();
				onFinishUpdPassword();
			}else{
				Toast.makeText(ForgetPswdActivity.this, result.detail, Toast.LENGTH_LONG).show();
			}
			JETLog.i(tag, "LoadCityDataTask ok, result=" + result);
		}

		@Override
		protected void onPreExecute() {
			JETLog.i(tag, "begin to execute LoadCityDataTask");
			if (!progressDlg.isShowing()) {
				progressDlg.show();
			}
		}

		@Override
		protected ExeResult doInBackground(String... param) {
			ExeResult result = null;
			// Any other parameter count yields a non-null ExeResult carrying an error detail.
			if (param != null && param.length == 5) {
				UserService userSrv = new UserService(ForgetPswdActivity.this);
				result = userSrv.forgetPassword(param[0], param[1], param[2], param[3], param[4]);
			} else {
				JETLog.i(tag, "call forgetPassword API,param is null or param length is not enough");
				result = new ExeResult();
				result.detail = "param is not correct";
			}
			return result;
		}
	}

	class CodeAsyncTask extends AsyncTask<String, String, ExeResult> {

		@Override
		protected void onPreExecute() {
			progressDlg.show();
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}

			if (result != null) {
				if (result.success) {
					if(result.extraContent  !=null){
						// extraContent index 0 is the user id and index 1 the user name, both used
						// later by the reset and the result intent.
						userId =  result.extraContent[0];
						userName = result.extraContent[1];
					}
					
					countDownBegin();
					Toast.makeText(ForgetPswdActivity.this, "成功发送验证码,请查收手机", Toast.LENGTH_LONG).show();
				} else {
					btnGetCode.setEnabled(true);
					btnGetCode.setClickable(true);
					Toast.makeText(ForgetPswdActivity.this, result.detail, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			UserService userSrv = new UserService(ForgetPswdActivity.this);
			// params are the phone number and its generated id.
			return userSrv.getValidCode(params[0], params[1]);
		}
	}
}
