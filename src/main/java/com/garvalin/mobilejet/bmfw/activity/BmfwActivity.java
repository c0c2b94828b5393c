/*
 * Runs a tabbed shopping screen. Launch extras choose between a four-tab store layout and a
 * five-tab layout that starts at home, with one fragment per tab. The first tab is then shown, and
 * the screen may open a goods detail fragment or a web page at once. Tab changes, broadcasts to
 * this activity's own receiver and the back key all either call attachFragment or edit the ordered
 * fragment tag list in the BmfwMemData singleton. preInit must run before setupView, because
 * setupView reads the tab arrays and map that preInit fills, and the receiver and key handler use
 * the views setupView finds.
 */
package com.garvalin.mobilejet.bmfw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import com.garvalin.mobilejet.activity.UserProtocol;
import com.garvalin.mobilejet.bmfw.fragment.CartFragment;
import com.garvalin.mobilejet.bmfw.fragment.CategoryFragment;
import com.garvalin.mobilejet.bmfw.fragment.GoodsDetailFragment;
import com.garvalin.mobilejet.bmfw.fragment.HomeFragment;
import com.garvalin.mobilejet.bmfw.fragment.MoreFragment;
import com.garvalin.mobilejet.bmfw.fragment.MyOrdersFragment;
import com.garvalin.mobilejet.bmfw.fragment.ShopCategoryFragment;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.utils.DummyTabContent;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BmfwActivity extends BaseActivity {
	private String tag = "MainActivity";

	TabHost tabHost;
	TabWidget tabWidget;

	private TextView tvCarGoodsNums;

	private RelativeLayout[] tabIndicators;
	private EventBroadcastReceiver mReceiver;
	private String[] tabSpecNames;
	private String[] tabSpecTags;
	private int[] tabSpecDrawables;

	private Map<String, BaseFragment> tagFgMap;

	private int project;
	private int type;
	private String target;
	private String extrTitle;


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Adds a goods detail fragment over the home tab and hides home in the same transaction. The
	 * tag is pushed on the back stack and appended to the shared tag list, so onKeyDown can find
	 * it as the top entry. onCreate calls this only for type 5, which takes the non-store branch
	 * of preInit, so "home" is present in tagFgMap.
	 */
	private void toProdDetail(String prodId, String title){
		GoodsDetailFragment prodDetailFg = new GoodsDetailFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("productId", prodId);
    	bundle.putString("title", title);
        prodDetailFg.setArguments(bundle);
        prodDetailFg.setParentFgTag("home");
        BmfwMemData.getInstance().addFgTag("goodsDetailFragment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, prodDetailFg, "goodsDetailFragment");
        ft.addToBackStack("goodsDetailFragment");
        ft.hide(tagFgMap.get("home"));
        ft.commit();
	}

	private void toWebView(String url, String title) {
		Intent intent = new Intent(this, UserProtocol.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);
		preInit();
		setupView();
		addListener();
		// The listener is set only after every tab is added. Tab 0 became current during the first
		// addTab with no listener to notify, so its fragment is attached here directly.
		if(tabSpecTags != null && tabSpecTags.length > 0){
			attachFragment(tabSpecTags[0]);
		}
		// Type 5 opens target as a product id and type 3 opens target as a web page URL. Any other
		// type shows only the tabs.
		if(type == 5){
			toProdDetail(target, extrTitle);
		} else if(type == 3) {
			toWebView(target, extrTitle);
		}
	}

	/**
	 * These actions are sent both by other screens and by onKeyDown below, which steers the tab
	 * bar through this same receiver.
	 */
	private void registSomeReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.garvalin.intent.action.UPDATE_PREORDER_COUNTS");
		mFilter.addAction("com.garvalin.intent.action.CHANGE_TAB_SPEC");
		mFilter.addAction("com.garvalin.intent.action.HIDE_TAB_SPEC");
		mFilter.addAction("com.garvalin.intent.action.SHOW_TAB_SPEC");
		mReceiver = new EventBroadcastReceiver();
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		// mReceiver is only set once preInit has reached registSomeReceiver, so it can still be
		// null here.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		BmfwMemData.getInstance().clean();
		super.onDestroy();
	}

	/**
	 * Defaults are project 2 and type -1. Type 2 builds the store layout: a ShopCategoryFragment
	 * made from the title and store id (target) comes first, and there is no home or list tab.
	 * Cart, my orders and more are shared by both layouts. The drawable, tag and name arrays are
	 * indexed together by setupView, so they must keep the same order and length.
	 */
	private void preInit(){
		Intent argsIntent = getIntent();
		project = argsIntent.getIntExtra("project", 2);
		type = argsIntent.getIntExtra("type", -1);
		target = argsIntent.getStringExtra("target");
		extrTitle = argsIntent.getStringExtra("title");
		Resources resource = getResources();
		tagFgMap = new HashMap<String, BaseFragment>();
		registSomeReceiver();
		if(type == 2) {
			tabSpecDrawables = new int[] { R.drawable.category_btn,
					R.drawable.info_white_btn, R.drawable.collection_white,
					R.drawable.more_information_btn };
			tabSpecTags = new String[] { "shopCategoryFragment", "cart",
					"myorders", "more" };
			ShopCategoryFragment shopCategoryFg = new ShopCategoryFragment();
	    	Bundle bundle = new Bundle();
	    	bundle.putString("title", extrTitle);
	    	bundle.putString("storeId", target);
	    	shopCategoryFg.setArguments(bundle);
	    	tagFgMap.put("shopCategoryFragment", shopCategoryFg);
	    	tabSpecNames = resource.getStringArray(R.array.tab_spec_names_shop_cate);
		} else {
			tabSpecDrawables = new int[] { R.drawable.home_btn,
					R.drawable.category_btn, R.drawable.info_white_btn,
					R.drawable.collection_white, R.drawable.more_information_btn };
			tabSpecTags = new String[] { "home", "list", "cart", "myorders",
					"more" };
			tagFgMap.put("home", new HomeFragment());
			tagFgMap.put("list", new CategoryFragment());
			tabSpecNames = resource.getStringArray(R.array.tab_spec_names);
		}
		tagFgMap.put("cart", new CartFragment());
		tagFgMap.put("myorders", new MyOrdersFragment());
		tagFgMap.put("more", new MoreFragment());
		// Runs after the fragment map is complete and before setupView, so the shared state is
		// ready before the first attachFragment.
		BmfwMemData.getInstance().init(project, type);
	}

	/**
	 * Inflates one indicator per tab name. The tab_indicator layout must hold the icon at child 0,
	 * the label at child 1 and the cart badge at child 2.
	 */
	private void setupView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabHost.setup();

		if (tabSpecNames != null) {
			int tabspecSize = tabSpecNames.length;
			tabIndicators = new RelativeLayout[tabspecSize];
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < tabspecSize; i++) {
				tabIndicators[i] = (RelativeLayout) inflater.inflate(
						R.layout.tab_indicator, tabWidget, false);
				ImageView ivTab = (ImageView) tabIndicators[i].getChildAt(0);
				TextView tvTab = (TextView) tabIndicators[i].getChildAt(1);
				ivTab.setBackgroundResource(tabSpecDrawables[i]);
				tvTab.setText(tabSpecNames[i]);

				// The cart tab carries the goods counter badge
				if (i == 1 && tabspecSize == 4) {
					tvCarGoodsNums = (TextView) tabIndicators[i].getChildAt(2);
				} else if (i == 2 && tabspecSize == 5) {
					tvCarGoodsNums = (TextView) tabIndicators[i].getChildAt(2);
				}

				TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabSpecTags[i]);
				tabSpec.setIndicator(tabIndicators[i]);
				// Tab content is a placeholder. The real screens are fragments placed in
				// R.id.container by attachFragment.
				tabSpec.setContent(new DummyTabContent(getBaseContext()));
				tabHost.addTab(tabSpec);
			}
		}

		// Project 10 runs with the tab bar hidden. SHOW_TAB_SPEC can still bring it back.
		if (project == 10) {
			tabWidget.setVisibility(View.GONE);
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
	 * Gets the tag chain of the target's parents first. It then walks the shared tag list:
	 * fragments with base tags are detached but stay listed, and any other fragment is removed and
	 * unlisted unless it is in that chain. Last, a base target is added the first time or
	 * reattached, and its tag is appended.
	 */
	private void attachFragment(String changeTag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		BaseFragment destFragment = tagFgMap.get(changeTag);
		List<String> parentFgTagLst = new ArrayList<String>();
		// The walk stops at a fragment with no parent tag, or at a parent tag the manager cannot
		// find. If the target has no parent, the list stays empty.
		while((destFragment != null) && (destFragment.getParentFgTag()!=null)){
			parentFgTagLst.add(destFragment.getParentFgTag());
			destFragment = (BaseFragment) fm.findFragmentByTag(destFragment.getParentFgTag());
		}
		JETLog.i(tag, "parentFgTagLst="+parentFgTagLst.toString());
		List<String> fragmentTagLst = BmfwMemData.getInstance().fragmentTagLst;
		Iterator<String> iter = fragmentTagLst.iterator();
		// Entries are removed through the iterator, because removing from the list itself during
		// the loop would throw ConcurrentModificationException.
		while(iter.hasNext()){
			String fgTag = iter.next();
			Fragment tmpFragment = fm.findFragmentByTag(fgTag);
			if (tmpFragment != null) {
				if(BmfwMemData.getInstance().getBaseFragmentTagLst().contains(fgTag)){
					ft.detach(tmpFragment);
					continue;
				}
				// With no parent chain, every fragment that has no base tag is removed.
				if(parentFgTagLst.size() > 0){
					if(!parentFgTagLst.contains(fgTag)){
						ft.remove(tmpFragment);
						iter.remove();
					}
				} else {
					ft.remove(tmpFragment);
					iter.remove();
				}
			}
		}
		BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(changeTag);
		// For a target that is not a base tag, only the detaching and removing above is committed.
		if (BmfwMemData.getInstance().getBaseFragmentTagLst().contains(changeTag)) {
			if (fragment == null) {
				BaseFragment tabSpecFg = tagFgMap.get(changeTag);
				// The mapped instance may still be hidden, for example home after toProdDetail, so
				// it is shown as well as added.
				if(tabSpecFg.isHidden()){
					ft.show(tabSpecFg);
				}
				ft.add(R.id.container, tabSpecFg, changeTag);
			} else {
				if(fragment.isHidden()){
					ft.show(fragment);
				}
				ft.attach(fragment);
			}
			BmfwMemData.getInstance().addFgTag(changeTag);
		}
		// From Honeycomb on, commit throws after the state has been saved. This method can run
		// from a broadcast, so it accepts losing state rather than crashing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ft.commit();
		} else {
			ft.commitAllowingStateLoss();
		}
		// Runs the transaction at once so that findFragmentByTag calls made right after this see
		// the new state.
		fm.executePendingTransactions();
	}

	private class EventBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			JETLog.d(tag, "get action--" + action);
			if (action.equals("com.garvalin.intent.action.UPDATE_PREORDER_COUNTS")) {
				// A positive count shows the badge with the number, and zero or less hides it.
				int count = BmfwMemData.getInstance().shopCart.getCartGoodsCount();
				if(count > 0){
					tvCarGoodsNums.setVisibility(View.VISIBLE);
					tvCarGoodsNums.setText(count + "");
				} else {
					tvCarGoodsNums.setVisibility(View.GONE);
				}
			} else if(action.equals("com.garvalin.intent.action.CHANGE_TAB_SPEC")){
				// The tab index defaults to 0 and must be 0 to 4. setCurrentTab fires no change
				// event when the index is already current, so the fragment is rebuilt directly in
				// that case.
				int index = intent.getIntExtra("tabIndex", 0);
				if(index > -1 && index < 5){
					if(tabHost.getCurrentTab() == index){
						attachFragment(tabSpecTags[index]);
					} else {
						tabHost.setCurrentTab(index);
					}
				}
			} else if(action.equals("com.garvalin.intent.action.SHOW_TAB_SPEC")){
				tabWidget.setVisibility(View.VISIBLE);
			} else if(action.equals("com.garvalin.intent.action.HIDE_TAB_SPEC")){
				tabWidget.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * While the tag list holds no more entries than the base list, back on the first tab finishes.
	 * Back on another base tab jumps to tab 0 and is consumed. Otherwise the top entry is detached
	 * and the entry below it is shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int size = BmfwMemData.getInstance().fragmentTagLst.size();
			int maxLen = BmfwMemData.getInstance().getBaseFragmentTagLst().size();
			if(size <= maxLen){
				List<String> fragmentTagLst = BmfwMemData.getInstance().fragmentTagLst;
				// Reads the last entry of the tag list and assumes the list is not empty.
				String lastTag = fragmentTagLst.get(fragmentTagLst.size()-1);
				if (BmfwMemData.getInstance().getBaseFragmentTagLst().contains(
						lastTag)){
					if(tabSpecTags != null && tabSpecTags.length > 0){
						if (lastTag.equals(tabSpecTags[0])){
							finish();
						} else {
							tabHost.setCurrentTab(0);
							return true;
						}
					} else {
						finish();
					}
				}
		    } else {
				// Example: with [home, goodsDetailFragment], where the detail tag is not a base
				// tag, the detail fragment is detached and dropped, preTag becomes home, and the
				// tab bar returns.
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				String currentTag = BmfwMemData.getInstance().fragmentTagLst
						.get(size - 1);
				Fragment fragment = getSupportFragmentManager()
						.findFragmentByTag(currentTag);
				transaction.detach(fragment);
				if (BmfwMemData.getInstance().getBaseFragmentTagLst().contains(
						currentTag)) {
					// A base tag is moved to the front rather than dropped, so the tab stays
					// tracked while the entry below it becomes the top.
					BmfwMemData.getInstance().fragmentTagLst.remove(currentTag);
					BmfwMemData.getInstance().fragmentTagLst.add(0, currentTag);
				} else {
					BmfwMemData.getInstance().fragmentTagLst.remove(size - 1);
				}
				String preTag = BmfwMemData.getInstance().fragmentTagLst
						.get(BmfwMemData.getInstance().fragmentTagLst.size() - 1);
				if (BmfwMemData.getInstance().getBaseFragmentTagLst().contains(
						preTag)) {
					// These broadcasts reach this activity's own receiver. A tab switch then fires
					// onTabChanged, which calls attachFragment.
					Intent intent = new Intent("com.garvalin.intent.action.SHOW_TAB_SPEC");
					sendBroadcast(intent);
					Intent switchIntent = new Intent("com.garvalin.intent.action.CHANGE_TAB_SPEC");
					for(int i=0; i<tabSpecTags.length; i++){
						if(tabSpecTags[i].equals(preTag)){
							// When the tab is already current, no change event would fire, so the
							// fragment is shown in this transaction instead.
							if(i == tabHost.getCurrentTab()){
								Fragment preFg = getSupportFragmentManager().findFragmentByTag(preTag);
								if(preFg != null){
									transaction.show(preFg);
								}
							} else {
								switchIntent.putExtra("tabIndex", i);
								sendBroadcast(switchIntent);
							}
							break;
						}
					}
				} else {
					// The screen below is not a tab root, so it runs without the tab bar.
					Intent intent = new Intent("com.garvalin.intent.action.HIDE_TAB_SPEC");
					sendBroadcast(intent);
					Fragment lastSecFg = getSupportFragmentManager()
							.findFragmentByTag(preTag);
					JETLog.d(tag, "pre Tag = " + preTag + ",pre Fragment = "
							+ lastSecFg);
					transaction.show(lastSecFg);
				}
				transaction.commit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
