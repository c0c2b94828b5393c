/*
 * Repair-request screen. It loads the repair categories for the current user in the background and
 * preselects the first one. A dialog list lets the user pick another category. Submitting sends
 * the typed text with the fixed type id, the user id and the chosen category id. Both network
 * calls go through loadDatas, so their onFinishLoad callbacks run on the UI thread and can update
 * views directly. A reply whose code is "200" closes the screen; any other code only shows its
 * message.
 */
package com.garvalin.mobilejet.property.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.property.adapter.RepairCategoryAdapter;
import com.garvalin.mobilejet.property.bean.RepairCategory;
import com.garvalin.mobilejet.property.bean.Result;
import com.garvalin.mobilejet.property.util.Constant;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

import java.util.List;

import roboguice.inject.InjectView;

public class RepairsActivity extends PropBaseActivity {
	@InjectView(tag = "title")
	private TextView titleText;

	@InjectView(tag = "submit")
	private Button button;

	@InjectView(tag = "content")
	private EditText editText;

	@InjectView(tag = "close")
	private Button close;

	@InjectView(tag = "repairs")
	private RelativeLayout repairs;

	@InjectView(tag = "repairinfo")
	private TextView repairinfo;

	private List<RepairCategory> categories;

	/**
	 * Set when a submit starts and cleared in the submit callback's onFinishLoad, whatever the
	 * result, even null.
	 */
	private boolean submitting = false;

	/**
	 * Constant.rPos tracks the dialog selection; this field is not read here.
	 */
	public static int pos = 0;	
	private String repairCatoryId;

	private String type = "3";// 维修工单类型ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_activity_repairs);
		titleText.setText("我要报修");
		onClick();
		setupView();
		// The user id becomes args[0] of doInBackground in the category callback.
		loadDatas(repairinfoTaskCallBack, GlobalParam.getInstace().getUserId(this));
	}

	AsyncTaskCallBack repairinfoTaskCallBack = new AsyncTaskCallBack() {

		@Override
		public void onPrepareLoad(String... args) {

		}

		@Override
		public void onFinishLoad(Object obj) {
			List<RepairCategory> result = (List<RepairCategory>) obj;
			// A null or empty list leaves categories and repairCatoryId unset and the label
			// unchanged.
			if (result != null && result.size() > 0) {
				categories = result;
				repairinfo.setText(categories.get(0).name);
				// Preselecting the first category means a submit made without opening the dialog
				// still carries a category id.
				repairCatoryId = categories.get(0).id;
			}
		}

		@Override
		public Object doInBackground(String... args) {
			List<RepairCategory> result = GetNetInfo.getRepairCategory("/api/RepairCategory/index",
					args[0], RepairsActivity.this);
			return result;
		}
	};

	AsyncTaskCallBack asyncTaskCallBack = new AsyncTaskCallBack() {

		@Override
		public void onPrepareLoad(String... args) {

		}

		@Override
		public void onFinishLoad(Object obj) {
			submitting = false;
			Result result = (Result) obj;
			if (result != null) {
				if ("200".equals(result.code)) {
					Toast.makeText(RepairsActivity.this, result.message, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(RepairsActivity.this, result.message, Toast.LENGTH_SHORT).show();
				}

			}
		}

		@Override
		public Object doInBackground(String... args) {
			// Argument order matches the loadDatas call in the submit listener: content, type,
			// user id, category id.
			Result result = GetNetInfo.createFeedback("/api/feedback/create", args[0], args[1], args[2],
					args[3], RepairsActivity.this);

			return result;
		}
	};

	private void onClick() {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = getContent();
				// Empty text shows a prompt instead of submitting. Text made only of spaces passes
				// this check.
				if (content != null && !("").equals(content)) {
					// A second tap while a request is in flight is ignored until onFinishLoad
					// resets the flag.
					if (submitting) {
						return;
					}
					submitting = true;
					loadDatas(asyncTaskCallBack, content, type, GlobalParam.getInstace().getUserId(RepairsActivity.this), repairCatoryId);
				} else {
					Toast.makeText(RepairsActivity.this, "请填写内容哦", Toast.LENGTH_SHORT).show();
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		repairs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(RepairsActivity.this);
				
				LayoutInflater inflater = LayoutInflater.from(RepairsActivity.this);

				View parent = inflater.inflate(R.layout.dialog_items, null);

				ListView datalist = (ListView) parent.findViewById(R.id.ktvlist);

				TextView title = (TextView) parent.findViewById(R.id.title);
				title.setText("报修类别");
				// The adapter wraps the same categories list loaded at start, so the dialog's
				// positions match its indexes.
				RepairCategoryAdapter dataAdapter = new RepairCategoryAdapter(categories, RepairsActivity.this);

				datalist.setAdapter(dataAdapter);

				final AlertDialog alertDialog = builder.create();

				alertDialog.setView(parent, 0, 0, 0, 0);
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();
				datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position from the dialog indexes categories directly, because the
						// adapter shows that list in order.
						repairCatoryId = categories.get(position).id;
						repairinfo.setText(categories.get(position).name);
						// RepairCategoryAdapter colours the row at Constant.rPos, so reopening the
						// dialog highlights the last choice.
						Constant.rPos = position;
						alertDialog.dismiss();
					}
				});
			}
		});
	}

	// 取得用户填写的报修内容
	private String getContent() {
		String content = editText.getText().toString();
		if (content != null || !("").equals(content)) {

		}
		return content;
	}

	protected void setupView() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
