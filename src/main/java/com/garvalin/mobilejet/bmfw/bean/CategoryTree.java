/*
 * Top-level category adding an icon address and a subcategory list to the inherited id and name,
 * making a two-level tree: this node and its Category children.
 */
package com.garvalin.mobilejet.bmfw.bean;

import java.util.List;

import com.garvalin.mobilejet.bean.Category;
import com.garvalin.mobilejet.bean.IdName;

/**
 * 商城一级分类及其子分类，没有子分类时 categories 为 null
 */
public class CategoryTree extends IdName {

	private static final long serialVersionUID = 1L;

	private String iconUrl;
	private List<Category> categories;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
}
