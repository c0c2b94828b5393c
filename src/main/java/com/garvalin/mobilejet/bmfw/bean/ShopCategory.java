/*
 * Category subtype that adds the owning store id, a parent id and a show flag.
 */
package com.garvalin.mobilejet.bmfw.bean;

import com.garvalin.mobilejet.bean.Category;

/**
 * 商城商铺内的分类
 * 
 * 
 */
public class ShopCategory extends Category {
	public String store_id;
	public String parent_id;
	public String if_show;
}
