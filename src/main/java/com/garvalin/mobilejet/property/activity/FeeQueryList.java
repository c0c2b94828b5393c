/*
 * Loads the user's fee items from the server as soon as the screen opens and lists them. A
 * progress dialog covers the request and is dismissed when it ends. Tapping a row looks the item
 * up by position and, for certain type and target pairs, opens the water and power screen. The
 * back button closes the screen.
 */
package com.garvalin.mobilejet.property.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.property.adapter.FeeitemAdapter;
import com.garvalin.mobilejet.property.bean.FeeQueryItem;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.util.List;

import roboguice.inject.InjectView;

public class FeeQueryList extends PropBaseActivity {

	@InjectView(tag = "close")
	private Button btnBack;
	@InjectView(tag = "title")
	private TextView titleText;
	/**
	 * Holds the server's list; item clicks index into it by position, which matches the adapter
	 * built from this same list.
	 */
	private List<FeeQueryItem> feeQueryItems;
	@InjectView(tag = "feelist")
	private ListView listView;
	private UnLimitProgressDialog limitProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903245);
		limitProgressDialog = new UnLimitProgressDialog(FeeQueryList.this);
		// Shown before the request and dismissed in onFinishLoad whatever the result.
		limitProgressDialog.show();

		titleText.setText("费用查询");
		onClick();

		AsyncTaskCallBack callBack = new AsyncTaskCallBack() {

			@Override
			public void onPrepareLoad(String... arg0) {
			}

			@Override
			public void onFinishLoad(Object result) {
				if (limitProgressDialog != null) {
					limitProgressDialog.dismiss();
				}
				feeQueryItems = (List<FeeQueryItem>) result;
				// On null or an empty list no adapter is set, so the list stays empty and no row
				// can be clicked.
				if (feeQueryItems != null && feeQueryItems.size() > 0) {
					FeeitemAdapter feeitemAdapter = new FeeitemAdapter(
							feeQueryItems, FeeQueryList.this);
					listView.setAdapter(feeitemAdapter);
				}

			}

			@Override
			public Object doInBackground(String... arg0) {
				List<FeeQueryItem> feeQueryitem = GetNetInfo.getFeeQueryitem(
						arg0[0], arg0[1], arg0[2], FeeQueryList.this);
				return feeQueryitem;
			}
		};
		setupView();

		// The three strings reach doInBackground by position: "3", user id, then the endpoint
		// path.
		loadDatas(callBack, "3",
				GlobalParam.getInstace().getUserId(FeeQueryList.this),
				"/api/Setting/fee");

	}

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
		// Runs after onClick, so the list view is already in use; the null checks only skip the
		// background colour.
		if (listView != null) {
			Resources res = getResources();
			if (res != null) {
				listView.setBackgroundColor(res
						.getColor(2131099719));
			}

		}
	}

	private void onClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, valid because every row comes from feeQueryItems.
				FeeQueryItem feeQueryItem = feeQueryItems.get(arg2);
				toWhere(feeQueryItem);

			}

		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();

			}
		});
	}

	private void toWhere(FeeQueryItem feeQueryItem) {
		// Only type 1 with target 1 or 2 opens HydroPowerActivity, passing target as the "water"
		// extra, and both branches do the same. Any other pair does nothing.
		int target = feeQueryItem.target;
		int type = feeQueryItem.type;
		if (type == 1) {
			if (target == 1) {
				Intent intent = new Intent(FeeQueryList.this,
						HydroPowerActivity.class);
				intent.putExtra("water", target);
				startActivity(intent);

			} else if (target == 2) {
				Intent intent = new Intent(FeeQueryList.this,
						HydroPowerActivity.class);
				intent.putExtra("water", target);
				startActivity(intent);

			}
		}
	}

}
