/*
 * Category row from a full category query that holds parent and child entries alike. Every field
 * is a string behind a getter and a setter.
 */
package com.garvalin.mobilejet.bmfw.bean;

/**
 *
 * 查询所有分类时取得的结果 包含父目录和子目录
 */
public class SuperMakterCategory {
	/**
	 * Kept as raw text. Nothing here converts or checks haschild or level, so callers must compare
	 * the strings themselves.
	 */
	private String haschild;
	private String iconurl;
	private String cat_id; // 类别ID
	private String cat_name; // 类别名
	private String sort_order; // 类别排序
	private String level;// 1 为父目录 2子目录

	public String getHaschild() {
		return haschild;
	}

	public void setHaschild(String haschild) {
		this.haschild = haschild;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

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
}
