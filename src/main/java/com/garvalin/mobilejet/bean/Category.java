/*
 * Category holder whose fields are public; icon has no accessor, so it is read through the field
 * directly.
 */
package com.garvalin.mobilejet.bean;

/**
 * 商品分类。Gson 按字段名 cate_id、cate_name、icon 解析。
 */
public class Category {

	public String cate_id;
	public String cate_name;
	public String icon;

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
}
