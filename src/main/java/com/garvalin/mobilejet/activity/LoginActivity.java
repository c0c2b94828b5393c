/*
 * Runs the login screen: it fills in and submits saved credentials, runs password login in the
 * background, and offers QQ and Weibo login through their SDKs. Password login flows through
 * NormalLoginTask to onFinishNormalLogin and then userLogingManage, which saves the returned User
 * to the default SharedPreferences and picks the next screen. Third-party login gets an openId and
 * access token from the SDK, then validateThirdLogin asks DataService on a worker thread, stores
 * the User in validateResult and posts to thirdLoginHdler. For QQ, message 1 first fetches the QQ
 * profile, merges it into validateResult, then posts message 3 to finish. onCreate must run init
 * and setupView before readPrefer, because those create the helper, views and preferences that
 * auto-login uses.
 */
package com.garvalin.mobilejet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.QQUserInfo;
import com.garvalin.mobilejet.bean.User;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.service.UserService;
import com.garvalin.mobilejet.utils.NetWorkStatusHelper;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.weibo.AccessTokenKeeper;
import com.garvalin.mobilejet.widget.dialog.LoadingDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private static String APP_ID = "YOUR_QQ_APP_ID";// 腾讯应用id
	private ImageView ivDeluID;
	private AutoCompleteTextView actvAccount;
	private EditText etPassword;
	private Button btnLogin;
	private TextView tvForgetPswd, tvRegist;
	private InputMethodManager imm;
	private LoadingDialog progressDlg;
	private UserService userService;
	private NetWorkStatusHelper check;
	private SharedPreferences appPrefer;
	private Intent intentchange;
	private String jump;
	private Oauth2AccessToken authAccToken;
	private ImageView sinaLogin;

	/**
	 * 微博 Web 页授权对象
	 */
	private WeiboAuth mWeiboAuth;

	/**
	 * 微博 SSO 授权处理对象
	 */
	private SsoHandler mSsoHandler;

	/**
	 * 腾讯登陆接口
	 */
	private Tencent mTencent;

	private ImageView qqLogin;

	private String source = "";
	private String openId;
	private String accessToken;

	private String tag = "LoginActivity";

	private User validateResult;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the activity. A message with what 1 means the QQ validation returned and the profile
	 * still has to be fetched; 2 (Weibo) and 3 (after the QQ profile step) finish the login.
	 */
	private Handler thirdLoginHdler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				getQQUserInfo();
			} else if (msg.what == 2 || msg.what == 3) {
				// The shared result is moved into a local and cleared, so each validation result
				// is handled once; a later message 3 sees null and onFinishValidateUser does
				// nothing.
				User result = validateResult;
				if (result != null) {
					validateResult = null;
				}
				onFinishValidateUser(result);
			}
		};
	};

	private void onFinishValidateUser(User result) {
		if (result != null) {
			// Success needs a non-null uID and an errCode of exactly "0"; any other result shows
			// the server's erReason, and a null result is dropped silently.
			if (result.uID != null && ("0").equals(result.errCode)) {
				result.isthirduser = true; // 用户登陆成功
				userLogingManage(result);
			} else { // 登录失败提示
				Toast.makeText(this, result.erReason, 300).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		intentchange = getIntent();
		// A non-empty "jump" extra skips auto-login and changes where userLogingManage navigates
		// after success.
		jump = intentchange.getStringExtra("jump");

		mTencent = Tencent.createInstance(APP_ID, this);

		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://www.sample-site.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		// init must come before checkNetworkState, and setupView before readPrefer, since those
		// assign check, the input views and appPrefer.
		init();
		check.checkNetworkState();
		setupView();
		addListener();
		if (jump == null || "".equals(jump)) {
			readPrefer(); // 读取存在的用户的信息
		}
	}

	@Override
	protected void onResume() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	private void init() {
		check = new NetWorkStatusHelper(this);
		userService = new UserService(this);
	}

	/**
	 * Restores the saved account and password, then logs in automatically unless the "change"
	 * extra is true; on first launch both are empty and autoLogin does nothing.
	 */
	private void readPrefer() {
		// 读取存在的用户的信息
		String account = appPrefer.getString("user_name", "");
		actvAccount.setText(account); // 读取账户名称
		String pwd = appPrefer.getString("password", "");
		etPassword.setText(pwd); // 读取账户密码

		boolean extra = intentchange.getBooleanExtra("change", false);

		if (!extra) {
			autoLogin(account, pwd);
		}
	}

	/**
	 * 用户登陆后将信息保存到sharepreference
	 * 
	 * @param result
	 */
	private void userLogingManage(User result) {
		if (result != null) {
			// Both uID and areaId must be non-empty; otherwise the result counts as a failure even
			// if other fields are set.
			if (StringUtils.checkStrNotNull(result.uID) && StringUtils.checkStrNotNull(result.areaId)) {
				// 判断当前账户的区域是否与上次登录的区域相同
				String newAreaid = result.areaId;
				// The old area is read before saveUserInfo overwrites area_id; in the other order
				// the comparison would always match.
				String oldArea = appPrefer.getString("area_id", null);
				saveUserInfo(result);

				// When opened with "jump", an unchanged area just finishes back to the caller and
				// a changed one opens PlatHomeActivity; a normal launch always goes to
				// AreaSelectActivity with id, area and name.
				if (jump != null && !"".equals(jump)) {

					if (oldArea != null && oldArea.equals(newAreaid)) {
						finish();

					} else {
						Intent intent = new Intent(this, PlatHomeActivity.class);
						startActivityForResult(intent, 1);
						finish();
					}

				} else {
					Intent intent = new Intent(this, AreaSelectActivity.class);
					intent.putExtra("user_id", result.uID);
					intent.putExtra("area_id", result.areaId);
					intent.putExtra("user_name", result.name);
					startActivity(intent);
					finish();
				}
			} else {
				// A failed result shows the server's reason if it has one, else the generic
				// network-failure tip, which is also used for a null result.
				JETLog.d(tag, "err_code=" + result.errCode + ",err_reason="
						+ result.erReason);
				if (result.erReason != null) {
					JETApplication.getInstance().showTips(
							R.drawable.alert_warning, result.erReason);
				} else {
					JETApplication.getInstance().showTips(
							R.drawable.alert_warning, "网络异常登录失败");
				}
			}
		} else {
			JETApplication.getInstance().showTips(R.drawable.alert_warning,
					"网络异常登录失败");
		}
	}

	/**
	 * 检查用户账户，密码是否为空
	 */
	private boolean checkInputs() {
		// Returns true only when both fields are non-empty, with a toast naming the first empty
		// one; text is not trimmed, so spaces alone pass.
		boolean hasInputs = false;
		if (actvAccount.getText() != null && etPassword.getText() != null) {
			String account = actvAccount.getText().toString();
			String pwd = etPassword.getText().toString();

			if (TextUtils.isEmpty(account)) {
				Toast.makeText(this, "请输入账户", 1).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入密码", 1).show();
			} else {
				hasInputs = true;
			}
		}
		return hasInputs;
	}

	private void setupView() {
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		actvAccount = (AutoCompleteTextView) findViewById(R.id.actv_account);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		ivDeluID = (ImageView) findViewById(R.id.iv_deluid);
		tvForgetPswd = (TextView) findViewById(R.id.tv_forgetpswd);
		tvRegist = (TextView) findViewById(R.id.tv_regist);
		qqLogin = (ImageView) findViewById(R.id.iv_qqlogin);
		sinaLogin = (ImageView) findViewById(R.id.iv_sinalogin);
		progressDlg = new LoadingDialog(this, "正在登录...");
		// appPrefer is assigned here, which is why readPrefer may only run after setupView.
		appPrefer = PreferenceManager.getDefaultSharedPreferences(this);
	}

	private void addListener() {
		ivDeluID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actvAccount.setText("");
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before validation, so it closes even when a toast reports
				// an empty field.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (checkInputs())
					beginLogin();
			}
		});

		tvForgetPswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent modifyPswdIntent = new Intent(LoginActivity.this,
						ForgetPswdActivity.class);
				// Request codes 3 and 4 are matched in onActivityResult, together with result code
				// 8, to log in with the account the screen returns.
				startActivityForResult(modifyPswdIntent, 3);
			}
		});
		tvRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registIntent = new Intent(LoginActivity.this,
						RegistActivity.class);
				startActivityForResult(registIntent, 4);
			}
		});

		qqLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// source is later passed to DataService as the login type and tells
				// onActivityResult to fetch the QQ profile.
				qqLoginOnClick();
				source = "qq";

			}
		});

		sinaLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the pending login as Weibo, the source value sent with the later
				// validation.
				mWeiboAuth.anthorize(new AuthListener());
				source = "weibo";
			}
		});

		actvAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is shown only while the account text has non-blank content.
				String tmpAcct = actvAccount.getText().toString();
				if (tmpAcct == null || tmpAcct.trim().equals("")) {
					ivDeluID.setVisibility(View.GONE);
				} else {
					ivDeluID.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		actvAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always hides the clear button; gaining it repeats the blank check
				// from the text watcher.
				if (hasFocus) {
					String tmpAcct = actvAccount.getText()
							.toString();
					if (tmpAcct == null || tmpAcct.trim().equals("")) {
						ivDeluID.setVisibility(View.GONE);
					} else {
						ivDeluID.setVisibility(View.VISIBLE);
					}
				} else {
					ivDeluID.setVisibility(View.GONE);
				}
			}
		});

	}

	private void saveUserInfo(User result) {
		// The password comes from the input field, not from the User, and commit writes
		// synchronously. readPrefer reads user_name and password back, and userLogingManage reads
		// area_id.
		appPrefer.edit()
				.putString("password", etPassword.getText().toString())
				.putString("user_id", result.uID)
				.putString("area_id", result.areaId)
				.putString("nickname", result.nickName)
				.putString("portrait", result.portrait)
				.putString("sex", result.sex)
				.putBoolean("isthirduser", result.isthirduser)
				.putString("user_name", result.name)
				.putString("area_name", result.areaName).commit();
	}

	private void setQQUserInfo(QQUserInfo info) {
		// Only applies when a validation result is waiting; gender "男" maps to "1" and anything
		// else, null included, to "2".
		if (info != null && validateResult != null) {
			validateResult.nickName = info.nickname;
			validateResult.portrait = info.figureurl_qq_1;
			validateResult.sex = ("男".equals(info.gender)) ? "1" : "2";
			validateResult.isthirduser = true;
		}
	}

	/**
	 * 将获取的数据自动登录
	 * 
	 * @param data
	 */

	private void autoLogin(Intent data) {
		// Uses the account and password that the forget-password or register screen returned; both
		// must be non-blank before login starts.
		String tmpUserName = data.getStringExtra("user_name");
		String tmpPassword = data.getStringExtra("password");
		if (tmpUserName != null && !tmpUserName.trim().equals("")
				&& tmpPassword != null && !tmpPassword.trim().equals("")) {
			actvAccount.setText(tmpUserName);
			etPassword.setText(tmpPassword);
			beginLogin();
		}
	}

	private void autoLogin(String username, String password) {
		if (username != null && !username.trim().equals("") && password != null
				&& !password.trim().equals("")) {
			// Null checks let this run even if the views are not yet bound.
			if (actvAccount != null)
				actvAccount.setText(username);
			if (etPassword != null)
				etPassword.setText(password);
			beginLogin();
		}
	}

	protected void beginLogin() {
		// With no network nothing is started here; the network helper alone decides this.
		if (check.isNetworkAvailable()) {
			String account = actvAccount.getText().toString();
			String pwd = etPassword.getText().toString();
			// Captures the field values on the main thread, since the task reads only its own
			// copies.
			new NormalLoginTask(account, pwd).execute();
		}
	}

	private class NormalLoginTask extends AsyncTask<Void, Void, User> {
		private String account;
		private String pwd;

		public NormalLoginTask(String account, String pwd) {
			this.account = account;
			this.pwd = pwd;
		}

		@Override
		protected void onPreExecute() {
			progressDlg.show();
		}

		@Override
		protected User doInBackground(Void... params) {
			// Runs the blocking UserService call off the main thread; its User goes to
			// onPostExecute on the main thread.
			return userService.Login(account, pwd);
		}

		@Override
		protected void onPostExecute(User result) {
			// The dialog is dismissed before handling the result, so navigation or tips follow a
			// closed dialog.
			progressDlg.dismiss();
			onFinishNormalLogin(result);
		}
	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {

			// 从 Bundle 中解析 Token
			authAccToken = Oauth2AccessToken.parseAccessToken(values);
			// With a valid session the token is saved, its uid and token become openId and
			// accessToken, and validation runs with what 2, which finishes without a profile
			// fetch.
			if (authAccToken.isSessionValid()) {
				updateTokenView(false);
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(LoginActivity.this,
						authAccToken);
				openId = authAccToken.getUid();
				accessToken = authAccToken.getToken();
				if (authAccToken.isSessionValid()) {
					validateThirdLogin(2);
				}
				Toast.makeText(LoginActivity.this, "认证成功", 0).show();
			} else {
				// On an invalid session, any "code" value returned is added to the failure
				// message.
				String code = values.getString("code");
				values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this,
					R.string.weibosdk_demo_toast_auth_canceled,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	private void updateTokenView(boolean hasExisted) {
		// getExpiresTime is in milliseconds, formatted here as a local date and time for the
		// message.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date(authAccToken.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
		Toast.makeText(this, authAccToken.getToken(), 300).show();
		String message = String.format(format, authAccToken.getToken(), date);
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed)
					+ "\n" + message;
		}
		Toast.makeText(this, message, 300).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		JETLog.d(tag, "requestCode=" + requestCode + ",resultCode="
				+ resultCode);
		// 找回密码或注册成功后用返回的账户自动登录
		if ((requestCode == 3 || requestCode == 4)
				&& resultCode == 8) {

			autoLogin(data);
			return;
		}
		if (mTencent != null) {
			// When the QQ SDK does not consume the result, request 1000 uploads the returned
			// picture and request 2 sets it as avatar.
			if (!mTencent.onActivityResult(requestCode, resultCode, data)) {
				if (data != null) {

					if (requestCode == 1000) {
						doUploadPic(data.getData());
					} else if (requestCode == 2) {
						doSetAvatar(data.getData());
					}
				}
			}

			// While source is "qq", every activity result refreshes the token and fetches the
			// profile, which ends with message 3.
			if ("qq".equals(source)) {
				accessToken = mTencent.getAccessToken();
				getQQUserInfo();
			}
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// The response is cast to JSONObject and handed to onFinishQQLogin; this listener is
			// also used for avatar and re-auth calls, so their replies take the same path. Errors
			// and cancels are ignored.
			onFinishQQLogin((JSONObject) response);
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}

	}

	private QQUserInfo parseQQUserInfo(JSONObject jsonObj) {
		QQUserInfo result = null;
		// Gson maps JSON fields onto QQUserInfo by name; any parse exception is logged and null is
		// returned.
		Gson gson = new Gson();
		try {
			result = gson.fromJson(jsonObj.toString(), QQUserInfo.class);
		} catch (Exception e) {
			JETLog.d(tag, "parseQQUserInfo failed:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	private void onFinishQQLogin(JSONObject response) {
		try {
			if (response != null) {
				// A missing "ret" throws JSONException, which is caught and printed. Zero starts
				// validation with what 1; the listed error values show a toast; other values are
				// ignored.
				int ret = response.getInt("ret");
				if (ret == 0) {
					accessToken = mTencent.getAccessToken();
					openId = mTencent.getOpenId();
					validateThirdLogin(1); // 验证第三方用户

				} else if (ret == -30001) { // 网络抖动
					Toast.makeText(LoginActivity.this, "用户未对应用进行授权", 1).show();
					JETLog.d(tag, "qq login error for network shake");
				} else if (ret == 10030) {
					Toast.makeText(LoginActivity.this, "用户未对应用进行授权", 1)
							.show();
				} else if (ret == 100014) { // 令牌过期
					Toast.makeText(LoginActivity.this, "access_token过期", 1)
							.show();
				} else if (ret == 100015) {
					Toast.makeText(LoginActivity.this, "access_token失效", 1)
							.show();
				} else if (ret == 100016) {
					Toast.makeText(LoginActivity.this, "access_token校验失败", 1)
							.show();
				}
			} else {
				Toast.makeText(LoginActivity.this, "登录未知异常", 1).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getQQUserInfo() {
		// Every callback path, including error and cancel, posts message 3, so a waiting
		// validation result is always finished, with or without profile fields.
		UserInfo info = new UserInfo(this, mTencent.getQQToken());
		info.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JETLog.d(tag, "getUserInfo onComplete,response:" + response);
				if (response != null) {
					try {
						QQUserInfo info = parseQQUserInfo((JSONObject) response);
						if (info != null) {
							setQQUserInfo(info);
						} else {
							JETLog.d(tag, "getUserInfo return null" + response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					JETLog.d(tag, "getUserInfo failed:" + response);
				}
				Message msg = thirdLoginHdler.obtainMessage(3);
				thirdLoginHdler.sendMessage(msg);
			}

			@Override
			public void onError(UiError error) {
				JETLog.d(tag, "getUserInfo onError");
				if (error != null)
					JETLog.d(tag, "onError detail:" + error.errorMessage);

				Message msg = thirdLoginHdler.obtainMessage(3);
				thirdLoginHdler.sendMessage(msg);
			}

			@Override
			public void onCancel() {
				JETLog.d(tag, "getUserInfo onCancel");
				Message msg = thirdLoginHdler.obtainMessage(3);
				thirdLoginHdler.sendMessage(msg);
			}

		});

	}

	private void validateThirdLogin(final int what) {

		// Without an openId no request is made and no message is posted.
		if (openId != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The blocking server call runs on a new thread, using the area id held by the
					// application and the current source, openId and token.
					User result = DataService.userThirdPart("3",
							GlobalParam.version,
							((JETApplication) getApplication()).getAreaId(),
							source, openId, accessToken, "1", LoginActivity.this);
					Message message = thirdLoginHdler.obtainMessage();
					// The result is stored before sending the message, so the handler sees it when
					// the message arrives; what carries 1 for QQ or 2 for Weibo.
					validateResult = result;
					message.what = what;
					thirdLoginHdler.sendMessage(message);

				}
			}).start();
		}
	}

	// --------------QQ登录----start-----------//
	private void qqLoginOnClick() {
		if (mTencent != null) {
			// An existing session is logged out first, so each click starts a new QQ authorization
			// rather than reusing the old one.
			if (mTencent.isSessionValid()) {
				mTencent.logout(this);
			}
			mTencent
					.login(this,
							"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,"
									+ "add_share,add_topic,list_album,upload_pic,add_album,set_user_face,"
									+ "get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
							new BaseUiListener());
		}
	}

	private void doSetAvatar(Uri uri) {
		Bundle bundle = new Bundle();

		// The picture is passed as its URI string under the "picture" key.
		bundle.putString("picture", uri.toString());

		mTencent.setAvatar(LoginActivity.this, bundle, new BaseUiListener(),
				2130968599, 2130968600);
	}

	private void doUploadPic(Uri uri) {
		// Upload runs only with a valid session and an openId.
		if (!ready())
			return;

		Bundle params = new Bundle();
		byte[] buff = null;
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;

			// Copies the whole stream into memory in 1024-byte chunks before adding it to the
			// request.
			while (-1 != (len = is.read(buffer))) {
				outSteam.write(buffer, 0, len);
			}

			outSteam.close();
			is.close();
			buff = outSteam.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		params.putByteArray("picture", buff);
		params.putString("photodesc", "QQ登陆SDK：UploadPic测试" + new Date());
		params.putString("title",
				"QQ登陆SDK：UploadPic测试" + System.currentTimeMillis() + ".png");
		params.putString("x", "0-360");
		params.putString("y", "0-360");
		mTencent.requestAsync("photo/upload_pic", params, "post",
				new BaseApiListener("upload_pic", true), null);
	}

	private boolean ready() {
		// Both a valid session and an openId are needed; otherwise a toast asks the user to log in
		// first.
		boolean hasLogined = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null;
		if (!hasLogined) {
			Toast.makeText(this, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		}
		return hasLogined;
	}

	// QQ网络请求回调
	private class BaseApiListener implements IRequestListener {
		/**
		 * Scope and re-auth flag set by the constructor; they decide whether, and for what scope,
		 * doComplete asks for authorization again.
		 */
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(final JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject response) {
			try {
				int ret = response.getInt("ret");
				// Only when ret is 100030 and re-auth was requested does it re-authorize;
				// runOnUiThread is used because this callback may arrive off the main thread.
				if (ret == 100030 && mNeedReAuth) {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							mTencent.reAuth(LoginActivity.this, mScope,
									new BaseUiListener());
						}
					};
					runOnUiThread(r);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("apitest", response.toString());
			}
		}

		/**
		 * Transport and parse errors from the request are all ignored.
		 */
		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException arg0) {

		}

		@Override
		public void onConnectTimeoutException(
				ConnectTimeoutException arg0) {

		}

		@Override
		public void onIOException(IOException arg0) {

		}

		@Override
		public void onJSONException(JSONException arg0) {

		}

		@Override
		public void onMalformedURLException(MalformedURLException arg0) {

		}

		@Override
		public void onNetworkUnavailableException(
				HttpUtils.NetworkUnavailableException arg0) {

		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0) {

		}

		@Override
		public void onUnknowException(Exception arg0) {

		}

	}

	// --------------QQ登录----end-----------//

	private void onFinishNormalLogin(User result) {
		// Password-login users are marked as not third-party before the shared save and navigate
		// step; a null result passes through and shows the network-failure tip.
		if (result != null) {
			result.isthirduser = false;
		}
		userLogingManage(result);
	}

}
