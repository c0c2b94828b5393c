/*
 * Keeps app-wide state in one lazily created instance: a shopping cart, a collection object and
 * two tag lists, both seeded with "home" and "more". addFgTag keeps the working list in order of
 * most recent addition, and clean cuts it back to the base tags.
 */
package com.garvalin.mobilejet.hotel.service;

import com.garvalin.mobilejet.hotel.bean.MyCollect;
import com.garvalin.mobilejet.hotel.bean.ShopCart;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一管理应用内存
 *
 */
public class HotelMemData {
	private static HotelMemData memData = null;
	public List<String> fragmentTagLst;
	public List<String> tabSpecFgTagLst;
	public ShopCart shopCart;
	public MyCollect myCollect;
	
	public boolean hasLoadCollect;//此次登录是否已加载过收藏
	
	public static final HotelMemData getInstance() {
		if (HotelMemData.memData == null)
			HotelMemData.memData = new HotelMemData();
		return HotelMemData.memData;
	}

	private HotelMemData() {
		this.init();
	}

	private void init() {
		shopCart = new ShopCart();
		myCollect = new MyCollect();
		this.fragmentTagLst = new ArrayList<String>();
		this.tabSpecFgTagLst = new ArrayList<String>();
		
		this.fragmentTagLst.add("home");
		this.fragmentTagLst.add("more");
		
		this.tabSpecFgTagLst.add("home");
		this.tabSpecFgTagLst.add("more");
	}
	
	/**
	 * Returns the live base list, not a copy, so a caller's edits change what clean keeps.
	 */
	public List<String> getBaseFragmentTagLst() {
		return this.tabSpecFgTagLst;
	}
	
	/**
	 * Removing before adding moves an existing tag to the end so each appears once, e.g. [home,
	 * more, a] plus home gives [more, a, home]; null is ignored.
	 */
	public HotelMemData addFgTag(String fgTag) {
		if (fgTag != null) {
			if (fragmentTagLst.contains(fgTag))
				fragmentTagLst.remove(fgTag);
			fragmentTagLst.add(fgTag);
		}
		return this;
	}

	public void clean() {
		if(myCollect != null){
			myCollect.clear();
		}
		// Keeps only base tags in their current order, so [more, a, home] becomes [more, home].
		fragmentTagLst.retainAll(tabSpecFgTagLst);
	}
}
