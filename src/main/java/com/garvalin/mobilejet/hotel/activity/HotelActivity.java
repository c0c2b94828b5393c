/*
 * Hosts a two-tab screen, "home" and "more", whose tab content is empty; each tab switch swaps
 * fragments into R.id.main_content instead. The back stack is kept by hand in
 * HotelMemData.fragmentTagLst. Base tab fragments are detached and re-attached, while other
 * fragments point back through getParentFgTag and are removed when left. Back presses walk this
 * chain in pageBackOff, and broadcasts from fragments switch tabs, set a parent tag, or show or
 * hide the tab bar. If a user id exists, a startup task copies the user's favourite shops into
 * HotelMemData's collect list.
 */
package com.garvalin.mobilejet.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.BaseActivity;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bmfw.bean.MallShop;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.utils.DummyTabContent;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.fragment.HomeFragment;
import com.garvalin.mobilejet.hotel.fragment.MoreFragment;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HotelActivity extends BaseActivity {

	private FragmentManager fm;

	private LoadCollectLstTask loadTask;
	private UnLimitProgressDialog progressDialog;

	/**
	 * These three arrays are parallel and indexed by tab position: 0 is home, 1 is more;
	 * R.array.main_top_tab must have at least two entries.
	 */
	private int[] tabSpecDrawables;
	private String[] tabSpecTags;
	private String[] tabSpecNames;
	private String tag = "HotelActivity";

	TabHost tabHost;
	TabWidget tabWidget;
	private RelativeLayout[] tabIndicators;
	/**
	 * Maps each tab tag to one fragment instance created in setupView; attachFragment adds that
	 * instance on the first visit and re-attaches it afterwards.
	 */
	private Map<String, BaseFragment> tagFgMap;

	private EventBroadcastReceiver mReceiver;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_tab);

		// setupView must run first because it assigns tabHost and calls setup(). The listener is
		// installed before addTab, so tab selection during adding already goes through
		// attachFragment.
		setupView();
		addListener();
		addTab();

		progressDialog = new UnLimitProgressDialog(HotelActivity.this);

		// The favourites load starts only for a logged-in user id; onFinishLoad consumes the
		// result on the UI thread.
		if (((JETApplication) getApplication()).getUserId_2() != null) {
			loadTask = new LoadCollectLstTask();
			loadTask.execute(((JETApplication) getApplication()).getUserId_2());
		}

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.garvalin.intent.action.CHANGE_TAB_SPEC");
		mFilter.addAction("com.garvalin.intent.action.HIDE_TAB_SPEC");
		mFilter.addAction("com.garvalin.intent.action.SHOW_TAB_SPEC");
		mReceiver = new EventBroadcastReceiver();
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(mReceiver, mFilter);

		tabHost.setCurrentTab(0);

	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(mReceiver);
		HotelMemData.getInstance().clean();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		stopProgressDialog();
		super.onDestroy();
	}

	private void addTab() {
		// The bound 2 matches the two entries in tabSpecTags and tabIndicators.
		for (int i = 0; i < 2; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabSpecTags[i]);
			tabSpec.setIndicator(tabIndicators[i]); // 设置每一个Tab的视图
			// The dummy content keeps TabHost satisfied; the visible page is the fragment
			// attachFragment puts in R.id.main_content.
			tabSpec.setContent(new DummyTabContent(getBaseContext())); // 设置 Tab 内容为空

			tabHost.addTab(tabSpec); // 添加到TabHost

		}
	}

	private void setupView() {
		fm = getSupportFragmentManager();
		Resources resource = getResources();

		tabSpecDrawables = new int[] { R.drawable.tab_navigate_home_selector, R.drawable.tab_navigate_more_selector };
		tabSpecNames = resource.getStringArray(R.array.main_top_tab);
		tabIndicators = new RelativeLayout[tabSpecDrawables.length]; // 存放Indicator视图

		tabSpecTags = new String[] { "home", "more" };

		tagFgMap = new HashMap<String, BaseFragment>();
		tagFgMap.put("home", new HomeFragment());
		tagFgMap.put("more", new MoreFragment());

		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		LayoutInflater inflater = LayoutInflater.from(HotelActivity.this); // 获取布局文件管理器

		for (int i = 0; i < tabSpecDrawables.length; i++) {
			// The radio_button layout must have an ImageView as child 0 and a TextView as child 1,
			// or the casts below fail.
			tabIndicators[i] = (RelativeLayout) inflater.inflate(R.layout.radio_button, tabWidget, false);
			ImageView ivTab = (ImageView) tabIndicators[i].getChildAt(0);
			TextView tvTab = (TextView) tabIndicators[i].getChildAt(1);
			ivTab.setBackgroundResource(tabSpecDrawables[i]);
			tvTab.setText(tabSpecNames[i]);

		}
		tabHost.setup();
	}

	private void startProgressDialog() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Maps each MallShop's image_url, store_id and store_name to icon, label and name, and adds
	 * the result to HotelMemData's myCollect. A null list leaves the collect list unchanged.
	 */
	private void onFinishLoad(List<MallShop> shopLst) {

		if (shopLst != null) {
			List<HotelBasicInfo> hotelBasicLst = new ArrayList<HotelBasicInfo>();
			int size = shopLst.size();
			for (int i = 0; i < size; i++) {
				MallShop shop = shopLst.get(i);
				HotelBasicInfo basicInfo = new HotelBasicInfo();
				basicInfo.setIcon(shop.image_url);
				basicInfo.setLabel(shop.store_id);
				basicInfo.setName(shop.store_name);

				hotelBasicLst.add(basicInfo);
				HotelMemData.getInstance().myCollect.addCollect(basicInfo);
			}

		}

	}

	private void addListener() {
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				JETLog.d(tag, "tabChanged tabId=" + tabId);
				attachFragment(tabId);
			}
		});
	}

	/**
	 * First walks the parent chain. Starting from the tab's fragment, it records each
	 * getParentFgTag and looks that tag up in fm, stopping at a null tag or a missing fragment.
	 * For example, a home fragment whose parent tag is "detail", where "detail" has no parent,
	 * gives [detail].
	 */
	private void attachFragment(String changeTag) {
		FragmentTransaction ft = fm.beginTransaction();

		String parentFgTag;

		BaseFragment destFragment = tagFgMap.get(changeTag);
		List<String> parentFgTagLst = new ArrayList<String>();
		// 遍历父亲fragment
		while (destFragment != null && (parentFgTag = destFragment.getParentFgTag()) != null) {
			parentFgTagLst.add(parentFgTag);
			destFragment = (BaseFragment) fm.findFragmentByTag(parentFgTag);
		}
		JETLog.i(tag, "parentFgTagLst=" + parentFgTagLst.toString());

		List<String> fragmentTagLst = HotelMemData.getInstance().fragmentTagLst;
		// 基础fragment只detach；其余fragment若不在parentFgTagLst中则移除（parentFgTagLst为空时全部移除）。
		Iterator<String> iter = fragmentTagLst.iterator();
		while (iter.hasNext()) {
			String fgTag = iter.next();

			Fragment tmpFragment = fm.findFragmentByTag(fgTag);
			if (tmpFragment != null) {
				if (HotelMemData.getInstance().getBaseFragmentTagLst().contains(fgTag)) {
					ft.detach(tmpFragment);
				} else {
					if (parentFgTagLst.size() > 0) {
						if (!parentFgTagLst.contains(fgTag)) {
							ft.remove(tmpFragment);
							// Removing through the iterator keeps fragmentTagLst in step with the
							// removed fragments without a ConcurrentModificationException.
							iter.remove();
						}
					} else {
						ft.remove(tmpFragment);
						iter.remove();
					}
				}
			}
		}

		BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(changeTag);

		// Only base tab tags are shown. A tab not yet in fm gets its map instance added under its
		// own tag; otherwise the existing fragment is re-attached.
		if (HotelMemData.getInstance().getBaseFragmentTagLst().contains(changeTag)) {
			if (fragment == null) {
				BaseFragment tabSpecFg = tagFgMap.get(changeTag);
				if (tabSpecFg.isHidden()) {
					ft.show(tabSpecFg);
				}
				ft.add(R.id.main_content, tabSpecFg, changeTag);
			} else {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}
				ft.attach(fragment);
			}
			HotelMemData.getInstance().addFgTag(changeTag);
		}
		// From API 11 on, state loss is allowed, so a switch triggered by a broadcast after state
		// was saved does not throw IllegalStateException.
		if (Build.VERSION.SDK_INT < 11) {
			ft.commit();
		} else {
			ft.commitAllowingStateLoss();

		}
		// Runs the transaction now, so later findFragmentByTag calls see the new state.
		fm.executePendingTransactions();
	}

	/**
	 * 完成直接退出应用程序或者退回到之前的Fragment中 返回上一个Fragment
	 */
	public void pageBackOff() {
		// Treats the last entry of fragmentTagLst as the current page. The list must not be empty
		// and that tag must resolve to a fragment, or get and getParentFgTag throw.
		List<String> baseFgTagLst = HotelMemData.getInstance().getBaseFragmentTagLst();
		List<String> fragmentTagLst = HotelMemData.getInstance().fragmentTagLst;
		int baseTabSize = baseFgTagLst.size();
		int size = fragmentTagLst.size();
		String currentFgTag = fragmentTagLst.get(size - 1);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		BaseFragment currentFg = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFgTag);
		String parentFgTag = currentFg.getParentFgTag();

		JETLog.d(tag, "currentFg=" + currentFg + ",currentFgTag=" + currentFgTag + ",parentFgTag=" + parentFgTag);

		// 如果要返回的fragment与tab的数目相等，直接退出应用或者显示TAB
		if (size == baseTabSize) {
			// When only base entries remain, back on "home" finishes the activity; back on another
			// base tab shows the bar and selects home instead.
			if (baseFgTagLst.contains(currentFgTag)) {
				if (currentFgTag.equals("home")) {
					finish();
				} else {
					tabWidget.setVisibility(View.VISIBLE);
					tabHost.setCurrentTab(0);
				}
			}
		} else if (size > baseTabSize) {
			// A base fragment is moved to the front of the list and detached with its parent
			// cleared, so it stays cached for its tab. Any other fragment is removed from fm and
			// dropped from the list.
			if (baseFgTagLst.contains(currentFgTag)) {
				HotelMemData.getInstance().fragmentTagLst.remove(currentFgTag);
				HotelMemData.getInstance().fragmentTagLst.add(0, currentFgTag);
				currentFg.setParentFgTag(null);
				transaction.detach(currentFg);
			} else {
				transaction.remove(currentFg);
				HotelMemData.getInstance().fragmentTagLst.remove(size - 1);
			}

			// A base parent is reached through its tab: it is shown directly when that tab is
			// already current, otherwise the tab change lets attachFragment handle it. A non-base
			// parent hides the tab bar and is shown directly.
			if (parentFgTag != null && !"".equals(parentFgTag)) {
				if (baseFgTagLst.contains(parentFgTag)) {
					tabWidget.setVisibility(View.VISIBLE);
					// 判断parentFgTag为哪一个tabSpec，同时判断当前的tabSpec,如果两者相同，显示parentFragment.
					for (int i = 0; i < tabSpecTags.length; i++) {
						if (tabSpecTags[i].equals(parentFgTag)) {
							if (i == tabHost.getCurrentTab()) {
								Fragment parentFg = getSupportFragmentManager().findFragmentByTag(parentFgTag);
								if (parentFg != null) {
									transaction.show(parentFg);
								}
							} else {
								tabHost.setCurrentTab(i);
							}
							break;
						}
					}
				} else {
					tabWidget.setVisibility(View.GONE);
					BaseFragment parentFg = (BaseFragment) getSupportFragmentManager().findFragmentByTag(parentFgTag);
					transaction.show(parentFg);
				}

			} else {
				tabWidget.setVisibility(View.VISIBLE);
				// Selecting the already current tab would not fire the change listener, so tab 0
				// calls attachFragment itself.
				if (tabHost.getCurrentTab() == 0) {
					attachFragment(tabSpecTags[0]);
				} else {
					tabHost.setCurrentTab(0);
				}
			}
			// attachFragment commits its own transaction before this one is committed.
			transaction.commit();

		}
	}

	/**
	 * 处理返回键，返回上一个Fragment。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; the activity only closes through finish in pageBackOff.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pageBackOff();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class LoadCollectLstTask extends AsyncTask<String, String, List<MallShop>> {

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(List<MallShop> result) {
			onFinishLoad(result);
			if (result != null) {
				// hasLoadCollect is set only for a non-null result.
				HotelMemData.getInstance().hasLoadCollect = true;
			}
			stopProgressDialog();
		}

		@Override
		protected List<MallShop> doInBackground(String... params) {
			List<MallShop> shopLst = DataService.getMallShopFavorLst(params[0], "1");
			return shopLst;
		}

	}

	/**
	 * 
	 * 接收来自fragment中的消息改变tabhost的选项卡。
	 * 
	 */
	private class EventBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			JETLog.d(tag, "get action--" + action);

			if (action.equals("com.garvalin.intent.action.CHANGE_TAB_SPEC")) {
				// tabIndex defaults to 0 and only 0 or 1 is accepted. The parent tag is set on the
				// tab's fragment before switching, so attachFragment's parent walk includes it.
				int index = intent.getIntExtra("tabIndex", 0);
				if (index > -1 && index < 2) {
					String parentFgTag = intent.getStringExtra("parentFgTag");
					if (parentFgTag != null) {
						tagFgMap.get(tabSpecTags[index]).setParentFgTag(parentFgTag);
					}
					// Re-selecting the current tab would not fire the listener, so attachFragment
					// is called directly.
					if (tabHost.getCurrentTab() == index) {
						attachFragment(tabSpecTags[index]);
					} else {
						tabHost.setCurrentTab(index);
					}
					tabWidget.setVisibility(View.VISIBLE);
				}
			} else if (action.equals("com.garvalin.intent.action.SHOW_TAB_SPEC")) {
				tabWidget.setVisibility(View.VISIBLE);
			} else if (action.equals("com.garvalin.intent.action.HIDE_TAB_SPEC")) {
				tabWidget.setVisibility(View.GONE);
			}

		}

	}

}
