/*
 * Shows a three-page intro in a ViewPager with a row of three dot views whose backgrounds mark the
 * current page. Pages come from one layout with a different background each, and only the last
 * page shows the start button. Pressing it stores first-use flags in the default
 * SharedPreferences, opens AreaSelectActivity and finishes.
 */
package com.garvalin.mobilejet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garvalin.mobilejet.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面Activity
 * 
 */
public class GuideActivity extends  Activity {

	private ViewPager guidePager;	
	private List<View> dots;
	private LinearLayout dotsLayout;
	private Button btnToUse;
	/**
	 * One LayoutParams instance is shared by all dots: 15×15 px with a 16 px left margin set in
	 * setupView.
	 */
	private LinearLayout.LayoutParams mImageViewLayoutParams = new LinearLayout.LayoutParams(15, 15);


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903141);
		Intent intent = getIntent();
		
		setupView();
	}

	/**
	 * 设置当前选择项
	 */
	private void setImageBackground(int selectItems) {
		// Every dot is repainted on each call, so only the dot at selectItems keeps the selected
		// background.
		for (int i = 0; i < dots.size(); i++) {
			if (i == selectItems) {
				dots.get(i).setBackgroundResource(
						2130837651);
			} else {
				dots.get(i).setBackgroundResource(
						2130837652);
			}
		}
	}

	// 初始化
	private void setupView() {
		dotsLayout = (LinearLayout) findViewById(2131165659);
		dots = new ArrayList<View>();
		mImageViewLayoutParams.setMargins(16, 0, 0, 0);
		// Three dots must match the three pages from createViews, because onPageSelected indexes
		// dots by page position.
		for (int i = 0; i < 3; i++) {
			View dot = new View(this);
			dot.setLayoutParams(mImageViewLayoutParams);
			dot.setBackgroundResource(2130837652);
			dotsLayout.addView(dot);
			dots.add(dot);
		}

		guidePager = (ViewPager) findViewById(2131165658);
		GuidePagerAdapter pageAdapter = new GuidePagerAdapter(createViews());
		guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setImageBackground(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The first page is marked directly because the listener is not triggered for the initial
		// page.
		setImageBackground(0);
		guidePager.setAdapter(pageAdapter);
	}

	/**
	 * 构造需要展示的页面信息
	 */
	private List<View> createViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> viewLst = new ArrayList<View>();
		int[] resIdArray = new int[] { 2130837699,
				2130837700, 2130837701 };
		for (int i = 0; i < 3; i++) {
			View page = inflater.inflate(2130903142, null);
			page.setBackgroundResource(resIdArray[i]);
			// Index 2 is the last page, the only one whose start button is made visible.
			if (i == 2) {
				btnToUse = (Button) page.findViewById(2131165661);
				btnToUse.setVisibility(View.VISIBLE);
				btnToUse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GuideActivity.this);
						// isFirstLogin becomes "0" and the three home and my-page first-use flags
						// become "1", saved in two separate commits.
						sp.edit().putString("isFirstLogin", "0").commit();
						sp.edit().putString("platHomePageFirstUse", "1").putString("rycgHomePageFirstUse", "1").putString("rycgMyPageFirstUse", "1").commit();
						
						Intent intent = new Intent(GuideActivity.this, AreaSelectActivity.class); 
						GuideActivity.this.startActivity(intent);
						// Finishing removes the guide so back navigation from the area screen does
						// not return to it.
						GuideActivity.this.finish();
					}
				});
			}
			viewLst.add(page);
		}
		return viewLst;
	}
}
