/*
 * Runs the personal settings menu. onCreate reads the user id from GlobalParam, and the exit
 * button is shown only when that id is non-empty. The information and feedback rows require user
 * type 1, otherwise a login prompt appears. The delivery and service rows always open. Each row
 * adds its child fragment to R.id.three_content, hides this one, records the step on the back
 * stack and registers the child's tag in GlobalParam. Each child is given
 * "personalSettingFragment" as its parent tag so its back button can return here. The exit button
 * clears the stored user id and restarts PlatHomeActivity.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.PlatHomeActivity;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonalSettingFragment extends BaseFragment {
	/**
	 * TextView : 标题
	 */
	private TextView tvTitle;
	/**
	 * Button : 返回按钮
	 */

	private Button btnBack;

	/**
	 * 个人信息
	 */
	private RelativeLayout rlInformation;
	/**
	 * 配送范围
	 */
	private RelativeLayout rlDelivery;
	/**
	 * 服务指南
	 */
	private RelativeLayout rlService;
	/**
	 * 清除缓存
	 */
	private RelativeLayout rlClear;
	/**
	 * 意见反馈
	 */
	private RelativeLayout rlTickling;
	private Button btnExit;
	private GlobalParam globalParam;

	/**
	 * Read in onCreate and re-read only in onActivityResult; null or "" is treated as logged out.
	 */
	private String userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalParam = GlobalParam.getInstace();
		userid = globalParam.getUserId(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.persion_setting_fragment,
				container, false);
		btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) view.findViewById(R.id.jet_tv_title);
		tvTitle.setText(getResources()
				.getString(R.string.str_personal_setting));
		// setTextSize(float) takes scaled pixels, so this is 24sp.
		tvTitle.setTextSize(24);

		rlInformation = (RelativeLayout) view
				.findViewById(R.id.rl_information);
		rlDelivery = (RelativeLayout) view.findViewById(R.id.rl_delivery);
		rlService = (RelativeLayout) view.findViewById(R.id.rl_service);
		rlClear = (RelativeLayout) view.findViewById(R.id.rl_clear);
		rlTickling = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		btnExit = (Button) view.findViewById(R.id.btn_exit);
		addListener();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Uses the cached userid, which reflects a later login only after onActivityResult has
		// refreshed it.
		if (userid == null || "".equals(userid)) {
			btnExit.setVisibility(View.GONE);
		} else {
			btnExit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The id is refreshed for every request code, but the exit button is updated only for
		// request code 1.
		userid = globalParam.getUserId(getActivity());
		if (requestCode == 1) {
			if (userid == null || "".equals(userid)) {
				btnExit.setVisibility(View.GONE);
			} else {
				btnExit.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void addListener() {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				String parentTag = getParentFgTag();
				Fragment parentFg = fm.findFragmentByTag(parentTag);
				FragmentTransaction bt = fm.beginTransaction();
				// Shows the parent and removes this screen in one transaction. Unlike
				// PasswordModifyFragment, the tab bar is always shown again afterwards.
				bt.show(parentFg);
				bt.remove(PersonalSettingFragment.this).commit();
				globalParam.fragmentTagLst.remove("personalSettingFragment");
				showTabSpec();
			}
		});

		rlInformation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 1 opens the screen. Type 2 prompts with GlobalParam's notes text, and any
				// other value gets the generic login prompt. Both non-1 cases pass the type on to
				// popLoginWindow.
				int userType = GlobalParam.getUserType(userid);
				if (userType == 1) { // 已经登陆了，进入个人信息界面
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction bt = fragmentManager
							.beginTransaction();
					UserInfoFragment userinfo = new UserInfoFragment();
					// The parent tag lets UserInfoFragment find this hidden fragment and show it
					// again when it closes.
					userinfo.setParentFgTag("personalSettingFragment");
					bt.hide(PersonalSettingFragment.this);
					// Recording the transaction lets the system back key undo both the hide and
					// the add.
					bt.addToBackStack("personalSettingFragment");
					globalParam.addFgTag("information");
					// "information" is used both as the registered GlobalParam tag and as the
					// fragment tag, so the two must stay equal.
					bt.add(R.id.three_content, userinfo, "information")
							.commit();
				} else {
					String message;
					if (userType == 2) {
						message = globalParam.getIsExpercenNotes();
					} else {
						message = "亲，请先登录！";
					}
					popLoginWindow(message, userType);
				}
			}
		});
		// No login check here; RangeFragment removes the "delivery" tag again when its back button
		// is pressed.
		rlDelivery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction bt = fragmentManager.beginTransaction();
				RangeFragment service = new RangeFragment();
				bt.hide(PersonalSettingFragment.this);
				service.setParentFgTag("personalSettingFragment");
				bt.addToBackStack("personalSettingFragment");
				globalParam.addFgTag("delivery");
				bt.add(R.id.three_content, service, "delivery").commit();
			}
		});

		rlService.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction bt = fragmentManager.beginTransaction();
				ServiceFragment service = new ServiceFragment();
				bt.hide(PersonalSettingFragment.this);
				service.setParentFgTag("personalSettingFragment");
				bt.addToBackStack("personalSettingFragment");
				globalParam.addFgTag("service");
				bt.add(R.id.three_content, service, "service").commit();
			}
		});
		rlClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.cleacache, null);
				Builder builder = new Builder(getActivity());
				final AlertDialog dialog = builder.create();
				// Zero spacing lets the custom cleacache layout fill the dialog.
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
				Button cleancache = (Button) view.findViewById(R.id.cleancancle);
				Button cancle = (Button) view.findViewById(R.id.cacheupdatacancle);
				cleancache.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears both ImageLoader's memory cache and its disc cache; the cancel
						// button only dismisses the dialog.
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiscCache();
						dialog.dismiss();
					}
				});
				cancle.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		rlTickling.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int userType = GlobalParam.getUserType(userid);
				if (userType == 1) { // 已经登陆了，进入意见反馈界面
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction bt = fragmentManager
							.beginTransaction();
					FeedbackFragment ticklingFg = new FeedbackFragment();
					bt.hide(PersonalSettingFragment.this);
					ticklingFg.setParentFgTag("personalSettingFragment");
					bt.addToBackStack("personalSettingFragment");
					globalParam.addFgTag("feedbackFragment");
					bt.add(R.id.three_content, ticklingFg, "feedbackFragment")
							.commit();
				} else {
					String message;
					if (userType == 2) {
						message = globalParam.getIsExpercenNotes();
					} else {
						message = "亲，请先登录！";
					}
					popLoginWindow(message, userType);
				}
			}
		});
		btnExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PlatHomeActivity.class);
				// The user id is cleared before PlatHomeActivity starts, and finish() closes the
				// current activity so only the new one remains.
				globalParam.setUserId(null, getActivity());
				startActivity(intent);
				getActivity().finish();
			}
		});
	}
}
