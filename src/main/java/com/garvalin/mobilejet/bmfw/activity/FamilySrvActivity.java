/*
 * Runs a single-screen family service view: one FamliSrvFragment under the tag "home" in
 * R.id.fragment_container, with no tab bar. Launch extras can open a goods detail fragment or a
 * web page, as in the tabbed activity. attachFragment and the back key use the tag list in the
 * BmfwMemData singleton, and preInit must run before attachFragment so the map and shared state
 * exist.
 */
package com.garvalin.mobilejet.bmfw.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.BaseActivity;
import com.garvalin.mobilejet.activity.UserProtocol;
import com.garvalin.mobilejet.bmfw.familysrv.FamliSrvFragment;
import com.garvalin.mobilejet.bmfw.familysrv.FamliSrvGoodsDetailFragment;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FamilySrvActivity extends BaseActivity {
	private String tag = "MainActivity";

	private Map<String, BaseFragment> tagFgMap;

	private int project;
	private int type;
	private String target;
	private String extrTitle;

	/**
	 * Adds the detail fragment over home, hides home and pushes a back stack entry. The product id
	 * is stored as a Serializable String and no title is passed.
	 */
	private void toProdDetail(String prodId){
		FamliSrvGoodsDetailFragment prodDetailFg = new FamliSrvGoodsDetailFragment();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("productId", prodId);
        prodDetailFg.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, prodDetailFg, "goodsDetailFragment");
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
		setContentView(R.layout.family_main);
		preInit();
		setupView();
		addListener();
		// "home" is the only entry in tagFgMap, so it is the only fragment attachFragment can add
		// here.
		attachFragment("home");
		if(type == 5){
			toProdDetail(target);
		} else if(type == 3) {
			toWebView(target, extrTitle);
		}
	}

	/**
	 * Defaults are project 2 and type -1. The shared state is initialised with them after the
	 * single home fragment is mapped.
	 */
	private void preInit(){
		Intent argsIntent = getIntent();
		project = argsIntent.getIntExtra("project", 2);
		type = argsIntent.getIntExtra("type", -1);
		target = argsIntent.getStringExtra("target");
		extrTitle = argsIntent.getStringExtra("title");
		tagFgMap = new HashMap<String, BaseFragment>();
		tagFgMap.put("home", new FamliSrvFragment());
		BmfwMemData.getInstance().init(project, type);
	}

	private void setupView() {
		
	}
	
	private void addListener() {
			
	}

	/**
	 * Follows the same steps as the tabbed activity's version: collect the target's parent tags,
	 * detach fragments with base tags, remove and unlist the rest outside that chain, then add or
	 * reattach a base target. The only difference is that it uses R.id.fragment_container.
	 */
	private void attachFragment(String changeTag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		BaseFragment destFragment = tagFgMap.get(changeTag);
		List<String> parentFgTagLst = new ArrayList<String>();
		while((destFragment != null) && (destFragment.getParentFgTag()!=null)){
			parentFgTagLst.add(destFragment.getParentFgTag());
			destFragment = (BaseFragment) fm.findFragmentByTag(destFragment.getParentFgTag());
		}
		JETLog.i(tag, "parentFgTagLst="+parentFgTagLst.toString());
		List<String> fragmentTagLst = BmfwMemData.getInstance().fragmentTagLst;
		Iterator<String> iter = fragmentTagLst.iterator();
		while(iter.hasNext()){
			String fgTag = iter.next();
			Fragment tmpFragment = fm.findFragmentByTag(fgTag);
			if (tmpFragment != null) {
				if(BmfwMemData.getInstance().getBaseFragmentTagLst().contains(fgTag)){
					ft.detach(tmpFragment);
					continue;
				}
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
		if (BmfwMemData.getInstance().getBaseFragmentTagLst().contains(changeTag)) {
			if (fragment == null) {
				BaseFragment tabSpecFg = tagFgMap.get(changeTag);
				if(tabSpecFg.isHidden()){
					ft.show(tabSpecFg);
				}
				ft.add(R.id.fragment_container, tabSpecFg, changeTag);
			} else {
				if(fragment.isHidden()){
					ft.show(fragment);
				}
				ft.attach(fragment);
			}
			BmfwMemData.getInstance().addFgTag(changeTag);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ft.commit();
		} else {
			ft.commitAllowingStateLoss();
		}
		// Runs the transaction at once, so the fragment states are current before onCreate
		// continues to toProdDetail.
		fm.executePendingTransactions();
	}

	/**
	 * While the tag list holds no more entries than the base list, back finishes the activity.
	 * Otherwise the top fragment is detached, and a base tag is moved to the front while any other
	 * tag is dropped. The new top fragment is then shown, and the key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int size = BmfwMemData.getInstance().fragmentTagLst.size();
			int maxLen = BmfwMemData.getInstance().getBaseFragmentTagLst().size();
			if(size <= maxLen){
				finish();
		    } else {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				String currentTag = BmfwMemData.getInstance().fragmentTagLst
						.get(size - 1);
				Fragment fragment = getSupportFragmentManager()
						.findFragmentByTag(currentTag);
				transaction.detach(fragment);
				if (BmfwMemData.getInstance().getBaseFragmentTagLst().contains(
						currentTag)) {
					BmfwMemData.getInstance().fragmentTagLst.remove(currentTag);
					BmfwMemData.getInstance().fragmentTagLst.add(0, currentTag);
				} else {
					// Removes by index, so a tag that appears more than once loses only its last
					// copy.
					BmfwMemData.getInstance().fragmentTagLst.remove(size - 1);
				}
				String preTag = BmfwMemData.getInstance().fragmentTagLst
						.get(BmfwMemData.getInstance().fragmentTagLst.size() - 1);
				Fragment lastSecFg = getSupportFragmentManager()
						.findFragmentByTag(preTag);
				JETLog.d(tag, "pre Tag = " + preTag + ",pre Fragment = "
						+ lastSecFg);
				transaction.show(lastSecFg);
				transaction.commit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
