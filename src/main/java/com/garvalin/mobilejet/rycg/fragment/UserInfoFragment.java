/*
 * Shows the signed-in user's profile and lets them edit the portrait, nickname and sex.
 * onCreateView branches on isThirdLogUser. Third-party users get a read-only header filled from
 * BaseFragment getters, plus an async fetch of the default delivery address. Other users get edit
 * listeners, and GetUserAllInfoTask loads the full profile into the views through onLoadFinish.
 * Each edit runs UpdUserTask, and a successful result reaches onFinishMoidfy. That method updates
 * the shared preferences and the fragment tagged "more".
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.AllUserInfo;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.User;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.rycg.activity.PictureCutActivity;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.AppContext;
import com.garvalin.mobilejet.utils.FileUtils;
import com.garvalin.mobilejet.utils.HttpReqHelper;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.widget.WiperSwitch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.platformtools.BackwardSupportUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 用户信息界面（用来修改个人信息）
 * 
 */
public class UserInfoFragment extends BaseFragment {
	/**
	 * Shared portrait file path: it is passed to PictureCutActivity as "imagePath", uploaded by
	 * UpdUserTask and re-read by onFinishMoidfy; GetUserAllInfoTask saves bitmaps under the same
	 * file name "temp_upload_portrait.jpeg".
	 */
	public static final String TEMP_UPLOAD_IMAGE_PATH = AppContext.TEMP_FILE
			+ "temp_upload_portrait.jpeg";
	/**
	 * Built in onCreate from the default portrait drawable and passed to every
	 * imageLoader.displayImage call in displayPortrait.
	 */
	private DisplayImageOptions options;

	private TextView title; // 标题
	private Button btnBack; // 返回按钮
	private ImageView ivPortrait; // 头像显示
	private ImageView btnEditPortrait; // 修改头像入口
	private TextView tvNickName; // 用户昵称
	private ImageView btnEditNickName; // 修改昵称的按钮(点击后会弹出提示框)
	private WiperSwitch wsBtnSex; // 性别选择视图
	private TextView tvUserName; // 用户名显示
	private TextView tvEmail; // 电子邮箱显示
	private TextView tvTel; // 电话显示
	private TextView tvPhone; // 手机显示
	private TextView tvName; // 姓名显示
	private TextView tvCommunity; // 小区显示
	private TextView tvDeliveryPhone; // 联系方式显示(默认联系人的)
	private TextView tvAddress; // 联系地址显示(默认联系人的)
	private ImageView ivChangePswd; // 修改密码显示

	private AlertDialog nickNameModifyDlg; // 昵称修改的提示框
	private EditText etNickName; // 昵称编辑框
	private Button btnCancelNickName; // 取消按钮
	private Button btnOkNickName; // 确定按钮

	/**
	 * Read once in onCreateView; it is the first argument of every UpdUserTask and of the
	 * default-address task.
	 */
	private String userid;
	private SharedPreferences appPrefer;
	/**
	 * Assigned only in initUserBasicInfo, so it stays null on the non-third-party path, where it
	 * is never executed.
	 */
	private SimpleAsyncTask getDeliveryTask;
	/**
	 * "1" when the switch is checked and "2" otherwise; set by the switch listener just before it
	 * is sent as the sex parameter.
	 */
	private String sexValue; // 性别的值

	/** 日志标识 */
	private String tag = UserInfoFragment.class.getSimpleName();

	private ImageLoader imageLoader;

	/**
	 * Runs before onCreateView, so the preferences, image loader and options already exist when
	 * the views are filled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appPrefer = PreferenceManager.getDefaultSharedPreferences(getActivity());
		imageLoader = ImageLoader.getInstance();
		options = InitImageviewConfig
				.getImageOptions(R.drawable.default_user_portrait);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/** 隐藏底部的选项卡 */
		this.hideTabSpec();
		this.userid = this.getUserId();
		View view = inflater.inflate(R.layout.fg_rycg_information, null);
		title = (TextView) view.findViewById(R.id.activity_title);
		title.setText(this.getResources().getString(R.string.str_fg_title1));
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		ivPortrait = (ImageView) view.findViewById(R.id.ivPortrait);
		btnEditPortrait = (ImageView) view.findViewById(R.id.btnEditPortrait);
		tvNickName = (TextView) view.findViewById(R.id.tvNickName);
		btnEditNickName = (ImageView) view.findViewById(R.id.btnEditNickName);
		wsBtnSex = (WiperSwitch) view.findViewById(R.id.btnEditSex);
		tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		tvEmail = (TextView) view.findViewById(R.id.tvUserPhone);
		tvTel = (TextView) view.findViewById(R.id.tvUserTel);
		tvPhone = (TextView) view.findViewById(R.id.tvMobile);
		tvName = (TextView) view.findViewById(R.id.tvUserTrueName);
		tvCommunity = (TextView) view.findViewById(R.id.tvCommunity);
		tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		tvDeliveryPhone = (TextView) view.findViewById(R.id.tvDeliveryMobile);
		ivChangePswd = (ImageView) view.findViewById(R.id.ivChangePswd);

