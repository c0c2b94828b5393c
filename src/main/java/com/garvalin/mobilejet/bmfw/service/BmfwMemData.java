/*
 * Holds app-wide in-memory state in one lazily created instance: a shopping cart, a collection,
 * and two lists of fragment tags. init fills both tag lists from the app type and name, and it
 * must run before addFgTag or getBaseFragmentTagLst, because the lists are only created there.
 * clean empties the cart and the collection but leaves the tag lists untouched.
 */
package com.garvalin.mobilejet.bmfw.service;

import com.garvalin.mobilejet.bmfw.bean.MyCollect;
import com.garvalin.mobilejet.bmfw.bean.ShopCart;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局内存数据（单例）
 */
public class BmfwMemData
{
	/**
	 * Creates the instance on the first call, and the shopCart and myCollect initializers run at
	 * that point; later calls return the same object.
	 */
	public static final BmfwMemData getInstance()
	{
		if (bmfwMemData == null)
		{
			bmfwMemData = new BmfwMemData();
		}
		return bmfwMemData;
	}

	private BmfwMemData()
	{
	}

	public void init(int appType, int appName)
	{
		// initialize the fragment tag lists
		this.fragmentTagLst = new ArrayList<>();
		this.tabSpecFgTagLst = new ArrayList<>();

		// appType 2 with appName 2 gives four tags (shopCategoryFragment, cart, myorders, more).
		// Any other appName gives five, starting with home and list. appType 10 gives only home,
		// and any other type leaves both lists empty.
		if (appType == 2)
		{
			if (appName == 2)
			{
				fragmentTagLst.add("shopCategoryFragment");
				tabSpecFgTagLst.add("shopCategoryFragment");
			} else
			{
				fragmentTagLst.add("home");
				fragmentTagLst.add("list");
				tabSpecFgTagLst.add("home");
				tabSpecFgTagLst.add("list");
			}
			fragmentTagLst.add("cart");
			fragmentTagLst.add("myorders");
			fragmentTagLst.add("more");
			tabSpecFgTagLst.add("cart");
			tabSpecFgTagLst.add("myorders");
			tabSpecFgTagLst.add("more");
		} else if (appType == 10)
		{
			tabSpecFgTagLst.add("home");
			fragmentTagLst.add("home");
		}
	}

	public List<String> getBaseFragmentTagLst()
	{
		// Returns the list object itself, so a caller's edits change this instance's list.
		return tabSpecFgTagLst;
	}

	/**
	 * Moves an existing tag to the end rather than duplicating it: [home, list, cart] with "list"
	 * becomes [home, cart, list]. A null tag is ignored, and returning this allows chained calls.
	 */
	public BmfwMemData addFgTag(String fgTag)
	{
		if (fgTag != null)
		{
			if (fragmentTagLst.contains(fgTag))
			{
				fragmentTagLst.remove(fgTag);
			}
			fragmentTagLst.add(fgTag);
		}
		return this;
	}

	private static BmfwMemData bmfwMemData; // 唯一实例
	public ShopCart shopCart = ShopCart.getInstance();
	public MyCollect myCollect = new MyCollect();

	public List<String> fragmentTagLst;
	public List<String> tabSpecFgTagLst;

	public void clean()
	{
		if (shopCart != null)
		{
			shopCart.clear();
		}
		if (myCollect != null)
		{
			myCollect.clear();
		}
	}
}
