/*
 * Lets the user send one piece of feedback, marked as advice or complaint, and closes the screen
 * once the server accepts it. The radio group keeps the type code in a field, and the submit
 * button hands the text, that type and the user id to loadDatas with asyncTaskCallBack, whose
 * doInBackground posts them to the feedback endpoint. The submitting flag is raised before the
 * request and lowered in onFinishLoad, so a second tap cannot start another request while one is
 * pending.
 */
package com.garvalin.mobilejet.property.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.property.bean.Result;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

import roboguice.inject.InjectView;

public class ComplaintActivity extends PropBaseActivity {

	@InjectView(tag = "advice")
	private RadioButton advice;

	@InjectView(tag = "title")
	private TextView title;

	@InjectView(tag = "content")
	private EditText editText;

	@InjectView(tag = "buttongroud")
	private RadioGroup radioGroup;

	@InjectView(tag = "submit")
	private Button button;

	@InjectView(tag = "close")
	private Button close;

	/**
	 * Type code sent with the feedback: "2" for advice, "1" for complaint. It starts at "2" to
	 * match the advice button checked in onCreate.
	 */
	private String type = "2";

	private boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903241);
		title.setText("投诉建议");
		advice.setChecked(true);
		onClick();
		setupView();

	}

	private String getContent() {
		String content = editText.getText().toString();
		if (content == null || "".equals(content)) {

		}
		return content;
	}

	private void onClick() {
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int count = radioGroup.getChildCount();
						// A checked id matching neither button leaves type as it was.
						if (checkedId == R.id.advice) {
							type = "2";
						}
						if (checkedId == R.id.complaint) {
							type = "1";
						}

					}
				});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = getContent();
				// Empty text only shows a toast; a tap while a request is pending does nothing at
				// all.
				if (content == null || "".equals(content)) {
					Toast.makeText(ComplaintActivity.this, "请填写内容哦",
							Toast.LENGTH_SHORT).show();
				} else if (!submitting) {
					submitting = true;
					// The four strings reach doInBackground by position: text, type, user id, then
					// "0".
					loadDatas(asyncTaskCallBack, content, type, GlobalParam
							.getInstace().getUserId(ComplaintActivity.this), "0");

				}

			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();

			}
		});
	}

	AsyncTaskCallBack asyncTaskCallBack = new AsyncTaskCallBack() {

		@Override
		public void onPrepareLoad(String... arg0) {
		}

		@Override
		public void onFinishLoad(Object result) {
			// Lowered before the null check, so a request that returns no result still lets the
			// user submit again.
			submitting = false;
			Result result2 = (Result) result;
			if (result2 != null) {
				// Success is the string "200". The server's message is shown in both branches, but
				// only success closes the screen.
				if ("200".equals(result2.code)) {
					Toast.makeText(ComplaintActivity.this, result2.message,
							Toast.LENGTH_SHORT).show();
					ComplaintActivity.this.finish();
				} else {
					Toast.makeText(ComplaintActivity.this, result2.message,
							Toast.LENGTH_SHORT).show();
				}

			}
		}

		@Override
		public Object doInBackground(String... arg0) {
			Result result = GetNetInfo.createFeedback(
					"/api/feedback/create", arg0[0], arg0[1], arg0[2],
					arg0[3], ComplaintActivity.this);
			return result;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void setupView() {
	}

}