		// The nickname dialog is built once per view creation and reused; its OK and Cancel
		// buttons are wired only in addListener, so on the third-party path they do nothing.
		View nickNameView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_modify_nickname, null);
		etNickName = (EditText) nickNameView.findViewById(R.id.etNickName);
		btnCancelNickName = (Button) nickNameView
				.findViewById(R.id.btnCancelNickName);
		btnOkNickName = (Button) nickNameView.findViewById(R.id.btnOkNickName);
		nickNameModifyDlg = new AlertDialog.Builder(getActivity()).create();
		nickNameModifyDlg.setTitle("编辑昵称");
		nickNameModifyDlg.setView(nickNameView, 0, 0, 0, 0);
		nickNameModifyDlg.setCanceledOnTouchOutside(true);

		LinearLayout llSecondInfo = (LinearLayout) view
				.findViewById(R.id.llSecondInfo);
		LinearLayout llFourthInfo = (LinearLayout) view
				.findViewById(R.id.llFourthInfo);

		// Third-party users see only portrait, nickname and sex, all read-only; initUserBasicInfo
		// must run before executeAsyncTask because it is what creates getDeliveryTask.
		if (this.isThirdLogUser()) { // 如果的第三方登录的用户
			llSecondInfo.setVisibility(View.GONE);
			llFourthInfo.setVisibility(View.GONE);
			btnEditPortrait.setVisibility(View.GONE);
			btnEditNickName.setVisibility(View.GONE);
			// 初始化用户的基本信息
			this.initUserBasicInfo();
			// 將性別設置不可設置
			wsBtnSex.setEnabled(false);
			wsBtnSex.setClickable(false);
			this.setBtnBackListener();

			// 获取用户的默认收货地址
			this.executeAsyncTask(getDeliveryTask, userid);
		} else {
			// The "" argument is ignored: the task reads the user id from GlobalParam, and the
			// delivery fields arrive with the full profile instead of from getDeliveryTask.
			this.addListener();
			llSecondInfo.setVisibility(View.VISIBLE);
			llFourthInfo.setVisibility(View.VISIBLE);
			// 获取用户所有的信息
			new GetUserAllInfoTask().execute("");
		}
		return view;
	}

	/**
	 * 加载该页面，先加载第三方登录用户的基本信息<br>
	 * 基本信息包括:头像、昵称、性别
	 */
	private void initUserBasicInfo() {
		// 获取头像
		String userPortrait = this.getUserPortrait();
		// A null or whitespace-only portrait leaves the view as inflated; displayPortrait repeats
		// the same check.
		if (userPortrait != null && !"".equals(userPortrait.trim())) {
			this.displayPortrait(userPortrait);
		}
		// 设置用户昵称
		String userNickName = this.getUserNickName();
		if (userNickName != null) {
			tvNickName.setText(userNickName);
		}
		// 设置用户性别
		String userSex = this.getUserSex();
		if (userSex != null) {
			// "1" checks the switch and any other non-null code unchecks it, unlike onLoadFinish,
			// where unknown codes check it.
			wsBtnSex.setChecked("1".equals(userSex));
		}
		/** 配置获取默认地址的异步任务 */
		getDeliveryTask = new SimpleAsyncTask<DeliveryInfo>() {

			@Override
			public DeliveryInfo doInBackground(String... params) {
				return DataService.getDeliveryInfo(params[0], getActivity());
			}

			@Override
			public void onPrepareLoad(String... params) {
				UserInfoFragment.this.showProgressDialog();
			}

			@Override
			public void onFinishLoad(DeliveryInfo result) {
				UserInfoFragment.this.dismissProgressDialog();
				// 获取收货地址完成之后的工作
				UserInfoFragment.this.onFinishGetDelivery(result);
			}
		};
	}

	/**
	 * 显示头像
	 */
	private void displayPortrait(String portrait) {
		// Null or blank URLs start no load, so ivPortrait keeps its current image.
		if (portrait != null && !"".equals(portrait.trim())) {
			imageLoader.displayImage(portrait, ivPortrait, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// After a load completes, the bitmap is replaced by its rounded
							// version; if toRoundBitmap returns null, ivPortrait is left as the
							// loader set it.
							Bitmap roundBitmap = FileUtils.toRoundBitmap(
									loadedImage);

							if (roundBitmap != null) {
								ivPortrait.setImageDrawable(new BitmapDrawable(
										roundBitmap));
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
	}

	/**
	 * Fetches the full profile and, as a side effect, saves a portrait bitmap under
	 * "temp_upload_portrait.jpeg". The bitmap is the remote portrait when its URL is non-blank and
	 * not the text "null", and otherwise the bundled default. Save failures are only logged, and
	 * the fetched result is returned unchanged, including null.
	 */
	private class GetUserAllInfoTask extends AsyncTask<String, Void, AllUserInfo> {
		@Override
		protected void onPreExecute() {
			UserInfoFragment.this.showProgressDialog();
		}

		@Override
		protected AllUserInfo doInBackground(String... params) {
			// The id comes from GlobalParam here, not from the userid field.
			String uid = GlobalParam.getInstace().getUserId(getActivity());
			AllUserInfo user = DataService.getUserAllInfo(uid, getActivity());
			if (user != null && user.getUser() != null) {
				User userDetail = user.getUser();
				if (userDetail != null
						&& userDetail.portrait != null
						&& !"".equals(userDetail.portrait.trim())
						&& !"null".equalsIgnoreCase(userDetail.portrait
								.trim())) {
					// Downloads synchronously, which is acceptable only because doInBackground
					// runs off the UI thread.
					Bitmap bm = BackwardSupportUtil.BitmapFactory
							.getBitmapFromURL(userDetail.portrait);
					if (!FileUtils.saveBmpToSd(bm,
							"temp_upload_portrait.jpeg")) {
						JETLog.d(tag, "保存图片失败");
					}
				} else {
					Bitmap imgBm = BitmapFactory.decodeResource(
							getResources(), R.drawable.default_user_portrait);
					if (!FileUtils.saveBmpToSd(imgBm,
							"temp_upload_portrait.jpeg")) {
						JETLog.d(tag, "保存图片失败");
					}
				}
			} else {
				Bitmap imgBm = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_user_portrait);
				if (!FileUtils.saveBmpToSd(imgBm,
						"temp_upload_portrait.jpeg")) {
					JETLog.d(tag, "保存图片失败");
				}
			}
			// A null result still reaches onPostExecute, which dismisses the dialog; onLoadFinish
			// then changes nothing.
			return user;
		}

		@Override
		protected void onPostExecute(AllUserInfo result) {
			UserInfoFragment.this.dismissProgressDialog();
			UserInfoFragment.this.onLoadFinish(result);
		}
	}

	/**
	 * Each field is written only when the server value is non-null, so missing values keep the
	 * layout's text.
	 */
	private void onLoadFinish(AllUserInfo user) {
		if (user != null) {
			/** 用户基本信息 */
			User userDetail = user.getUser();
			if (userDetail != null) {
				if (userDetail.portrait != null
						&& !"".equals(userDetail.portrait.trim())) {
					this.displayPortrait(userDetail.portrait); // 显示头像
				}
				// A nickname of null, blank or the text "null" (any case) shows as empty rather
				// than being displayed literally.
				if (userDetail.nickName != null
						&& !"null".equalsIgnoreCase(userDetail.nickName.trim())
						&& !"".equalsIgnoreCase(userDetail.nickName.trim())) {
					tvNickName.setText(userDetail.nickName); // 显示昵称
				} else {
					tvNickName.setText("");
				}

				// Example mapping: "1" checks the switch, "2" unchecks it, and any other code such
				// as "0" checks it; a null sex leaves the switch unchanged.
				if (userDetail.sex != null) {
					if (userDetail.sex.equals("1")) { // 男性
						wsBtnSex.setChecked(true);
					} else if (userDetail.sex.equals("2")) { // 女性
						wsBtnSex.setChecked(false);
					} else {
						wsBtnSex.setChecked(true);
					}
				}
				if (userDetail.name != null) {
					tvUserName.setText(userDetail.name); // 显示用户名
				}
				if (userDetail.email != null) {
					tvEmail.setText(userDetail.email); // 显示电子邮件
				}
				if (userDetail.homePhone != null) {
					tvTel.setText(userDetail.homePhone); // 显示电话
				}
				if (userDetail.phoneNumber != null) {
					tvPhone.setText(userDetail.phoneNumber); // 显示手机
				}
			}
			/** 默认收货人 */
			DeliveryInfo delivery = user.getDeliveryInfo();
			if (delivery != null) {
				if (delivery.getConsignee() != null) {
					tvName.setText(delivery.getConsignee()); // 显示收货人
				}
				if (delivery.getDistrict() != null) {
					tvCommunity.setText(delivery.getDistrict()); // 显示小区
				}
				if (delivery.getMobile() != null) {
					tvDeliveryPhone.setText(delivery.getMobile()); // 显示联系人的联系方式
				}
				if (delivery.getAddress() != null) {
					tvAddress.setText(delivery.getAddress()); // 显示联系人的联系地址
				}
			}
		}
	}

	/** 获取默认地址完成之后的工作 */
	private void onFinishGetDelivery(DeliveryInfo result) {
		if (result != null) {
			if (result.getConsignee() != null) {
				tvName.setText(result.getConsignee());
			}
			if (result.getMobile() != null) {
				tvDeliveryPhone.setText(result.getMobile());
			}
			if (result.getDistrict() != null) {
				tvCommunity.setText(result.getDistrict());
			}
			if (result.getAddress() != null) {
				tvAddress.setText(result.getAddress());
			}
		}
	}

	/** 设置返回按钮的监听事件 */
	private void setBtnBackListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				String parentTag = getParentFgTag();
				Fragment parentFg = fm.findFragmentByTag(parentTag);
				FragmentTransaction bt = fm.beginTransaction();
				bt.show(parentFg);
				bt.remove(UserInfoFragment.this).commit();
				GlobalParam.getInstace().fragmentTagLst
						.remove("information");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 4 is the request code used when opening PictureCutActivity; only resultCode 1 triggers
		// an upload. A non-null fourth parameter selects the file-upload branch of UpdUserTask.
		if (requestCode == 4 && resultCode == 1) {
			// 更改了头像
			UpdUserTask task = new UpdUserTask(1);
			task.execute(userid, null, null, TEMP_UPLOAD_IMAGE_PATH);
		}
	}

	/** 当修改完成调用该方法 */
	private void onFinishMoidfy(int type, ExeResult result) {
		switch (type) {
		case 1: // 修改头像
			// result.detail is stored as the new "portrait" preference only when non-blank; the
			// local image refresh below runs either way.
			if (result != null && result.detail != null
					&& !"".equals(result.detail.trim())) {
				SharedPreferences.Editor et = appPrefer.edit();
				et.putString("portrait", result.detail)
						.commit();
				// findFragmentByTag returns null when no fragment is tagged "more", hence the null
				// check before notifying it.
				Message_Fragment fg = (Message_Fragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag(
								"more");
				if (fg != null) {
					fg.reUpdatePortrait();
				}
			}

			// The view is refreshed from the local file that was just uploaded, not from the URL
			// the server returned.
			File tempFile = new File(TEMP_UPLOAD_IMAGE_PATH);
			try {
				if (tempFile.exists()) {
					FileInputStream tempIn = new FileInputStream(tempFile);
					Bitmap tempBm;
					try {
						tempBm = BackwardSupportUtil.BitmapFactory
								.decodeStream(tempIn);
					} finally {
						// Closing in finally releases the stream even if decoding throws.
						tempIn.close();
					}
					if (tempBm != null) {
						Bitmap roundBitmap = FileUtils.toRoundBitmap(tempBm);
						ivPortrait
								.setImageDrawable(new BitmapDrawable(roundBitmap));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2: // 修改昵称
			// The text is read from the dialog at completion time; the dialog is refilled from
			// tvNickName whenever it is reopened.
			tvNickName.setText(etNickName.getText());
			SharedPreferences.Editor et = appPrefer.edit();
			et.putString("nickname",
					etNickName.getText().toString()).commit();

			// 修改此界面的昵称值
			Message_Fragment fg = (Message_Fragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"more");
			if (fg != null) {
				fg.reUpdateNickName();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parameters are ordered as user id, nickname, sex and image path, with null for fields not
	 * being changed. Fewer than four parameters produce a null result, which shows no toast at
	 * all.
	 */
	private class UpdUserTask extends AsyncTask<String, Void, ExeResult> {
		/** 1表示修改头像 2表示修改昵称 3表示修改性别 */
		private int modifyType;

		public UpdUserTask(int type) {
			this.modifyType = type;
		}

		@Override
		protected void onPreExecute() {
			UserInfoFragment.this.showProgressDialog();
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result;
			if (params != null && params.length >= 4) {
				// 没有选择更改头像,一般修改一些文本类型的信息
				if (params[3] == null) {
					result = DataService.modifyUserInfo(params[0], params[1],
							params[2], null, getActivity());
				} else {
					// Existence is checked on TEMP_UPLOAD_IMAGE_PATH while params[3] is uploaded;
					// the only caller passing a path passes that same constant.
					File tmpFile = new File(TEMP_UPLOAD_IMAGE_PATH);
					if (tmpFile != null && tmpFile.exists()) {
						// Takes the text after the last separator, e.g.
						// "/a/b/temp_upload_portrait.jpeg" gives "temp_upload_portrait.jpeg"; with
						// no separator, lastIndexOf is -1 and the whole string is kept.
						String fileName = params[3].substring(params[3]
								.lastIndexOf(File.separator) + 1);
						// Sent as form part "portrait" with MIME type image/jpeg.
						HttpReqHelper.PostFile postFile = new HttpReqHelper.PostFile(
								params[3], fileName, "portrait", "image/jpeg");
						result = DataService.modifyUserInfo(params[0],
								params[1], params[2], postFile, getActivity());
					} else {
						JETLog.d(tag, "上传的图片不存在");
						result = null;
					}
				}
			} else {
				JETLog.d(tag, "params is null or not enough");
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			UserInfoFragment.this.dismissProgressDialog();
			// A null result from a missing file, short parameters or a failed request only
			// dismisses the progress dialog.
			if (result != null) {
				// Only result code "1" counts as success; any other code, including null, shows
				// the failure toast.
				if ("1".equals(result.getResultCode())) { // 成功
					Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_LONG)
							.show();
					// 成功之后所要做的工作
					UserInfoFragment.this.onFinishMoidfy(modifyType, result);
				} else { // 失败
					Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/** 为控件添加监听事件 */
	private void addListener() {
		// 返回按钮
		this.setBtnBackListener();

		// 修改头像
		btnEditPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PictureCutActivity.class);
				intent.putExtra("imagePath",
						TEMP_UPLOAD_IMAGE_PATH);
				// Request code 4 must match the check in onActivityResult.
				startActivityForResult(intent, 4);
			}
		});

		// 修改昵称
		btnEditNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit box is prefilled with the currently shown nickname each time the dialog
				// opens.
				etNickName.setText(tvNickName.getText());
				nickNameModifyDlg.show();
			}
		});

		btnOkNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickNameModifyDlg.dismiss();
				// 点击之后的事件(发送 更新昵称的请求)
				UpdUserTask task = new UpdUserTask(2);
				// The text is sent unvalidated, so an empty nickname is submitted as "".
				task.execute(userid, etNickName.getText().toString(), null, null);
			}
		});

		btnCancelNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickNameModifyDlg.dismiss();
			}
		});

		// 修改性别
		wsBtnSex.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				if (checkState) {
					sexValue = "1"; // 男
				} else {
					sexValue = "2"; // 女
				}
				JETLog.d(tag, "checkState=" + checkState);
				UpdUserTask task = new UpdUserTask(3);
				task.execute(userid, null, sexValue, null);
			}
		});

		// 修改密码
		ivChangePswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only user type 1 can open the password screen; any other type gets
				// popLoginWindow. The transaction hides this fragment, pushes it on the back stack
				// as "information", registers the new tag and adds the password fragment to
				// explore_container.
				if (GlobalParam.getUserType(userid) == 1) {
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction bt = fragmentManager
							.beginTransaction();
					PasswordModifyFragment pswdFg = new PasswordModifyFragment();
					pswdFg.setParentFgTag("information");
					bt.hide(UserInfoFragment.this);
					bt.addToBackStack("information");
					GlobalParam.getInstace().addFgTag(
							"modifyPswdFragment");
					bt.add(R.id.explore_container, pswdFg,
							"modifyPswdFragment").commit();
				} else {
					popLoginWindow();
				}
			}
		});
	}
}
