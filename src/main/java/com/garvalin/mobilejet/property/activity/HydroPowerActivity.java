/*
 * Shows water or electricity fee records one year at a time, chosen by the "water" extra (1 water,
 * 2 electricity), and hands payment off to PayConfirmActivity. Every load runs through the shared
 * callBack: onFinishLoad adds a radio button for each newly returned year and rebuilds the fee
 * list adapter. Radio button ids equal year indexes, so a check change maps straight into newYear
 * and reloads that year. currCheckYearIndex remembers the choice, so after a payment (result code
 * 11) the same year is reloaded.
 */
package com.garvalin.mobilejet.property.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.net.IBtnPayClickCallBack;
import com.garvalin.mobilejet.property.adapter.HPfeeAdapter;
import com.garvalin.mobilejet.property.bean.HP;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 水电费查询与缴费
 * 
 */
public class HydroPowerActivity extends PropBaseActivity {

	@InjectView(tag = "news")
	private ListView newsList;
	@InjectView(tag = "topimage")
	private ImageView topimage;
	@InjectView(tag = "yearradio")
	private RadioGroup yearradio;
	@InjectView(tag = "close")
	private Button close;
	@InjectView(tag = "title")
	private TextView titleView;

	private String userId;
	private HP hp;
	private String url;
	private HPfeeAdapter hPfeeAdapter;
	private AsyncTaskCallBack callBack;

	private UnLimitProgressDialog dialog;

	/**
	 * Index into newYear of the checked year button; it stays 0 until the user picks a year.
	 */
	private int currCheckYearIndex = 0;
	/**
	 * Years from the latest response that carried any; while it is null, onActivityResult does not
	 * reload.
	 */
	private List<String> newYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2130903251);
		Intent intent = getIntent();
		dialog = new UnLimitProgressDialog(this);
		int which = intent.getIntExtra("water", 0);

		// Any other value leaves url null and the title unchanged.
		if (which == 1) {
			titleView.setText("水费查询");
			url = "/api/FeeWater/index";
			topimage.setImageResource(2130837679);
		} else if (which == 2) {
			titleView.setText("电费查询");
			url = "/api/FeeElectricity/index";
			topimage.setImageResource(2130837890);
		}

		userId = GlobalParam.getInstace().getUserId(this);

		callBack = new AsyncTaskCallBack() {
			@Override
			public void onFinishLoad(Object result) {
				dialog.dismiss();
				hp = (HP) result;
				if (hp.years != null && hp.years.size() > 0) {
					newYear = hp.years;
					// Starting at the current child count adds buttons only for years beyond those
					// already shown, so reloads do not duplicate them. For example, with 3 buttons
					// present and 3 years returned, nothing is added.
					for (int i = yearradio.getChildCount(); i < hp.years.size(); i++) {
						RadioButton radioButton = new RadioButton(HydroPowerActivity.this);
						radioButton.setButtonDrawable(android.R.color.transparent);
						radioButton.setText(hp.years.get(i) + "年");
						// The id is the year's index, which the check listener relies on to find
						// the year in newYear.
						radioButton.setId(i);
						radioButton.setTextColor(Color.BLACK);
						radioButton.setPadding(10, 0, 0, 0);
						yearradio.addView(radioButton);
						// The first year is drawn as selected; all later ones are drawn as
						// unselected.
						if (i == 0) {
							radioButton.setBackgroundResource(2130837889);
							radioButton.setTextColor(Color.WHITE);
						} else {
							radioButton.setBackgroundResource(2130838039);
							radioButton.setTextColor(Color.BLACK);
						}
					}
				}
				if (hp.feeElectricitys != null && hp.feeElectricitys.size() > 0) {
					// A new adapter is made for each response and given eventServer and the pay
					// callback, so each row's pay action comes back to toPaySubmit.
					hPfeeAdapter = new HPfeeAdapter(hp.feeElectricitys, HydroPowerActivity.this);
					hPfeeAdapter.setEventServer(hp.eventServer);
					hPfeeAdapter.setBtnPayCallBack(btnPayCallBack);
					newsList.setAdapter(hPfeeAdapter);
				} else {
					// With no records the toast is shown and the list keeps its current adapter.
					Toast.makeText(HydroPowerActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public Object doInBackground(String... params) {
				HP hp = GetNetInfo.getFeeElectricitys(params[0], params[1], params[2], HydroPowerActivity.this);
				return hp;
			}

			@Override
			public void onPrepareLoad(String... params) {
				dialog.show();
			}
		};
		setupView();
		onClick();
		// The first load sends an empty year string.
		loadDatas(callBack, "", userId, url);
	}

	/**
	 * Fee rows call this with the order's eventServer, order number and amount.
	 */
	IBtnPayClickCallBack btnPayCallBack = new IBtnPayClickCallBack() {

		@Override
		public void onClick(String eventServer, String orderSN, double payAmount) {
			toPaySubmit(eventServer, orderSN, payAmount);
		}
	};

	private void toPaySubmit(String eventServer, String orderSN, double payAmount) {

		Intent intent = new Intent(this, PayConfirmActivity.class);
		intent.putExtra("eventServer", eventServer);
		intent.putExtra("orderSN", orderSN);
		intent.putExtra("payAmount", payAmount);
		// The result returns to onActivityResult, where result code 11 reloads the year currently
		// chosen.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((resultCode == 11) && (newYear != null)) {
			loadDatas(callBack, newYear.get(currCheckYearIndex), userId, url);
		}
	}

	private void onClick() {
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				close();
			}
		});

		yearradio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int childTotal = yearradio.getChildCount();
				int selct = 0;
				// Because button ids equal indexes, checking the third button gives checkedId 2,
				// and the year sent is newYear.get(2).
				currCheckYearIndex = checkedId;
				for (int i = 0; i < childTotal; i++) {
					RadioButton bt = (RadioButton) yearradio.getChildAt(i);
					if (i == checkedId) {
						bt.setBackgroundResource(2130837889);
						bt.setTextColor(Color.WHITE);
						selct = i;
					} else {
						bt.setBackgroundResource(2130838039);
						bt.setTextColor(Color.BLACK);
					}
				}
				// The current rows are cleared and the list is refreshed so it shows empty while
				// the chosen year loads.
				if (hp.feeElectricitys != null)
					hp.feeElectricitys.clear();
				if (hPfeeAdapter != null)
					hPfeeAdapter.notifyDataSetChanged();
				loadDatas(callBack, newYear.get(selct), userId, url);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Detaches the year buttons and drops the reference to the group.
		if (yearradio != null) {
			yearradio.removeAllViews();
			yearradio = null;
		}
		super.onDestroy();
	}

	/**
	 * 设置列表背景色
	 */
	protected void setupView() {
		// An exception from the colour lookup is printed, and the list keeps its default
		// background.
		try {
			newsList.setBackgroundColor(getResources().getColor(2131099719));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
