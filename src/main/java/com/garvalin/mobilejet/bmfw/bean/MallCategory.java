package com.garvalin.mobilejet.bmfw.bean;

/**
 * 商城分类
 *
 */
public class MallCategory {

	// cate_id:2
	// parent_id:0
	// cate_name:超市
	// sort_order:1
	public String cate_id;
	/**
	 * Ids and sort order stay strings as received, so parse before comparing numerically.
	 */
	public String parent_id;
	public String cate_name;
	public String sort_order;
}
