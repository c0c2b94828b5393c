/*
 * Groups a store phone number, its category list and titled goods bundles into one result.
 */
package com.garvalin.mobilejet.bmfw.bean;

import com.garvalin.mobilejet.bean.TitleIconItems;

import java.util.List;

public class CategoryGoods {

	public String storeTel;
	public List<ShopCategory> categoryList;
	public List<TitleIconItems<Goods>> bundles;
}
