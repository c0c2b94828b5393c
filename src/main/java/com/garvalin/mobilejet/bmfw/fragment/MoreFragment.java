/*
 * Builds the "more" menu screen: most text entries open a detail fragment on top of it in
 * R.id.root_layout, and the clear entry asks for confirmation before emptying the image loader's
 * caches. Every navigation handler follows one pattern: it begins a transaction on the activity's
 * support FragmentManager, gives the new fragment the parent tag "more", hides this fragment,
 * pushes the transaction on the back stack and commits, recording tags in the shared BmfwMemData
 * singleton along the way. onAttach must run before onCreateView because the dialog is built from
 * the saved activity, and addListener runs only after every view is looked up.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 更多界面
 * 
 * 
 */
public class MoreFragment extends BaseFragment {
	/**
	 * Set in onAttach and used as the context for building the cache dialog.
	 */
	private Activity activity;
	private TextView tickling, information, clear, changpassword;
	private TextView about, tvMyCollect,delivery,service;
	private TextView copyright_statement;
	/**
	 * Confirmation dialog for clearing caches, built once per view creation and shared by the
	 * clear entry and its two buttons.
	 */
	private AlertDialog cleanDlg;
	private ImageButton search;
	private Button btnOkClean, btnCancelClean;
	/**
	 * Support FragmentManager of the host activity, shared by every navigation handler.
	 */
	private FragmentManager fm;
	private TextView tvTitle;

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
		// attachToRoot is false so the container adds the view itself when the fragment is placed.
		View view = inflater.inflate(R.layout.lyt_more, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		
		tvMyCollect = (TextView) view.findViewById(R.id.tv_collection);
		about = (TextView) view.findViewById(R.id.about);
		tickling = (TextView) view.findViewById(R.id.tickling);
		delivery = (TextView)view.findViewById(R.id.delivery_scope);
		search = (ImageButton) view.findViewById(R.id.ibtn_search);
		search.setVisibility(View.INVISIBLE);
		service = (TextView)view.findViewById(R.id.after_service);
		copyright_statement = (TextView) view
				.findViewById(R.id.versions_declare);
		information = (TextView) view.findViewById(R.id.information);
		clear = (TextView) view.findViewById(R.id.clear_cache);
		changpassword = (TextView) view.findViewById(R.id.change_password);
		
		tvTitle.setText("更多");
		// getActivity() is non-null here because the fragment is attached; caching the manager
		// spares each click handler the lookup.
		fm = getActivity().getSupportFragmentManager();
		// The dialog content has no parent view yet, so it is inflated with a null root and then
		// handed to the dialog.
		View cleanCacheView = inflater.inflate(R.layout.mdlg_clean_cache, null);
		btnCancelClean = (Button) cleanCacheView
				.findViewById(R.id.btnCancel_clean);
		btnOkClean = (Button) cleanCacheView.findViewById(R.id.btnOk_clean);
		cleanDlg = new AlertDialog.Builder(activity).create();
		// Zero spacing on all four sides lets the custom layout fill the dialog without the
		// default padding.
		cleanDlg.setView(cleanCacheView, 0, 0, 0, 0);
		// Touches outside do not dismiss it, so the dialog closes through its own buttons or the
		// back key.
		cleanDlg.setCanceledOnTouchOutside(false);
		// Runs last because the handlers reference the views and dialog buttons assigned above.
		addListener();
		return view;
	}

