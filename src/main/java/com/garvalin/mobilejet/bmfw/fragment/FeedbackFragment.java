/*
 * Shows a feedback form and sends the entered text for the current user in the background.
 * Submitting hides the keyboard, rejects blank text, then runs TicklingTask, which calls
 * DataService.feedBack off the UI thread. On result code "1" it shows a toast and returns to the
 * parent page, which the back button also does.
 */
package com.garvalin.mobilejet.bmfw.fragment;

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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.service.DataService;

public class FeedbackFragment extends BaseFragment {
	private TextView tvTitile;
	private Button backBtn;
	private Button btnSubmit;
	private EditText etContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();
		View view = inflater.inflate(R.layout.view_feedback, null);

		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("意见反馈");
		btnSubmit = (Button) view.findViewById(R.id.right_act_btn);

		backBtn = (Button) view.findViewById(R.id.back);
		backBtn.setVisibility(View.VISIBLE);
		btnSubmit.setText("提 交");
		btnSubmit.setVisibility(View.VISIBLE);

		ImageButton optionBtn = (ImageButton) view.findViewById(R.id.opt_btn);
		optionBtn.setVisibility(View.GONE);

		etContent = (EditText) view.findViewById(R.id.et_input);
		addListener();

		return view;
	}

	/**
	 * Undoes how this page was opened. The parent fragment found by the stored parent tag is shown
	 * again, "feedbackFragment" is dropped from BmfwMemData's shared tag list, and this fragment
	 * is removed in the same transaction.
	 */
	private void backLastPage() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment parentFg = fm.findFragmentByTag(this.getParentFgTag());
		FragmentTransaction bt = fm.beginTransaction();
		bt.show(parentFg);
		BmfwMemData.getInstance().fragmentTagLst.remove("feedbackFragment");
		bt.remove(FeedbackFragment.this).commit();
		showTabSpec();
	}

	/**
	 * Runs before leaving and before submitting, so the keyboard does not stay open over the next
	 * screen or the progress dialog.
	 */
	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) etContent.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
	}

	/**
	 * Returns true only if the text has a non-whitespace character. For input such as "   " it
	 * shows a prompt toast and returns false, so no request is sent.
	 */
	private boolean checkSubmit() {
		boolean result = false;
		String content = etContent.getText().toString();
		if (content != null && !"".equals(content.trim())) {
			result = true;
		} else {
			Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	private void addListener() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				backLastPage();
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				// params[0] is the user id and params[1] the feedback text, which is the order
				// doInBackground reads them in.
				if (checkSubmit()) {
					new TicklingTask().execute(getUserId(), etContent.getText()
							.toString());
				}
			}
		});
	}

	private class TicklingTask extends
			AsyncTask<String, String, com.garvalin.mobilejet.bean.Result> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected com.garvalin.mobilejet.bean.Result doInBackground(
				String... params) {
			com.garvalin.mobilejet.bean.Result result = DataService
					.feedBack(params[0], params[1], FeedbackFragment.this
							.getActivity());
			return result;
		}

		@Override
		protected void onPostExecute(
				com.garvalin.mobilejet.bean.Result result) {
			dismissProgressDialog();
			// Nothing is shown once the page is no longer added.
			if (!isAdded()) {
				return;
			}

			// A null result and any code other than "1" both count as failure. The page stays
			// open, so the same text can be sent again.
			if (result == null || !"1".equals(result.getCode())) {
				Toast.makeText(FeedbackFragment.this.getActivity(),
						"留言失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("1".equals(result.getCode())) {
				Toast.makeText(FeedbackFragment.this.getActivity(),
						"留言成功", Toast.LENGTH_SHORT).show();
			} else {
				return;
			}
			// Reached only for code "1", after the success toast.
			backLastPage();// 提交完成后，返回上一级Fragment
		}
	}
}
