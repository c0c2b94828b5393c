/*
 * Holds one extended category block: a title, an icon, a "more" link, a layout type and its
 * sub-items, all reached through getters and setters.
 */
package com.garvalin.mobilejet.bmfw.bean;

import com.garvalin.mobilejet.bean.BaseLink;

import java.util.List;

public class ExtCategory {
	public static final int LAYOUT_PROMOTION = 1; // 促销
	public static final int LAYOUT_BRAND = 2; // 品牌
	public static final int LAYOUT_HOT = 3; // 热门分类

	private String title;
	private String icon;
	private BaseLink more;

	/**
	 * Written by setLayoutMode and read by getLayoutType. Nothing here limits it to the three
	 * LAYOUT constants, and its default of 0 matches none of them.
	 */
	private int layoutType; // 展示模式
	private List<ExtCategorySubItem> subItemLst;

	public List<ExtCategorySubItem> getSubItemLst() {
		return subItemLst;
	}

	public void setSubItemLst(List<ExtCategorySubItem> subItemLst) {
		this.subItemLst = subItemLst;
	}

	public int getLayoutType() {
		return layoutType;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutType = layoutMode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public BaseLink getMore() {
		return more;
	}

	public void setMore(BaseLink more) {
		this.more = more;
	}
}