	/**
	 * 初始化按键监听器
	 */
	public void addListener() {
		tvMyCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entries that need an account are gated by checkHasLogin; when it returns false
				// nothing is opened.
				if(checkHasLogin()){
				BmfwMemData.getInstance().addFgTag("mycollect");
				FragmentTransaction bt = fm.beginTransaction();
				MyCollectFragment aboutFg = new MyCollectFragment();
				aboutFg.setParentFgTag("more");
				// Hiding rather than removing keeps this fragment's state, and because the hide
				// and the add share one back-stack entry named "more", popping it removes the
				// child and shows this screen again.
				bt.hide(MoreFragment.this);
				bt.addToBackStack("more");
				BmfwMemData.getInstance().addFgTag("more");
				BmfwMemData.getInstance().addFgTag("mycollect");
				bt.add(R.id.root_layout, aboutFg, "mycollect").commit();
				}
			}
		});

		// Open without a login check, like the delivery scope, after-sale service and version
		// declaration entries.
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BmfwMemData.getInstance().addFgTag("about");
				FragmentTransaction bt = fm.beginTransaction();
				AboutFragment aboutFg = new AboutFragment();
				aboutFg.setParentFgTag("more");
				bt.hide(MoreFragment.this);
				bt.addToBackStack("more");
				BmfwMemData.getInstance().addFgTag("more");
				BmfwMemData.getInstance().addFgTag("about");
				bt.add(R.id.root_layout, aboutFg, "about").commit();
			}
		});

		tickling.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkHasLogin()){
				FragmentTransaction bt = fm.beginTransaction();
				FeedbackFragment ticklingFg = new FeedbackFragment();
				ticklingFg.setParentFgTag("more");
				bt.hide(MoreFragment.this);
				bt.addToBackStack("more");
				BmfwMemData.getInstance().addFgTag("feedbackFragment");
				bt.add(R.id.root_layout, ticklingFg, "feedbackFragment")
						.commit();
				}
			}
		});

		delivery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BmfwMemData.getInstance().addFgTag("deliveryScopeFragment");
				FragmentTransaction bt = fm.beginTransaction();
				DeliverScopeFragment deliveryScopeFg = new DeliverScopeFragment();
				deliveryScopeFg.setParentFgTag("more");
				bt.hide(MoreFragment.this);
				bt.addToBackStack("more");
				bt.add(R.id.root_layout, deliveryScopeFg, "deliveryScopeFragment").commit();
			}
		});
		
		service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BmfwMemData.getInstance().addFgTag("afterServiceFragment");
				FragmentTransaction bt = fm.beginTransaction();
				AfterServiceFragment afterServiceFg = new AfterServiceFragment();
				afterServiceFg.setParentFgTag("more");
				bt.hide(MoreFragment.this);
				bt.addToBackStack("more");
				bt.add(R.id.root_layout, afterServiceFg, "afterServiceFragment").commit();
			}
		});
		
		copyright_statement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction bt = fm.beginTransaction();
				VersionDeclareFragment versionDelcareFg = new VersionDeclareFragment();
				versionDelcareFg.setParentFgTag("more");
				bt.hide(MoreFragment.this);
				bt.addToBackStack("more");
				BmfwMemData.getInstance().addFgTag("versionDeclareFragment");
				bt.add(R.id.root_layout, versionDelcareFg,
						"versionDeclareFragment").commit();
			}
		});

		information.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkHasLogin()){
				BmfwMemData.getInstance().addFgTag("userInfoFragment");
				FragmentTransaction bt = fm.beginTransaction();
				UserInfoFragment userinfoFg = new UserInfoFragment();
				userinfoFg.setParentFgTag("more");
				bt.hide(MoreFragment.this);
				bt.addToBackStack("more");
				bt.add(R.id.root_layout, userinfoFg, "userInfoFragment")
						.commit();
				}

			}
		});

		changpassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkHasLogin()){
				BmfwMemData.getInstance().addFgTag("modifyPswdFragment");
				FragmentTransaction bt = fm.beginTransaction();
				PasswordModifyFragment pswdFg = new PasswordModifyFragment();
				pswdFg.setParentFgTag("more");
				bt.hide(MoreFragment.this);
				bt.addToBackStack("more");
				bt.add(R.id.root_layout, pswdFg, "modifyPswdFragment").commit();
				}
			}
		});

		// 清除缓存界面点取消
		btnCancelClean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking isShowing avoids dismissing a dialog that is already closed.
				if (cleanDlg.isShowing()) {
					cleanDlg.dismiss();
				}
			}
		});

		// 清除缓存界面点确认
		btnOkClean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Caches are cleared only while the dialog is showing, so a press arriving after
				// dismissal does nothing.
				if (cleanDlg.isShowing()) {
					cleanDlg.dismiss();
					// Empties both the disk cache and the in-memory cache of the shared
					// ImageLoader, so images are loaded from their source again when next
					// displayed.
					ImageLoader.getInstance().clearDiscCache();
					ImageLoader.getInstance().clearMemoryCache();
				}
			}
		});

		// 显示清除缓存的提示框
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against calling show twice when the entry is tapped repeatedly.
				if (!cleanDlg.isShowing()) {
					cleanDlg.show();
				}
			}
		});

	}
}
