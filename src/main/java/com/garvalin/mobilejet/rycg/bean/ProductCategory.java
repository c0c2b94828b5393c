package com.garvalin.mobilejet.rycg.bean;

import com.garvalin.mobilejet.bean.Category;

/**
 * 商品分类，cate_id、cate_name、icon 来自 Category
 */
public class ProductCategory extends Category {

	private String sort_order;
	private String level;
	private String childNum;
	private String desc;

	public String getSort_order() {
		return sort_order;
	}

	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getChildNum() {
		return childNum;
	}

	public void setChildNum(String childNum) {
		this.childNum = childNum;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
